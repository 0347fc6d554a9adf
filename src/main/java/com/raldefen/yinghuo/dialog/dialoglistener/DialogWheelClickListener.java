/*
 * Contract for a wheel picker dialog: OnValue receives the picked int values with the question id,
 * picker type and score type, and OnCancel is the other outcome.
 */
package com.raldefen.yinghuo.dialog.dialoglistener;

import com.raldefen.yinghuo.dialog.CWheelPickerDialog;

public interface DialogWheelClickListener {
    public void OnValue(int questionId, CWheelPickerDialog.PickerType pickerType,String scoreTypeString, int scoreTypeIndex, int[] value);
    public void OnCancel();
}
