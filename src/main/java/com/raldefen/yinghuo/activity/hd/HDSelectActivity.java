/*
 * Lets the user pick which kind of activity to create, then hands the choice to
 * HDPublishOnlineActivity. initListeners registers this screen as the click listener on each type
 * view, and handleClick turns the tapped view into intent extras. It starts the publish screen
 * with request code 1. When that screen reports RESULT_OK, onActivityResult passes RESULT_OK back
 * to the caller and closes this screen.
 */
package com.raldefen.yinghuo.activity.hd;

import android.content.Intent;
import android.view.View;

import androidx.annotation.Nullable;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.activity.common.HDPublishOnlineActivity;

/**
 * 选择要创建的活动类型的activity。
 */
public class HDSelectActivity extends BaseActivity {

    @Override
    public void initData() {

    }

    @Override
    public void initParams() {
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_fragment_hd;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only request code 1, the one used in handleClick, together with success closes this
        // screen; any other result just goes to the superclass.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // 创建成功，结束这个页面了。这个页面只是选择类型的。
            setResult(RESULT_OK);
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void initListeners() {
        findViewById(R.id.hd_count).setOnClickListener(this);
        findViewById(R.id.hd_times).setOnClickListener(this);

        // The layout may hold either the team view or the duration view, so only the one that
        // exists gets the listener. Calling findViewById on the other would return null.
        if (findViewById(R.id.hd_team) != null) {
            findViewById(R.id.hd_team).setOnClickListener(this);
        } else {
            findViewById(R.id.hd_duration).setOnClickListener(this);
        }

        findViewById(R.id.hd_fixed_time).setOnClickListener(this);
        findViewById(R.id.hd_fixed_count).setOnClickListener(this);

        findViewById(R.id.hd_live).setOnClickListener(this);
    }

    @Override
    public void initViews() {
        registerHeadComponent();
        headComponent.setTitle(getString(R.string.home_activities));
    }

    /**
     * 创建全新的活动。
     */
    @Override
    public void handleClick(View v) {
        // Each case sets its own extras. For example, hd_times sends fromType 2 and orderType 2,
        // while hd_team sends the same extras as hd_count plus teamSet 1. hd_live sets no
        // orderType, and an unmatched id starts the screen with no extras.
        Intent intent = new Intent(this, HDPublishOnlineActivity.class);
        switch (v.getId()) {
            case R.id.hd_count:
                intent.putExtra("fromType", 1);
                intent.putExtra("orderType", 0);
                break;
            case R.id.hd_times:
                intent.putExtra("fromType", 2);
                intent.putExtra("orderType", 2);
                break;
            case R.id.hd_duration:
                intent.putExtra("fromType", 3);
                intent.putExtra("orderType", 1);
                break;
            case R.id.hd_fixed_count:
                intent.putExtra("fromType", 5);
                intent.putExtra("orderFixedType", 1);
                intent.putExtra("orderType", 10);
                break;
            case R.id.hd_fixed_time:
                intent.putExtra("fromType", 4);
                intent.putExtra("orderFixedType", 2);
                intent.putExtra("orderType", 11);
                break;
            case R.id.hd_live:
                intent.putExtra("fromType", 6);
                intent.putExtra("orderFixedType", 2);
                intent.putExtra("exeType", 1);
                break;
            case R.id.hd_team:
                intent.putExtra("fromType", 1);
                intent.putExtra("orderType", 0);
                intent.putExtra("teamSet", 1);
                break;
        }
        // Code 1 is the value onActivityResult checks for.
        startActivityForResult(intent, 1);
    }
}
