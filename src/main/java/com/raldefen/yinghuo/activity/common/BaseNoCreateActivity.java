/*
 * Base activity that gives screens a shared header, toast helpers, one reusable progress dialog
 * and one tracked message dialog. The messageDialog field holds the current message dialog. A
 * request that arrives while it is set goes to the executor. There a task polls until the field is
 * null, then posts the new dialog to the UI thread. closeMessageDialog clears the field and so
 * releases those waiting tasks, which is why each cancel listener calls it. View clicks go from
 * onClick to the subclass's handleClick, and onDestroy closes the dialog, shuts down the executor
 * and cancels the timer.
 */
package com.raldefen.yinghuo.activity.common;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import androidx.fragment.app.FragmentActivity;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.dialog.CMessageDialog;
import com.raldefen.yinghuo.dialog.CProgressDialog;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;
import com.raldefen.yinghuo.dialog.dialoglistener.ProgressDialogListener;
import com.raldefen.yinghuo.utils.LogUtil;
import com.raldefen.yinghuo.utils.ToastUtils;
import com.raldefen.yinghuo.views.IBaseView;
import com.raldefen.yinghuo.widget.HeadComponent;

import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseNoCreateActivity extends FragmentActivity implements OnClickListener, IBaseView {
    /**
     * Shared by subclasses for scheduled work and cancelled in onDestroy; a cancelled Timer throws
     * IllegalStateException if asked to schedule again.
     */
    public Timer timer = new Timer();
    /**
     * Runs the WaitForDialog tasks that queue message dialogs; a cached pool starts a thread per
     * waiting task when none is idle. It is shut down and set to null in onDestroy.
     */
    public ExecutorService executor = Executors.newCachedThreadPool();
    //页面头部组件
    public HeadComponent headComponent;
    public boolean autoRefresh = true;
    private CProgressDialog progressDialog;
    private CMessageDialog messageDialog;
    /**
     * True from just before showUpMessageDialog shows its dialog until that dialog's dismiss
     * listener runs, or until a failure rolls it back; while true, further showUpMessageDialog
     * calls do nothing.
     */
    private boolean bluetoothDialogShowing;
    //回退监听
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    public void LogE(String msg) {
        LogUtil.errorWithClass(getClass(), msg);
    }

    @Override
    public void closeMessageDialog() {
        // 按返回键取消时对话框已不在显示，也要清掉，否则之后的对话框都在等待它关闭
        if (messageDialog != null) {
            if (messageDialog.isShowing()) {
                messageDialog.dismiss();
            }
            // Cleared even when the dialog was already hidden, because the waiting tasks check
            // only for null, not for isShowing.
            messageDialog = null;
        }
    }

    @Override
    public void closeProgressDialog() {
        if (progressDialog != null) {
            // Detaches any listener given to showProgressDialog(String, ProgressDialogListener)
            // before this dismiss.
            progressDialog.setDismissListener(null);
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public int getDimen(int id) {
        // getDimension returns pixels as a float and the cast truncates, so 12.7f becomes 12.
        return (int) getResources().getDimension(id);
    }

    public CMessageDialog getmCMessageDialog() {
        return messageDialog;
    }

    /**
     * 注册页面头部组件，没有右侧文字
     */
    public void registerHeadComponent() {
        // Empty title, back text from resources, the default back listener that calls finish(),
        // and no right-hand text.
        headComponent = new HeadComponent(this, "", getResources().getString(R.string.back), backClickListener, "", null);
    }

    /**
     * 注册页面头部组件
     *
     * @param text             中间的标题
     * @param backText         后退键文字
     * @param backClickListner 后退键监听
     * @param rightMsg         右侧文字
     */
    public void registerHeadComponent(String text, int backText, String backlText, int imgResource, OnClickListener backClickListner, String rightMsg, int msgResource, OnClickListener rightClicklistener) {
        // A non-empty backlText with no listener gets the default finish() listener, and one with
        // a listener gets the caller's. An empty backlText passes the caller's listener as is,
        // even null. A null backlText counts as non-empty, because "".equals(null) is false.
        if (!"".equals(backlText)) {
            if (backClickListner == null) {
                headComponent = new HeadComponent(this, text, backText, backlText, imgResource, backClickListener, rightMsg, msgResource,
                        rightClicklistener);
            } else {
                headComponent = new HeadComponent(this, text, backText, backlText, imgResource, backClickListner, rightMsg, msgResource,
                        rightClicklistener);
            }
        } else {
            headComponent = new HeadComponent(this, text, backText, backlText, imgResource, backClickListner, rightMsg, msgResource,
                    rightClicklistener);
        }
    }

    /**
     * 注册页面头部组件
     *
     * @param text             中间的标题
     * @param backText         后退键文字
     * @param backClickListner 后退键监听
     * @param rightMsg         右侧文字
     */
    public void registerHeadComponent(String text, OnClickListener listener, int backText, String backlText, int imgResource, OnClickListener backClickListner, String rightMsg, int msgResource, OnClickListener rightClicklistener) {
        // Same back-listener choice as the overload above; listener is passed to HeadComponent
        // unchanged.
        if (!"".equals(backlText)) {
            if (backClickListner == null) {
                headComponent = new HeadComponent(this, text, listener, backText, backlText, imgResource, backClickListener, rightMsg, msgResource,
                        rightClicklistener);
            } else {
                headComponent = new HeadComponent(this, text, listener, backText, backlText, imgResource, backClickListner, rightMsg, msgResource,
                        rightClicklistener);
            }
        } else {
            headComponent = new HeadComponent(this, text, listener, backText, backlText, imgResource, backClickListner, rightMsg, msgResource,
                    rightClicklistener);
        }
    }

    /**
     * 主要是处理点击事件
     */
    public abstract void handleClick(View view);
    public void hideToast() {
        ToastUtils.hide();
    }

    public boolean isShowBluetoothRelateDialog() {
        return bluetoothDialogShowing;
    }

    @Override
    public boolean isShowMessageDialog() {
        // A dialog that is tracked but no longer showing reports false here, yet it still holds
        // queued requests until closeMessageDialog clears it.
        return messageDialog != null && messageDialog.isShowing();
    }

    @Override
    public void onClick(View v) {
        handleClick(v);
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
    }

    @Override
    public void onDestroy() {
        // The message dialog is dismissed while the activity window still exists.
        closeMessageDialog();
        super.onDestroy();
        if (executor != null) {
            // shutdown() takes no new tasks but does not interrupt ones already running; the field
            // is nulled afterward.
            executor.shutdown();
            executor = null;
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setRightTitle(String msg) {
        if (headComponent != null) {
            headComponent.setRightTitle(msg);
        }
    }

    @Override
    public void showMessageDialog(String title, String message, String positiveBtn, DialogClickListener
            dialogClickListener) {
        showMessageDialog(title, message, positiveBtn, dialogClickListener, true);
    }

    @Override
    public void showProgressDialog(String message) {
        // An existing progress dialog is reused with the new text, so repeated calls do not stack
        // dialogs.
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        } else {
            progressDialog = new CProgressDialog(this, message);
            progressDialog.show();
        }
    }

    @Override
    public void showToast(String text) {
        ToastUtils.show(this, text);
    }

    /**
     * Replaces the current message dialog instead of queuing behind it, and is ignored while its
     * own earlier dialog is still up.
     */
    public void showUpMessageDialog(String title, String message, String positiveBtn, DialogClickListener
            dialogClickListener) {
        if (bluetoothDialogShowing) {
            return;
        }
        closeMessageDialog();
        if (!isFinishing()) {
            try {
                // Set before building the dialog so that a failure in the constructor or show() is
                // rolled back in the catch.
                bluetoothDialogShowing = true;
                messageDialog = new CMessageDialog(title, message, positiveBtn, dialogClickListener, false, this);
                messageDialog.setOnDismissListener((dialog) -> bluetoothDialogShowing = false);
                messageDialog.show();
            } catch (Exception e) {
                bluetoothDialogShowing = false;
                messageDialog = null;
                LogE(String.valueOf(e));
            }
        }
    }

    @Override
    public void showMessageDialog(String title, String message, String positiveBtn, DialogClickListener dialogClickListener, boolean cancelable) {
        showMessageDialog(title, message, positiveBtn, dialogClickListener, cancelable, "");
    }

    @Override
    public void showToast(int text) {
        ToastUtils.show(this, text);
    }

    @Override
    public void showMessageDialog(String title, String message, String positiveBtn, DialogClickListener dialogClickListener, boolean cancelable, String btnText) {
        // Requests made while the activity is finishing or destroyed are dropped.
        if (!isFinishing() && !isDestroyed()) {
            if (messageDialog != null) {
                // Example: dialog A is showing and request B arrives, so B's task is queued. The
                // user cancels A, the cancel listener calls closeMessageDialog and the field
                // becomes null. Within 500 ms the task posts B to the UI thread.
                executor.execute(new WaitForDialogTask(this, title, message,
                        positiveBtn, dialogClickListener, cancelable, btnText));
            } else {
                messageDialog = new CMessageDialog(this, title, message, positiveBtn, dialogClickListener, cancelable, btnText);
                messageDialog.show();
            }
            // Cancelling, such as with the back key, must clear the field, or every queued request
            // would keep waiting.
            messageDialog.setOnCancelListener((dialog) -> {
                closeMessageDialog();
            });
            messageDialog.setOnDismissListener((dialog) -> {
            });
        }
    }

    @Override
    public void showProgressDialog() {
        showProgressDialog("");
    }

    @Override
    public void showProgressDialog(String msg, ProgressDialogListener listener) {
        // If a progress dialog already exists, only its text changes and the listener argument is
        // not applied.
        if (progressDialog != null) {
            progressDialog.setMessage(msg);
        } else {
            progressDialog = new CProgressDialog(this, msg);
            progressDialog.setDismissListener(listener);
            progressDialog.show();
        }
    }

    @Override
    public void showMessageDialog(String title, String message, String positive, String nagative, DialogClickListener dialogClickListener, boolean cancelable) {
        // Two-button variant with the same queuing rules, through WaitForDialogWithButtonTask.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (messageDialog != null) {
            executor.execute(new WaitForDialogWithButtonTask(this, title, message,
                    positive, nagative, dialogClickListener, cancelable));
        } else {
            messageDialog = new CMessageDialog(this, title, message,
                    positive, nagative, dialogClickListener, cancelable);
            messageDialog.show();
        }
        messageDialog.setOnCancelListener((dialog) -> {
            closeMessageDialog();
        });
        messageDialog.setOnDismissListener((dialog) -> {
        });
    }

    /**
     * Static accessors let the waiting and showing tasks in this package read and replace the
     * private dialog field.
     */
    public static CMessageDialog getMessageDialog(BaseNoCreateActivity activity) {
        return activity.messageDialog;
    }

    public static void setMessageDialog(BaseNoCreateActivity activity, CMessageDialog messageDialog) {
        activity.messageDialog = messageDialog;
    }
}
