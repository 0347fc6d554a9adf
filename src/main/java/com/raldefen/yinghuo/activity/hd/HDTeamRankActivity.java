package com.raldefen.yinghuo.activity.hd;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.NetWorkActivity;
import com.raldefen.yinghuo.activity.skiprope.InputTextDialog;
import com.raldefen.yinghuo.adapter.student.RankAdapter2;
import com.raldefen.yinghuo.bean.BaseResponse;
import com.raldefen.yinghuo.bean.hd.HDDataBean;
import com.raldefen.yinghuo.models.http.BasicNameValuePair;
import com.raldefen.yinghuo.models.http.NameValuePair;
import com.raldefen.yinghuo.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 团队活动的团队排行榜：各团队的总成绩和人均成绩，点团队查看团队成员排名
 */
public class HDTeamRankActivity extends NetWorkActivity {

    private String activityId;
    private String startTime, endTime;
    private boolean canEdit;
    private int orderType;

    private ListView rankList;
    private RankAdapter2 rankAdapter;
    private List<HDDataBean.HdRankItem> rankItems = new ArrayList<>();

    private String orderUrlFormat = "/activity/info/order/%s";
    private String exportUrl = "/activity/info/order/export";

    private int pageNum = 1;
    private boolean loading;
    private boolean allLoaded;
    private boolean atBottom;

    private void requestRank() {
        loading = true;
        showProgressDialog();
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("activityId", activityId));
        params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
        params.add(new BasicNameValuePair("pageSize", String.valueOf(20)));
        params.add(new BasicNameValuePair("reasonable", String.valueOf(false)));
        params.add(new BasicNameValuePair("orgOrderType", String.valueOf(1)));
        params.add(new BasicNameValuePair("orgOrderSubType", String.valueOf(0)));
        httpService.startRequestHttpGetThread(String.format(orderUrlFormat, activityId), params, null, false);
    }

    private void exportToMail(String mail) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("activityId", activityId));
        params.add(new BasicNameValuePair("mail", mail));
        httpService.startRequestHttpThread(exportUrl, params, null, false);
    }

    private void openTeamMembers(HDDataBean.HdRankItem item) {
        Intent intent = new Intent(getBaseContext(), HDTeamLevelRankActivity.class);
        intent.putExtra("activityId", activityId);
        intent.putExtra("orderType", orderType);
        intent.putExtra("orgStructId", String.valueOf(item.orgStructId));
        intent.putExtra("parentId", String.valueOf(item.orgStructId));
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("hdStartTime", startTime);
        intent.putExtra("hdEndTime", endTime);
        intent.putExtra("canEdit", canEdit);
        intent.putExtra("total", true);
        intent.putExtra("teamName", item.getDisplayName());
        startActivityForResult(intent, 2);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_hd_team_rank;
    }

    @Override
    public void onSuccess(String result, String url, String method) {
        if (exportUrl.equals(url)) {
            showToast(R.string.send_success);
        } else {
            HDDataBean.HDDetailRes res = JsonUtils.fromJson(result, HDDataBean.HDDetailRes.class);
            if (res != null && res.data != null) {
                if (pageNum == 1)
                    rankItems.clear();
                if (res.data.orders != null)
                    rankItems.addAll(res.data.orders);
                rankAdapter.notifyDataSetChanged();
                if (res.data.orders == null || res.data.orders.size() < 20)
                    allLoaded = true;
            }
        }
        loading = false;
        closeProgressDialog();
    }

    @Override
    public void onFailure(String errorMsg, String url, String method) {
        showToast(errorMsg);
        if (!exportUrl.equals(url) && pageNum > 1)
            pageNum--;
        closeProgressDialog();
        loading = false;
    }

    @Override
    public void onResponseWithoutJson(BaseResponse response, String url, String method) {
        if (exportUrl.equals(url))
            showToast(R.string.send_success);
        loading = false;
        closeProgressDialog();
    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.btn_export:
                new InputTextDialog(this, this).show();
                break;
            case R.id.dialog_btn_join:
                exportToMail(v.getTag().toString());
                break;
        }
    }

    @Override
    public void initViews() {
        registerHeadComponent(getString(R.string.title_team_rank), 0, getString(R.string.back), 0, null, "", 0, null);
        rankList = findViewById(R.id.view_rank);
        super.initViews();
    }

    @Override
    public void initData() {
        initHttpService(this, 1);
        activityId = getIntent().getStringExtra("activityId");
        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");
        canEdit = getIntent().getBooleanExtra("canEdit", false);
        orderType = getIntent().getIntExtra("orderType", 0);
        ((TextView) findViewById(R.id.tv_name)).setText(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.tv_time)).setText(getIntent().getStringExtra("time"));
        rankAdapter = new RankAdapter2(this, rankItems, orderType);
        rankList.setAdapter(rankAdapter);
        rankList.setEmptyView(getEmptyView(rankList, R.layout.layout_empty, "暂无排行数据"));
        requestRank();
    }

    @Override
    public void initListeners() {
        findViewById(R.id.btn_export).setOnClickListener(this);
        rankList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && atBottom && !allLoaded && !loading) {
                    pageNum++;
                    requestRank();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                atBottom = firstVisibleItem > 0 && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
            }
        });
        rankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openTeamMembers(rankItems.get(position));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 2 && resultCode == RESULT_OK) {
            pageNum = 1;
            allLoaded = false;
            requestRank();
            setResult(RESULT_OK);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
