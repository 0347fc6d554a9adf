/*
 * Abstract fragment base that inflates its layout once and keeps it, creates an optional
 * presenter, and turns visibility hints into paired onUserVisibleChanged calls. The calls run in
 * this order: onAttach stores the context, onCreate builds the presenter, and onCreateView
 * inflates the root view, gives the presenter its context and runs initView, initData and
 * initEvent. onDetach releases the presenter and nulls the context, which turns the
 * context-guarded helpers into no-ops. The class tracks at most one progress dialog and one
 * message dialog. It also checks the user's role from App, showing a chooser or a notice dialog
 * when the check fails, and offers the app settings screen when a permission is denied.
 */
package com.raldefen.yinghuo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.MainActivity;
import com.raldefen.yinghuo.dialog.CMessageDialog;
import com.raldefen.yinghuo.dialog.CProgressDialog;
import com.raldefen.yinghuo.dialog.ChooseRoleDialog;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;
import com.raldefen.yinghuo.dialog.dialoglistener.ProgressDialogListener;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.utils.MPermissionUtils;
import com.raldefen.yinghuo.utils.ToastUtils;

import base.BasePresenter;
import finder.ViewFinder;
import com.raldefen.yinghuo.utils.AppUtils;

/**
 * P is the presenter type; the fragment acts as its own click listener and permission listener.
 */
public abstract class BaseFragment<P extends BasePresenter> extends Fragment implements View.OnClickListener,  MPermissionUtils.OnPermissionListener {
    public ViewFinder viewFinder;
    public Context context;
    public LayoutInflater layoutInflater;
    public View rootView;
    /**
     * Bundle passed to onCreate, null on a fresh start.
     */
    public Bundle savedState;
    public P presenter;
    /**
     * True from onCreateView until onDestroyView; setUserVisibleHint ignores hints while false.
     */
    public boolean viewCreated;
    /**
     * True after a visible report and false after a hidden one, so onUserVisibleChanged(true) and
     * (false) always alternate and never repeat.
     */
    private boolean lazyLoaded = false;
    /**
     * Non-null only while a dialog created here is tracked; dismissProgressDialog sets it back to
     * null.
     */
    private CProgressDialog progressDialog;
    /**
     * Replaced by each showMessageDialog* call after the previous dialog is dismissed.
     */
    private CMessageDialog messageDialog;

    public abstract int getLayoutId();

    public void initData() {
    }

    public void initView() {
    }

    public void initEvent() {
    }

    /**
     * Called from onCreate; returning null means no presenter, and each presenter use in this
     * class checks for null.
     */
    public P createPresenter() {
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        // The root view survives onDestroyView, so a recreated view returns the same instance and
        // the init hooks run only on the first inflation.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            viewFinder = new ViewFinder(rootView);
            // The presenter already exists here because onCreate runs before onCreateView.
            if (presenter != null) {
                presenter.setContext(getActivity());
            }
            initView();
            initData();
            initEvent();
        }
        // Set on every call, including reuse of the cached root view.
        viewCreated = true;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Catches a visible hint that arrived before the view existed, which setUserVisibleHint
        // skipped because viewCreated was false.
        if (getUserVisibleHint() && !lazyLoaded) {
            lazyLoaded = true;
            this.onUserVisibleChanged(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (viewCreated) {
            if (getUserVisibleHint()) {
                if (!lazyLoaded) {
                    lazyLoaded = true;
                    this.onUserVisibleChanged(true);
                }
            } else {
                // A hidden report needs an earlier visible one; for example, the hints true,
                // false, false give one (true) call and then one (false) call.
                if (lazyLoaded) {
                    lazyLoaded = false;
                    this.onUserVisibleChanged(false);
                }
            }
        }
    }

    // Called when the fragment becomes visible to or hidden from the user
    public abstract void onUserVisibleChanged(boolean visible);

    public void onReload() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        savedState = savedInstanceState;
    }

