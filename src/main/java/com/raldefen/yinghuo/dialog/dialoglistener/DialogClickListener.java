/*
 * Contract for a dialog with left, right and middle buttons, one callback per button.
 */
package com.raldefen.yinghuo.dialog.dialoglistener;

public interface DialogClickListener {
    public void doLeft();
    public void doRight();
    public void doMiddle();
}
