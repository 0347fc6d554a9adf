/*
 * Holds a single-button message dialog request that arrived while another dialog was tracked, and
 * runs on the activity's executor. run checks the activity's messageDialog field every 500 ms
 * until closeMessageDialog sets it to null. It then posts ShowDialogOnUiTask, carrying these saved
 * arguments, to the UI thread.
 */
package com.raldefen.yinghuo.activity.common;

import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;

class WaitForDialogTask implements Runnable {
    public final BaseNoCreateActivity activity;
    public final String title;
    public final String message;
    public final String positiveBtn;
    public final DialogClickListener dialogClickListener;
    public final boolean cancelable;
    public final String btnText;

    public WaitForDialogTask(BaseNoCreateActivity activity, String title, String message,String positiveBtn, DialogClickListener dialogClickListener, boolean cancelable, String btnText) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.positiveBtn=positiveBtn;
        this.dialogClickListener = dialogClickListener;
        this.cancelable = cancelable;
        this.btnText=btnText;
    }

    @Override
    public void run() {
        while (BaseNoCreateActivity.getMessageDialog(activity) != null) {
            try {
                // An interrupted sleep is printed and polling goes on.
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        activity.runOnUiThread(new ShowDialogOnUiTask(this));
    }
}
