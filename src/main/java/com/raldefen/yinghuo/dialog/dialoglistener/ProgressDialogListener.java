/*
 * Single-method callback that BaseFragment hands to a progress dialog as its dismiss listener.
 */
package com.raldefen.yinghuo.dialog.dialoglistener;

public interface ProgressDialogListener {
    public void onBack();
}
