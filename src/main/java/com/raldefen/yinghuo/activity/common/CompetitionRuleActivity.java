/*
 * Shows the competition rule page: a static layout under the standard header, titled with the rule
 * string, with no data, listeners or click handling of its own.
 */
package com.raldefen.yinghuo.activity.common;

import android.view.View;

import com.raldefen.yinghuo.R;

public class CompetitionRuleActivity extends BaseActivity {
    @Override
    public void handleClick(View view) {

    }

    @Override
    public void initParams() {

    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initViews() {
        registerHeadComponent();
        SessionManager.setTitle(getString(R.string.setting_rule));
    }

    @Override
    public int getLayoutId() {
        return R.layout.competition_rule;
    }
}
