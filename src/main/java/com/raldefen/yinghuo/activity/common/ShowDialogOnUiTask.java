/*
 * Runs on the UI thread once a WaitForDialogTask sees the activity's dialog field empty. It builds
 * the single-button dialog from the task's saved arguments and stores it in that field, so later
 * requests queue behind it. It then shows the dialog.
 */
package com.raldefen.yinghuo.activity.common;

import com.raldefen.yinghuo.dialog.CMessageDialog;

class ShowDialogOnUiTask implements Runnable {
    public final WaitForDialogTask waitTask;
    public ShowDialogOnUiTask(WaitForDialogTask waitTask) {
        this.waitTask=waitTask;
    }

    @Override
    public void run() {
        try {
            BaseNoCreateActivity.setMessageDialog(waitTask.activity,new CMessageDialog(waitTask.activity,
                    waitTask.title,
                    waitTask.message,
                    waitTask.positiveBtn,
                    waitTask.dialogClickListener,
                    waitTask.cancelable,
                    waitTask.btnText));
            BaseNoCreateActivity.getMessageDialog(waitTask.activity).show();
        } catch (Exception e) {
        }
    }
}
