/*
 * Lists the settings entries and routes each tap to another screen: skip-rope settings,
 * competition rules, the about page, the privacy page in WebActivity, and logout. initListeners
 * attaches this activity to each entry, so handleClick can switch on the view id. Logout asks for
 * confirmation first, then tears down the session before showing the login screen.
 */
package com.raldefen.yinghuo.activity.common;

import android.content.Intent;
import android.view.View;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.skiprope.SkipRopeSettingActivity;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.info.AppSession;
import com.raldefen.yinghuo.utils.ActivityStackManager;
import com.raldefen.yinghuo.utils.AppDataCleaner;

public class DeviceSettingActivity extends BaseActivity {
    @Override
    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.view_skip_set:
                Intent skipSet = new Intent(this, SkipRopeSettingActivity.class);
                startActivityForResult(skipSet, 1);
                break;
            case R.id.view_rule:
                Intent ruleView = new Intent(this, CompetitionRuleActivity.class);
                startActivity(ruleView);
                break;
            case R.id.view_about:
                Intent aboutIntent = new Intent(this, AboutMeActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.view_yinsi:
                Intent webIntent = new Intent(this, WebActivity.class);
                webIntent.putExtra("urlStr", "https://www.fitness-app.example/privacy.html");
                webIntent.putExtra("nameStr", getString(R.string.label_privacy));
                startActivity(webIntent);
                break;
            case R.id.btn_logout:
                // The left button cancels and only closes the dialog; the right button confirms
                // logout.
                showMessageDialog(getString(R.string.tip_logout), getString(R.string.button_cancel),
                        getString(R.string.button_sure), new DialogClickListener() {
                            @Override
                            public void doLeft() {
                                closeMessageDialog();
                            }

                            @Override
                            public void doRight() {
                                // Runs in this order: clears cached app data, logs out through the
                                // App instance, clears the session, finishes every activity on the
                                // stack, then starts LoginActivity.
                                closeMessageDialog();
                                AppDataCleaner.clearCache(getBaseContext());
                                App.getInstance().logout();
                                AppSession.getInstance().clear();
                                ActivityStackManager.getInstance().finishAllActivities();
                                Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void doMiddle() {

                            }
                        });
                break;
        }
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
        // Each id here matches a case in handleClick, so a new entry needs both a listener here
        // and a case there.
        findViewById(R.id.view_skip_set).setOnClickListener(this);
        findViewById(R.id.view_about).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
        findViewById(R.id.view_rule).setOnClickListener(this);
        findViewById(R.id.view_yinsi).setOnClickListener(this);
    }

    @Override
    public void initViews() {
        registerHeadComponent(getString(R.string.setting), 0, getString(R.string.back), 0, null, "", 0, null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_setting;
    }
}
