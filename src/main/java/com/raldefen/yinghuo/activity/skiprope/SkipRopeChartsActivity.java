/*
 * An empty activity shell: getLayoutId returns 0 and every lifecycle hook the base class requires
 * has an empty body.
 */
package com.raldefen.yinghuo.activity.skiprope;

import android.view.View;

import com.raldefen.yinghuo.activity.common.BaseActivity;

public class SkipRopeChartsActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initParams() {

    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void handleClick(View v) {

    }

    @Override
    public void releaseResources() {

    }
}