    @Override
    public void onDetach() {
        // The presenter is released before the superclass detach, and the context is nulled
        // afterwards.
        if (presenter != null) {
            presenter.release();
        }
        super.onDetach();
        this.context = null;
    }

    @Override
    public void onClick(View view) {
        onViewClick(view);
    }

    public void onViewClick(View v) {

    }

    public <T extends View> T findView(int id) {
        // viewFinder is only set in onCreateView, so lookups before the first inflation return
        // null.
        if (viewFinder == null) {
            return null;
        }
        return viewFinder.findView(id);
    }

    public void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示进度Dialog
     */
    public void showProgressDialog() {
        showProgressDialogWithMessage("");
    }

    /**
     * Updates the message if a dialog already exists, otherwise creates and shows one. Does
     * nothing when there is no context, that is before onAttach or after onDetach.
     */
    public void showProgressDialogWithMessage(String message) {
        if (context != null) {
            if (progressDialog != null) {
                progressDialog.setMessage(message);
            } else {
                progressDialog = new CProgressDialog(context, message);
                progressDialog.show();
            }
        }
    }

    /**
     * 显示进度Dialog
     */
    public void showProgressDialogCancelable(String message, ProgressDialogListener listener) {
        if (context != null) {
            // When a dialog already exists only its message changes, and this listener is not
            // attached to it.
            if (progressDialog != null) {
                progressDialog.setMessage(message);
            } else {
                progressDialog = new CProgressDialog(context, message);
                progressDialog.setDismissListener(listener);
                progressDialog.show();
            }
        }
    }

