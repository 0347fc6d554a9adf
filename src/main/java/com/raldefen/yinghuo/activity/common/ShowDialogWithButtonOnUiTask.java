/*
 * Runs on the UI thread once a WaitForDialogWithButtonTask sees the dialog field empty. It builds
 * the two-button dialog from the task's saved arguments and stores it in the activity so later
 * requests queue behind it. It then shows the dialog.
 */
package com.raldefen.yinghuo.activity.common;

import com.raldefen.yinghuo.dialog.CMessageDialog;

class ShowDialogWithButtonOnUiTask implements Runnable {
    public final WaitForDialogWithButtonTask waitTask;
    public ShowDialogWithButtonOnUiTask(WaitForDialogWithButtonTask waitTask) {
        this.waitTask=waitTask;
    }

    @Override
    public void run() {
        BaseNoCreateActivity.setMessageDialog(waitTask.activity,new CMessageDialog(
                waitTask.activity,
                waitTask.title,
                waitTask.message,
                waitTask.positive,
                waitTask.nagative,
                waitTask.dialogClickListener,
                waitTask.cancelable));
        BaseNoCreateActivity.getMessageDialog(waitTask.activity).show();
    }
}
