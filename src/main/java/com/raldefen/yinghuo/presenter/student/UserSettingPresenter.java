/*
 * Saves edited user info: saveUserInfo shows progress and sends the update through LoginModel. On
 * success, updateBack stores the app's current user info locally and marks the activity result OK.
 * On error, loginError closes the dialog and shows the message.
 */
package com.raldefen.yinghuo.presenter.student;

import android.app.Activity;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.UserSettingActivity;
import com.raldefen.yinghuo.bean.LoginResponseBean;
import com.raldefen.yinghuo.bean.UserInfo;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.models.LoginModel;

import app.dao.DataObjectDao;
import base.BasePresenter;

/**
 * 个人设置：修改后的用户信息保存到服务端和本地
 */
public class UserSettingPresenter extends BasePresenter implements LoginModel.LoginCallBack {

    private UserSettingActivity activity;
    private LoginModel loginModel;

    public UserSettingPresenter(UserSettingActivity activity) {
        this.activity = activity;
        this.context = activity;
        // The model reports back through the LoginCallBack methods below.
        loginModel = new LoginModel(this);
    }

    /**
     * 保存用户信息（PUT /user/account/info）
     */
    public void saveUserInfo(UserInfo userInfo) {
        activity.showProgressDialog();
        loginModel.updateUserInfo(userInfo);
    }

    @Override
    public void updateBack() {
        activity.closeProgressDialog();
        activity.showToast(R.string.save_success);
        // Stores the user info held by App, not the object passed to saveUserInfo.
        DataObjectDao.getInstance().saveOrUpdate(App.getInstance().getUserInfo());
        // Sets RESULT_OK without finishing the activity.
        activity.setResult(Activity.RESULT_OK);
    }

    @Override
    public void loginError(String error) {
        activity.closeProgressDialog();
        activity.showToast(error);
    }

    @Override
    public void loginServer(LoginResponseBean response) {
    }

    @Override
    public void getUserInfo(UserInfo result) {
    }
}
