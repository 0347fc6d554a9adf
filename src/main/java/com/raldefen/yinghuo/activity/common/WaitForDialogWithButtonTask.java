/*
 * Holds a two-button message dialog request that arrived while another dialog was tracked, and
 * runs on the activity's executor. run checks the activity's messageDialog field every 500 ms
 * until closeMessageDialog clears it. It then posts ShowDialogWithButtonOnUiTask, carrying these
 * saved arguments, to the UI thread to build and show the dialog.
 */
package com.raldefen.yinghuo.activity.common;

import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;

class WaitForDialogWithButtonTask implements Runnable {
    public final BaseNoCreateActivity activity;
    public final String title;
    public final String message;
    public final String positive;
    public final String nagative;
    public final DialogClickListener dialogClickListener;
    public final boolean cancelable;

    public WaitForDialogWithButtonTask(BaseNoCreateActivity activity, String title, String message, String positive,String nagative, DialogClickListener dialogClickListener, boolean cancelable) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.positive=positive;
        this.nagative=nagative;
        this.dialogClickListener = dialogClickListener;
        this.cancelable = cancelable;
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
        activity.runOnUiThread(new ShowDialogWithButtonOnUiTask(this));
    }
}
