package com.raldefen.yinghuo.activity.common;

import android.view.View;
import android.widget.EditText;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.bean.LoginResponseBean;
import com.raldefen.yinghuo.bean.UserInfo;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.models.LoginModel;
import com.raldefen.yinghuo.utils.StringUtils;

import app.dao.DataObjectDao;

/**
 * 设置登录密码：新密码保存到服务端（PUT /user/account/info）和本地用户信息
 */
public class PasswordSetActivity extends BaseActivity implements LoginModel.LoginCallBack {

    private static final int MIN_LENGTH = 6;
    private static final int MAX_LENGTH = 20;

    private EditText passwordEdit;
    private EditText confirmEdit;
    private LoginModel loginModel;
    private String oldPassword;

    @Override
    public int getLayoutId() {
        return R.layout.activity_password_set;
    }

    @Override
    public void initParams() {
        loginModel = new LoginModel(this);
    }

    @Override
    public void initViews() {
        registerHeadComponent(getString(R.string.title_password_set), 0, getString(R.string.back),
                0, null, "", 0, null);
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        confirmEdit = (EditText) findViewById(R.id.edit_password_confirm);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListeners() {
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void handleClick(View view) {
        if (view.getId() == R.id.btn_submit) {
            String password = passwordEdit.getText().toString();
            String confirm = confirmEdit.getText().toString();
            if (StringUtils.isEmpty(password)) {
                showToast(getString(R.string.tip_input_password));
            } else if (password.length() < MIN_LENGTH || password.length() > MAX_LENGTH || password.contains(" ")) {
                showToast(getString(R.string.tip_password_length));
            } else if (!password.equals(confirm)) {
                showToast(getString(R.string.tip_password_not_same));
            } else {
                UserInfo userInfo = App.getInstance().getUserInfo();
                oldPassword = userInfo.pwd;
                userInfo.pwd = password;
                showProgressDialog();
                loginModel.updateUserInfo(userInfo);
            }
        }
    }

    @Override
    public void updateBack() {
        closeProgressDialog();
        DataObjectDao.getInstance().saveOrUpdate(App.getInstance().getUserInfo());
        showToast(R.string.save_success);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void loginError(String error) {
        closeProgressDialog();
        if (App.getInstance().getUserInfo() != null) {
            App.getInstance().getUserInfo().pwd = oldPassword;
        }
        showToast(StringUtils.isEmpty(error) ? getString(R.string.error_other_server) : error);
    }

    @Override
    public void loginServer(LoginResponseBean response) {
    }

    @Override
    public void getUserInfo(UserInfo result) {
    }

    @Override
    public void releaseResources() {
    }
}
