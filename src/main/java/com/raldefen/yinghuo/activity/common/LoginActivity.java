package com.raldefen.yinghuo.activity.common;

import android.view.View;
import android.widget.EditText;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.utils.ActivityStackManager;
import com.raldefen.yinghuo.utils.StringUtils;

import app.presenter.LoginPresenter;

/**
 * 登录页：手机号/账号 + 密码登录，其他方式由 LoginPresenter 提供
 */
public class LoginActivity extends BaseActivity {
    private LoginPresenter presenter;
    private EditText phoneEdit;
    private EditText passwordEdit;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initParams() {
        presenter = new LoginPresenter(this);
        // 令牌失效时跳转而来：关闭后面的页面，返回键即退出应用
        if (getIntent().getBooleanExtra("invalid", false)) {
            ActivityStackManager.getInstance().finishAllActivities();
        }
    }

    @Override
    public void initViews() {
        phoneEdit = findViewById(R.id.edit_phone);
        passwordEdit = findViewById(R.id.edit_password);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListeners() {
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_sms_code).setOnClickListener(this);
        findViewById(R.id.btn_wechat_login).setOnClickListener(this);
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public void handleClick(View view) {
        String phone = phoneEdit.getText().toString().trim();
        int id = view.getId();
        if (id == R.id.btn_login) {
            String password = passwordEdit.getText().toString();
            if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(password)) {
                showToast(R.string.tip_input_account_password);
                return;
            }
            presenter.login(phone, password);
        } else if (id == R.id.btn_sms_code) {
            if (StringUtils.isEmpty(phone)) {
                showToast(R.string.tip_input_account_password);
                return;
            }
            presenter.sendSmsCode(phone);
        } else if (id == R.id.btn_wechat_login) {
            presenter.checkPhone(phone);
        }
    }
}