    /**
     * 隐藏进度Dialog
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.setDismissListener(null);
            // Exceptions from dismissing are ignored, and the field is nulled anyway so the next
            // show call builds a new dialog.
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ex) {

            }
            progressDialog = null;
        }
    }

    public void showMessageDialog(String message, String leftButton, String rightButton, DialogClickListener dialogClickListener) {
        // Dialogs shown through this method are always cancelable.
        showMessageDialogCancelable(message, leftButton, rightButton, dialogClickListener, true);
    }

    public void showMessageDialogCancelable(String message, String leftButton, String rightButton, DialogClickListener dialogClickListener, boolean cancelable)  {
        // The previous message dialog is closed first, so only the newest one is tracked.
        dismissMessageDialog();
        messageDialog = new CMessageDialog(context, message, leftButton, rightButton, dialogClickListener, cancelable);
        messageDialog.show();
    }

    public void showMessageDialogFull(String message, String leftButton, String rightButton, String middleButton, DialogClickListener dialogClickListener, boolean cancelable) {
        dismissMessageDialog();
        // The constructor takes the middle label before the right one, unlike this method's
        // parameter order.
        messageDialog = new CMessageDialog(context, message, leftButton, middleButton,rightButton, dialogClickListener, cancelable);
        messageDialog.show();
    }

    public void dismissMessageDialog() {
        if (messageDialog != null) {
            messageDialog.dismiss();
            messageDialog = null;
        }
    }

    public boolean isMessageDialogShowing() {
        if (messageDialog != null && messageDialog.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * 显示提示Toast
     *
     * @param msg 提示内容
     */
    public void showToast(String msg) {
        // Skipped when there is no context, and any exception from showing the toast is ignored.
        if (context != null) {
            try {
                ToastUtils.show(context, msg);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * 显示提示Toast
     *
     * @param resId 提示内容
     */

    public void showToastById(int resId) {
        if (context != null) {
            try {
                ToastUtils.show(context, resId);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Passes when roleType is 0 or less or equals the user's roleType. A user role of 0 opens the
     * role chooser instead. A mismatch shows the teacher notice for 2 or the student notice for 1,
     * and other values fail silently. Example: a user with 2 asked for 1 gets the student-only
     * notice and false.
     */
    public boolean checkExactRole(int roleType) {
        if (roleType > 0) {
            if (App.getInstance().getUserInfo().roleType == 0) {
                showChooseRoleDialog();
                return false;
            }

            if (App.getInstance().getUserInfo().roleType != roleType) {
                if (roleType == 2) {
                    // The left label is empty, and both buttons only close the dialog.
                    showMessageDialog("此功能仅对教师开放，如需使用请验证教师身份。", "", getString(R.string.button_sure), new DialogClickListener() {
                        @Override
                        public void doLeft() {
                            dismissMessageDialog();
                        }

                        @Override
                        public void doRight() {
                            dismissMessageDialog();
                        }

                        @Override
                        public void doMiddle() {

                        }
                    });
                } else if (roleType == 1) {
                    showMessageDialog("此功能仅对学生开放，如需使用请选择学生身份。", "", getString(R.string.button_sure), new DialogClickListener() {
                        @Override
                        public void doLeft() {
                            dismissMessageDialog();
                        }

                        @Override
                        public void doRight() {
                            dismissMessageDialog();
                        }

                        @Override
                        public void doMiddle() {

                        }
                    });
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Like checkExactRole, but passes when the user's roleType is at least the required one.
     * Example: a user with 2 passes a required 1, while a user with 1 fails a required 2 and sees
     * the teacher-only notice.
     */
    public boolean checkMinRole(int roleType) {
        if (roleType > 0) {
            if (App.getInstance().getUserInfo().roleType == 0) {
                showChooseRoleDialog();
                return false;
            }

            if (App.getInstance().getUserInfo().roleType < roleType) {
                if (roleType == 2) {
                    showMessageDialog("此功能仅对教师开放，如需使用请验证教师身份。", "", getString(R.string.button_sure), new DialogClickListener() {
                        @Override
                        public void doLeft() {
                            dismissMessageDialog();
                        }

                        @Override
                        public void doRight() {
                            dismissMessageDialog();
                        }

                        @Override
                        public void doMiddle() {

                        }
                    });
                } else if (roleType == 1) {
                    showMessageDialog("此功能仅对学生开放，如需使用请选择学生身份。", "", getString(R.string.button_sure), new DialogClickListener() {
                        @Override
                        public void doLeft() {
                            dismissMessageDialog();
                        }

                        @Override
                        public void doRight() {
                            dismissMessageDialog();
                        }

                        @Override
                        public void doMiddle() {

                        }
                    });
                }
                return false;
            }
        }
        return true;
    }

    public void requestPermissions(String[] permissions) {
        // Always uses request code 1 and passes this fragment as the listener for
        // onPermissionGranted and onPermissionDenied.
        MPermissionUtils.requestPermissions2(this, 1, permissions, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results go to MPermissionUtils before the framework's own handling.
        MPermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted() {
    }

    @Override
    public void onPermissionDenied() {
        // Reads context directly, so the fragment must still be attached.
        showMessageDialog(context.getString(R.string.settings_center_authorization),
                context.getString(R.string.button_cancel),
                context.getString(R.string.button_sure),  new DialogClickListener() {
                    @Override
                    public void doLeft() {
                        dismissMessageDialog();
                    }

                    @Override
                    public void doRight() {
                        // Only the right button opens the app settings, and only if an activity is
                        // present; the left and middle buttons just close the dialog.
                        dismissMessageDialog();
                        if(getActivity()!=null) {
                            AppUtils.openAppSettings(getActivity());
                        }
                    }

                    @Override
                    public void doMiddle() {
                        dismissMessageDialog();
                    }
                });
    }

    public void showChooseRoleDialog() {
        new ChooseRoleDialog(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(MainActivity.instance!=null) {
                    // Clicking role_teacher maps to 2 and any other view maps to 1. Nothing
                    // happens while MainActivity.instance is null.
                    int roleType = (view.getId() == R.id.role_teacher) ? 2 : 1;
                    MainActivity.instance.startRoleActivity(roleType);
                }
            }
        }).show();
    }
}
