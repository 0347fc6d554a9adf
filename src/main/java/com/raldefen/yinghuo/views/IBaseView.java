/*
 * A contract that screens implement so that other code can show and dismiss message dialogs,
 * progress dialogs and toasts without knowing the screen's class. The message dialog overloads
 * differ in button labels, cancelability and an optional cancel text. isShowMessageDialog reports
 * whether a message dialog is showing, and closeMessageDialog and closeProgressDialog dismiss each
 * kind.
 */
package com.raldefen.yinghuo.views;

import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;
import com.raldefen.yinghuo.dialog.dialoglistener.ProgressDialogListener;

public interface IBaseView {
    void showMessageDialog(String title, String content, String btnText, DialogClickListener listener);

    void showMessageDialog(String title, String content, String okBtnText, String cancelBtnText, DialogClickListener listener, boolean isCanCancel);

    void showMessageDialog(String title, String content, String okBtnText, DialogClickListener listener, boolean isCanCancel);

    void showMessageDialog(String title, String content, String okBtnText, DialogClickListener listener, boolean isCanCancel, String cancelContent);

    void showProgressDialog();

    void showProgressDialog(String msg);

    void showProgressDialog(String msg,ProgressDialogListener listener);

    void showToast(String msg);

    void showToast(int resId);

    void closeMessageDialog();

    boolean isShowMessageDialog();

    void closeProgressDialog();
}
