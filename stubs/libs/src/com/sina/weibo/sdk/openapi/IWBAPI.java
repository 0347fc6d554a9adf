/*
 * Stand-in for com.sina.weibo.sdk.openapi.IWBAPI (Sina Weibo SDK, not served by Maven Central).
 * Written for this project from its callers. Without the SDK nothing can be handed to Weibo, so a share result
 * always comes back as an error (Weibo not installed) or a cancel.
 */
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;

public interface IWBAPI {

    /** Registers the app; returns false when the Weibo client is not installed. */
    boolean registerApp(Context context, AuthInfo authInfo);

    /** Whether the Weibo client is installed. */
    boolean isWBAppInstalled();

    /** Hands the message to the Weibo client's share screen; the result comes back through onActivityResult. */
    void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly);

    /** Reports the result of a share returned through onActivityResult to the callback. */
    void doResultIntent(Intent data, WbShareCallback callback);
}
