/*
 * Shows a class skip-rope task ranking: a list of ranks plus a header row for one entry.
 * initParams creates the presenter, and initData relies on it. initData reads the intent through
 * the presenter, loads the records, and binds the adapter to the presenter's rank list. showRank
 * is then called with a single rank, refreshes the list, and fills in the header's name, score and
 * position.
 */
package com.raldefen.yinghuo.activity.skiprope;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.adapter.student.RankAdapter3;
import com.raldefen.yinghuo.bean.student.StudentClassTask;
import com.raldefen.yinghuo.helper.ImageHelper;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.presenter.student.SkipClassTaskRankPresenter;
import com.raldefen.yinghuo.utils.DateUtils;
import com.raldefen.yinghuo.utils.StringUtils;
import com.raldefen.yinghuo.utils.FormatUtils;

/**
 * 班级跳绳任务榜单
 */

public class SkipClassTaskRankActivity extends BaseActivity {
    private SkipClassTaskRankPresenter presenter;
    private RankAdapter3 adapter;
    private ListView listView;
    private TextView skipTypeView, dateView, rankView, nameView, numView;
    private ImageView headView;

    @Override
    public int getLayoutId() {
        return R.layout.skip_class_task_rank;
    }

    @Override
    public void initViews() {
      registerHeadComponent(getString(R.string.title_rank), 0,
                getString(R.string.back), 0, null,
                "", 0, null);
        listView = (ListView) findViewById(R.id.list);
        skipTypeView = (TextView) findViewById(R.id.tv_skip_type);
        dateView = (TextView) findViewById(R.id.tv_date);
        rankView = (TextView) findViewById(R.id.tv_rank);
        nameView = (TextView) findViewById(R.id.tv_name);
        numView = (TextView) findViewById(R.id.text_num);
        headView = (ImageView) findViewById(R.id.head_img);
    }

    @Override
    public void initData() {
        presenter.loadIntentData();
        presenter.loadRecords();
        adapter = new RankAdapter3(this, presenter.getRanks());
        listView.setAdapter(adapter);
        ImageHelper.displayImage(App.getInstance().getUserInfo().getHeaderUrl(), headView);
        nameView.setText(App.getInstance().getUserInfo().nickName);
        skipTypeView.setText(getIntent().getStringExtra("task_type"));
        String date = getIntent().getStringExtra("date");
        if (StringUtils.isNotEmpty(date)) {
            // A plain date string gets a midnight time appended so that it can be formatted with
            // the date-time pattern; an empty or missing date leaves the view untouched.
            dateView.setText(DateUtils.formatDate(DateUtils.DATE_TIME_FORMAT, date + " 00:00:00"));
        }
    }

    @Override
    public void initParams() {
        presenter = new SkipClassTaskRankPresenter(this);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_right:
                startActivity(new Intent(this, CreateClassActivity.class));
                break;
        }
    }
    /**
     * The adapter is refreshed even when rank is null; the header fields change only when a rank
     * is given, and they replace the signed-in user's nickname set in initData.
     */
    public void showRank(StudentClassTask.ClassDayRank rank) {
        adapter.notifyDataSetChanged();
        if (rank != null) {
            nameView.setText(rank.name);
            // jumpType is a static field on the rank class, not on this rank instance, so every
            // rank shown takes the same branch.
            if (StudentClassTask.ClassDayRank.jumpType == 2){
                // The duration is divided by 100 before formatting, so 12000 becomes 120; in the
                // other branch the count is shown with the unit string appended.
                numView.setText(FormatUtils.formatMinutesSeconds(rank.duration / 100));
            }else {
                numView.setText(rank.num + getString(R.string.unit_ge));

            }
            rankView.setText(String.valueOf(rank.rank));
        }
    }
    @Override
    public void releaseResources() {

    }
}
