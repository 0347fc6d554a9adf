/*
 * Checks that, with nobody signed in, the launcher screen is InitiateActivity, finishes itself,
 * and starts LoginActivity.
 */
package com.raldefen.yinghuo;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.raldefen.yinghuo.activity.common.InitiateActivity;
import com.raldefen.yinghuo.activity.common.LoginActivity;

import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void launcherLeadsToLoginWhenNobodyIsSignedIn() throws Exception {
        Activity launcher = launchApp();
        assertTrue(launcher instanceof InitiateActivity);
        assertTrue(launcher.isFinishing());
        assertTrue(next(launcher) instanceof LoginActivity);
    }
}
