/*
 * Tests sign-in, the first-time role choice, the stored login at launch, sign-out, account
 * deletion, and token refresh and revocation, all against the in-process server set up by
 * AppTestBase. Each test makes its own account with a distinct phone number on the shared server
 * and signs in through the login screen. It then checks both the screens the app moves to and the
 * state on the server or in the local database. Calling the application's onCreate again acts as a
 * new process that loads the stored login before the launcher runs.
 */
package com.raldefen.yinghuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.raldefen.yinghuo.activity.common.AccountDeleteActivity;
import com.raldefen.yinghuo.activity.common.LoginActivity;
import com.raldefen.yinghuo.activity.common.MainActivity;
import com.raldefen.yinghuo.activity.common.UserSettingActivity;
import com.raldefen.yinghuo.bean.LoginResponseBean;
import com.raldefen.yinghuo.activity.skiprope.JoinSchoolActivity;
import com.raldefen.yinghuo.dialog.ChooseRoleDialog;
import com.raldefen.yinghuo.info.App;

import app.dao.DataObjectDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs, from the app's screens against the backend stand-in. */
public class AccountTest extends AppTestBase {

    @Test
    public void signInWithPhoneAndPasswordOpensMain() throws Exception {
        server.createAccount("13800000001", "secret1", 1, "小明");
        // A wrong password must keep the login screen open, leave the app signed out and show a
        // non-empty toast.
        Activity wrong = signIn("13800000001", "nope");
        assertTrue(wrong instanceof LoginActivity);
        assertFalse(wrong.isFinishing());
        assertFalse(App.getInstance().isLoggedIn());
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);

        // The same account then signs in with the right password, reaches main, and its nickname
        // is loaded into App.
        Activity main = signIn("13800000001", "secret1");
        assertTrue(main instanceof MainActivity);
        assertEquals("小明", App.getInstance().getNickName());
    }

    @Test
    public void firstSignInAsksForTheRoleAndSavesIt() throws Exception {
        // Role 0 makes the app show ChooseRoleDialog after sign-in; the returned id is used later
        // to read the account from the server.
        long id = server.createAccount("13800000002", "secret2", 0, "新用户");
        Activity main = signIn("13800000002", "secret2");
        // get() throws if no ChooseRoleDialog was shown, which fails the test.
        Dialog choose = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ChooseRoleDialog).findFirst().get();
        // Drains the intents started before the choice, so the next one read is the screen that
        // picking a role opens.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // forget the screens started before the choice
        }
        choose.findViewById(R.id.role_teacher).performClick();
        // Picking teacher must reach the server as roleType 2, and App must hold the same value.
        assertTrue(waitFor(() -> server.userInfoJson(id).contains("\"roleType\":2")));
        assertEquals(2, App.getInstance().getRoleType());
        assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null));
        Intent joinSchool = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(JoinSchoolActivity.class.getName(), joinSchool.getComponent().getClassName());
        // Answering RESULT_OK from the join-school screen must leave the button_state2 view
        // visible on main.
        shadowOf(main).receiveResult(joinSchool, Activity.RESULT_OK, null);
        assertTrue(main.findViewById(R.id.button_state2).getVisibility() == android.view.View.VISIBLE);

        // Dialogs are reset so only the second sign-in's are checked; with the role now stored, no
        // role dialog may appear.
        ShadowDialog.reset();
        assertTrue(signIn("13800000002", "secret2") instanceof MainActivity);
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ChooseRoleDialog));
    }

    @Test
    public void launcherOpensMainForAStoredUser() throws Exception {
        server.createAccount("13800000003", "secret3", 1, "小红");
        // Signing in stores the login that the restarted application then reads.
        signIn("13800000003", "secret3");
        // a new process: App loads the stored login
        RuntimeEnvironment.getApplication().onCreate();
        Activity launcher = launchApp();
        // The launcher screen starts main directly, with no login in between.
        assertTrue(next(launcher) instanceof MainActivity);
    }

    @Test
    public void signingOutForgetsOnlyThatUsersStoredLogin() throws Exception {
        server.createAccount("13800000006", "secret6", 1, "小甲");
        server.createAccount("13800000007", "secret7", 1, "小乙");
        signIn("13800000006", "secret6");
        // Two users sign in one after the other; the sign-out below belongs to the second.
        signIn("13800000007", "secret7");
        Activity settings = launch(new Intent(RuntimeEnvironment.getApplication(), UserSettingActivity.class));
        settings.findViewById(R.id.btn_logout).performClick();
        // button1 of the latest dialog confirms the sign-out.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(next(settings) instanceof LoginActivity);

        RuntimeEnvironment.getApplication().onCreate();
        // After restart, the launcher must go to login even though the first user's login is still
        // stored.
        assertTrue(next(launchApp()) instanceof LoginActivity);
        // Exactly one stored AccessBean remains: the first user's.
        assertEquals(1, DataObjectDao.getInstance().listAll(LoginResponseBean.AccessBean.class).size());
    }

    @Test
    public void deletingTheAccountSignsOutAndRevokesTheToken() throws Exception {
        server.createAccount("13800000004", "secret4", 1, "小刚");
        signIn("13800000004", "secret4");
        // The token is kept so the server can be asked about it after the deletion.
        String token = App.accessToken;
        Activity delete = launch(new Intent(RuntimeEnvironment.getApplication(), AccountDeleteActivity.class));
        delete.findViewById(R.id.delete_account).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        // Deletion ends with a new screen started; waitFor also lets the delete request finish.
        assertTrue(waitFor(() -> shadowOf(delete).peekNextStartedActivity() != null));
        assertTrue(next(delete) instanceof LoginActivity);
        assertFalse(App.getInstance().isLoggedIn());
        // The deleted account's old token must now be refused with APP40031.
        assertTrue(http("GET", "/user/account/info", token, null).contains("APP40031"));
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(next(launchApp()) instanceof LoginActivity);
    }

    @Test
    public void expiredTokenIsRefreshedAndRevokedOneSendsToLogin() throws Exception {
        server.createAccount("13800000005", "secret5", 1, "小李");
        Activity main = signIn("13800000005", "secret5");
        String old = App.accessToken;
        server.expireToken(old);
        Activity again = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // With the old token expired, opening main must make the app get a different token, which
        // the server then accepts without an errCode.
        assertTrue(waitFor(() -> App.accessToken != null && !App.accessToken.isEmpty() && !App.accessToken.equals(old)));
        assertFalse(http("GET", "/user/account/info", App.accessToken, null).contains("errCode"));

        server.revokeToken(App.accessToken);
        Activity third = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // A revoked token cannot be refreshed, so the app must start LoginActivity; peeking on the
        // application catches a start from any screen.
        assertTrue(waitFor(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return i != null && LoginActivity.class.getName().equals(i.getComponent().getClassName());
        }));
        assertNotEquals(main, third);
        // nothing stays behind the login screen
        launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(main.isFinishing() && again.isFinishing() && third.isFinishing());
    }
}
