/*
 * Creates the QQ SDK instance for the app id and acts as the listener for share results. It maps
 * complete, error and cancel to states 1, 2 and 0 for the caller's Callback.
 */
package com.raldefen.yinghuo.share;

import android.app.Activity;

import com.raldefen.yinghuo.info.AppSession;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * QQ 分享：持有 QQ 开放平台的 Tencent 实例，并作为分享结果的监听
 */
public class MyQQShare implements IUiListener {

    /**
     * Static and replaced by each new MyQQShare, so it refers to the most recently built one.
     */
    public static Tencent tencent;

    private final Activity activity;
    private final Callback callback;

    public MyQQShare(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        tencent = Tencent.createInstance(AppSession.QQ_APP_ID, activity.getApplicationContext());
    }

    @Override
    public void onComplete(Object response) {
        notifyState(1);
    }

    @Override
    public void onError(UiError error) {
        notifyState(2);
    }

    @Override
    public void onCancel() {
        notifyState(0);
    }

    private void notifyState(int state) {
        // A result is dropped when there is no callback or the activity is finishing.
        if (callback != null && !activity.isFinishing()) {
            callback.onState(state);
        }
    }

    public interface Callback {
        /**
         * @param status 1 成功，2 失败，0 取消
         */
        void onState(int status);
    }
}
