package com.raldefen.yinghuo.activity.skiprope;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.activity.hd.SkipLiveRankActivity;
import com.raldefen.yinghuo.helper.ImageLoaderHelper;
import com.raldefen.yinghuo.utils.StringUtils;

/**
 * 直播活动：显示活动和发起人，按活动设置的时长跳一轮，查看直播排名
 */
public class SkipRopeLiveHdActivity extends BaseActivity {

    private long activityId;
    private long signId;
    // 每轮跳绳的时长（秒）
    private int rankSetTime;
    private boolean creator;

    @Override
    public int getLayoutId() {
        return R.layout.activity_skip_live_hd;
    }

    @Override
    public void initParams() {
        activityId = getIntent().getLongExtra("activityId", 0);
        signId = getIntent().getLongExtra("signId", 0);
        rankSetTime = getIntent().getIntExtra("rankSetTime", 60);
        creator = getIntent().getBooleanExtra("isCreator", false);
    }

    @Override
    public void initViews() {
        registerHeadComponent(getString(R.string.title_live_hd), 0, getString(R.string.back), 0, null, "", 0, null);
        ((TextView) findViewById(R.id.tv_name)).setText(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.tv_num)).setText(getString(R.string.live_sign_num, getIntent().getIntExtra("signNum", 0)));
        ((TextView) findViewById(R.id.tv_live_dur)).setText(getString(R.string.live_round_minutes, Math.max(1, rankSetTime / 60)));
        String nickName = getIntent().getStringExtra("nickName");
        if (StringUtils.isNotEmpty(nickName)) {
            ((TextView) findViewById(R.id.txt_nickname)).setText(getString(R.string.live_organizer, nickName));
        }
        String headUrl = getIntent().getStringExtra("headUrl");
        if (StringUtils.isNotEmpty(headUrl)) {
            ImageLoaderHelper.displayDefault(headUrl, (ImageView) findViewById(R.id.img_head));
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListeners() {
        findViewById(R.id.btn_start).setOnClickListener(this);
        findViewById(R.id.btn_rank).setOnClickListener(this);
    }

    @Override
    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.btn_start: {
                // 定时跳：每轮跳 rankSetTime 秒，成绩计入活动
                Intent intent = new Intent(this, SkipRopeInTaskActivity.class);
                intent.putExtra("activityId", activityId);
                intent.putExtra("signId", signId);
                intent.putExtra("mode", 2);
                intent.putExtra("modeValue", rankSetTime);
                startActivityForResult(intent, 1);
                break;
            }
            case R.id.btn_rank:
                openLiveRank();
                break;
        }
    }

    private void openLiveRank() {
        Intent intent = new Intent(this, SkipLiveRankActivity.class);
        intent.putExtra("actId", String.valueOf(activityId));
        intent.putExtra("isCreator", creator);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // 本轮成绩已提交，刷新活动详情并查看直播排名
            setResult(RESULT_OK);
            openLiveRank();
        }
    }

    @Override
    public void releaseResources() {
    }
}
