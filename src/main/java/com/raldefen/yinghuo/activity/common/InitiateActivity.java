package com.raldefen.yinghuo.activity.common;

import android.content.Intent;
import android.view.View;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.info.App;

/**
 * 启动页：已登录进入主页，否则进入登录页
 */
public class InitiateActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_initiate;
    }

    @Override
    public void initParams() {
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
        Class<?> next = App.getInstance().isLoggedIn() ? MainActivity.class : LoginActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public void handleClick(View view) {
    }
}
