/*
 * Stand-in for com.sina.weibo.sdk.openapi.WBAPIFactory (Sina Weibo SDK, not served by Maven Central).
 * Written for this project from its callers: creates the IWBAPI for a context. The IWBAPI it makes keeps the
 * registration, checks whether the Weibo client (com.sina.weibo) is installed and, as no share can be handed over,
 * reports "not installed" or cancel for every result.
 */
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

public class WBAPIFactory {

    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static final String ACTION_SHARE = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
    private static final int REQUEST_SHARE = 10001;

    private WBAPIFactory() {
    }

    public static IWBAPI createWBAPI(Context context) {
        return new StandInApi(context);
    }

    private static class StandInApi implements IWBAPI {
        private final Context context;
        private AuthInfo authInfo;

        StandInApi(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        @Override
        public boolean registerApp(Context context, AuthInfo authInfo) {
            this.authInfo = authInfo;
            return isWBAppInstalled();
        }

        @Override
        public boolean isWBAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
            if (authInfo == null || message == null) {
                return;
            }
            Bundle extras = message.toBundle(new Bundle());
            extras.putString("_weibo_appKey", authInfo.getAppKey());
            extras.putString("_weibo_appPackage", authInfo.getPackageName());
            Intent intent = new Intent(ACTION_SHARE);
            intent.setPackage(WEIBO_PACKAGE);
            intent.putExtras(extras);
            try {
                activity.startActivityForResult(intent, REQUEST_SHARE);
            } catch (ActivityNotFoundException e) {
                // no Weibo client: nothing to hand the share to
            }
        }

        @Override
        public void doResultIntent(Intent data, WbShareCallback callback) {
            if (callback == null) {
                return;
            }
            if (authInfo == null || !isWBAppInstalled()) {
                callback.onError(new UiError(-1, "Weibo client not installed", WEIBO_PACKAGE));
            } else {
                callback.onCancel();
            }
        }
    }
}
