package com.raldefen.yinghuo.activity.hd;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.NetWorkActivity;
import com.raldefen.yinghuo.activity.skiprope.InputTextDialog;
import com.raldefen.yinghuo.adapter.student.RankAdapter2;
import com.raldefen.yinghuo.bean.BaseResponse;
import com.raldefen.yinghuo.bean.hd.HDDataBean;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;
import com.raldefen.yinghuo.models.http.BasicNameValuePair;
import com.raldefen.yinghuo.models.http.NameValuePair;
import com.raldefen.yinghuo.utils.DateUtils;
import com.raldefen.yinghuo.utils.JsonUtils;
import com.raldefen.yinghuo.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HDTeamLevelRankActivity extends NetWorkActivity {
    private String activityId;

    private String orgStructId;

    private String parentId;

    private String hdStartTime;
    private String hdEndTime;

    private String startTime;
    private String endTime;

    private boolean atBottom;
    private boolean noMoreData;
    private boolean loading;

    // 是否能有编辑权限
    private boolean canEdit;
    // 是否显示全部排名。
    private boolean total;

    private ListView listView;

    private int orderType;
    private int orderSubType;

    private RankAdapter2 adapter;

    private String orderUrlFormat = "/activity/info/order/%s";
    private String exportUrl = "/activity/info/order/export";

    private int pageNum = 1;

    private String kickOutUrl = "/activity/signInfo/kickOut";

    private HDDataBean.HdRankItem pendingKickOutItem;

    private Calendar calendar;

    private View prevButton;
    private View nextButton;

    // 按天排名的radio。
    private RadioButton dayRadio;

    private RadioGroup radioGroup;

    private List<HDDataBean.HdRankItem> rankItems = new ArrayList<>();

    private int orgOrderType = 0;

    private String cheatUrl = "/activity/recordRope/toCheatByTime";

    private HDDataBean.HdRankItem pendingCheatItem;

    private void kickOutMember(HDDataBean.HdRankItem item) {
        showProgressDialog();

        pendingKickOutItem = item;

        List<NameValuePair> nameValuePairs = new ArrayList<>();

        nameValuePairs.add(new BasicNameValuePair("activityId", activityId));
        nameValuePairs.add(new BasicNameValuePair("kickOutUserId", item.userId));

        httpService.startDeleteRequestHttpThread(kickOutUrl, nameValuePairs, null, false);
    }

    private void sendExportMail(String mail) {
        List<NameValuePair> nameValuePairs = new ArrayList<>();

        nameValuePairs.add(new BasicNameValuePair("activityId", activityId));
        nameValuePairs.add(new BasicNameValuePair("mail", mail));

        httpService.startRequestHttpThread(exportUrl, nameValuePairs, null, false);
    }

    private void loadRankPage() {
        loading = true;
        showProgressDialog();

        List<NameValuePair> nameValuePairs = new ArrayList<>();

        nameValuePairs.add(new BasicNameValuePair("activityId", activityId));
        nameValuePairs.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
        nameValuePairs.add(new BasicNameValuePair("pageSize", String.valueOf(20)));
        nameValuePairs.add(new BasicNameValuePair("reasonable", String.valueOf(false)));
        nameValuePairs.add(new BasicNameValuePair("parentId", parentId));
        nameValuePairs.add(new BasicNameValuePair("orgOrderType", String.valueOf(orgOrderType)));
        if (orgOrderType == 1) {
            nameValuePairs.add(new BasicNameValuePair("orgOrderSubType", String.valueOf(orderSubType)));
        }

        if (dayRadio.isChecked()) {
            nameValuePairs.add(new BasicNameValuePair("orderStartTime", startTime));
            nameValuePairs.add(new BasicNameValuePair("orderEndTime", endTime));
        }

        httpService.startRequestHttpGetThread(String.format(orderUrlFormat, activityId), nameValuePairs, null, false);
    }

    private void reloadRankFromFirstPage() {
        pageNum = 1;
        noMoreData = false;

        loadRankPage();
    }

    private void updateDateLabel() {
        if (StringUtils.isNotEmpty(startTime)) {
            if (startTime.startsWith(DateUtils.getCurrentDate())) {
                dayRadio.setText("今日排名");
            } else {
                calendar.setTime(DateUtils.parseDateTime(startTime));
                dayRadio.setText(startTime.substring(0, 10));
            }
        }
    }

    private void requestCheat(HDDataBean.HdRankItem item) {
        showProgressDialog();

        pendingCheatItem = item;

        CheatParams params = new CheatParams();
        params.activityId = activityId;
        params.userIds = new String[]{item.userId};
        params.startTime = startTime;
        params.endTime = endTime;

        httpService.startPutRequestHttpThread(cheatUrl, params, null, false, 0);
    }

    @Override
    public void onSuccess(String data, String url, String id) {
        if (exportUrl.equals(url)) {
            showToast(R.string.send_success);
        } else if (kickOutUrl.equals(url)) {
            // 移除成员
            showToast(R.string.delete_success);

            if (pendingKickOutItem != null) {
                rankItems.remove(pendingKickOutItem);
                adapter.notifyDataSetChanged();
            }

            setResult(RESULT_OK);
        } else if (cheatUrl.equals(url)) {
            showToast("标识成功");
            reloadRankFromFirstPage();
        } else {
            HDDataBean.HDDetailRes res = JsonUtils.fromJson(data, HDDataBean.HDDetailRes.class);

            if (res.data != null) {
                if (pageNum == 1) {
                    rankItems.clear();
                }

                if (res.data.orders != null) {
                    rankItems.addAll(res.data.orders);
                }

                adapter.notifyDataSetChanged();

                if (res.data.orders == null || res.data.orders.size() < 20) {
                    noMoreData = true;
                }
            }
        }

        loading = false;

        closeProgressDialog();
    }

    @Override
    public void onFailure(String data, String url, String id) {
        showToast(data);
        if (String.format(orderUrlFormat, activityId).equals(url) && pageNum > 1)
            pageNum--;

        closeProgressDialog();

        loading = false;
    }

    @Override
    public void onResponseWithoutJson(BaseResponse response, String url, String id) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_hd_team_level_rank;
    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_right:
                if (canEdit && adapter != null) {
                    if (adapter.isEditMode()) {
                        headComponent.setRightText("编辑");
                        adapter.setEditMode(false);
                    } else {
                        headComponent.setRightText("完成编辑");
                        adapter.setEditMode(true);
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.btn_pre:
                calendar.add(Calendar.DATE, -1);

                startTime = DateUtils.formatDateTime(DateUtils.getDayStart(calendar));
                endTime = DateUtils.formatDateTime(DateUtils.getDayEnd(calendar));

                updateDateLabel();

                reloadRankFromFirstPage();

                break;
            case R.id.btn_next:
                calendar.add(Calendar.DATE, 1);

                startTime = DateUtils.formatDateTime(DateUtils.getDayStart(calendar));
                endTime = DateUtils.formatDateTime(DateUtils.getDayEnd(calendar));

                updateDateLabel();

                reloadRankFromFirstPage();

                break;
            case R.id.btn_export:
                InputTextDialog dialog = new InputTextDialog(this, this);
                dialog.show();
                break;
            case R.id.dialog_btn_join:
                sendExportMail(v.getTag().toString());
                break;
            case R.id.img_delete:
                int index = (int) v.getTag();
                if (rankItems.size() > index) {
                    final HDDataBean.HdRankItem item = rankItems.get(index);
                    showMessageDialog("确定要删除成员：" + item.getDisplayName() + "吗？", getString(R.string.button_sure),
                            getString(R.string.button_cancel), new DialogClickListener() {
                        @Override
                        public void doLeft() {
                            closeMessageDialog();

                            kickOutMember(item);
                        }

                        @Override
                        public void doMiddle() {

                        }

                        @Override
                        public void doRight() {
                            closeMessageDialog();
                        }
                    });
                }

                break;
            case R.id.img_cheat:
                int cheatIndex = (int) v.getTag();

                if (rankItems.size() > cheatIndex) {
                    final HDDataBean.HdRankItem item = rankItems.get(cheatIndex);

                    showMessageDialog("确定要标识：" + item.getDisplayName() + "的数据" + item.orderValue + "个归零吗？", getString(R.string.button_sure),
                            getString(R.string.button_cancel), new DialogClickListener() {
                                @Override
                                public void doLeft() {
                                    closeMessageDialog();

                                    requestCheat(item);
                                }

                                @Override
                                public void doMiddle() {

                                }

                                @Override
                                public void doRight() {
                                    closeMessageDialog();
                                }
                            });
                }
                break;
        }
    }

    @Override
    public void initData() {
        initHttpService(this, 1);

        calendar = Calendar.getInstance();

        activityId = getIntent().getStringExtra("activityId");
        orgStructId = getIntent().getStringExtra("orgStructId");
        parentId = getIntent().getStringExtra("parentId");
        hdStartTime = getIntent().getStringExtra("hdStartTime");
        hdEndTime = getIntent().getStringExtra("hdEndTime");
        canEdit = getIntent().getBooleanExtra("canEdit", false);

        if (getIntent().hasExtra("teamName")) {
            headComponent.setTitle(getIntent().getStringExtra("teamName"));
        }

        if (!canEdit) {
            headComponent.hideRightButton();
        }

        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");

        orderType = getIntent().getIntExtra("orderType", 0);

        adapter = new RankAdapter2(this, rankItems, orderType);

        listView.setAdapter(adapter);
        listView.setEmptyView(getEmptyView(listView, R.layout.layout_empty, "暂无排行数据"));

        adapter.setClickListener(this);

        total = getIntent().getBooleanExtra("total", false);

        if (!total) {
            updateDateLabel();
        }
    }

    @Override
    public void initListeners() {
        findViewById(R.id.btn_export).setOnClickListener(this);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && atBottom && !noMoreData && !loading) {
                    pageNum++;
                    loadRankPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                atBottom = firstVisibleItem > 0 && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rank_type_1) {
                    total = true;

                    hideView(prevButton);
                    hideView(nextButton);
                } else if (checkedId == R.id.rank_type_2) {
                    total = false;

                    startTime = DateUtils.formatDateTime(DateUtils.getDayStart(calendar));
                    endTime = DateUtils.formatDateTime(DateUtils.getDayEnd(calendar));

                    showView(prevButton);
                    showView(nextButton);
                }

                pageNum = 1;
                noMoreData = false;

                loadRankPage();
            }
        });

        if (getIntent().getBooleanExtra("day", false)) {
            radioGroup.check(R.id.rank_type_2);
        } else {
            radioGroup.check(R.id.rank_type_1);
        }

        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getBaseContext(), HDTeamMemberRecordsActivity.class);

                HDDataBean.HdRankItem item = rankItems.get(position);

                intent.putExtra("userId", item.userId);
                intent.putExtra("activityId", activityId);
                intent.putExtra("startTime", startTime);
                intent.putExtra("endTime", endTime);
                intent.putExtra("hdStartTime", hdStartTime);
                intent.putExtra("hdEndTime", hdEndTime);
                intent.putExtra("name", item.getDisplayName() + " 跳绳记录");
                intent.putExtra("canEdit", canEdit);
                // 是否是全部排名
                intent.putExtra("all", total);

                startActivityForResult(intent, 2);
            }
        });
    }

    @Override
    public void initViews() {
        registerHeadComponent("团队排名", 0, getString(R.string.back), 0, null, "编辑", 0, this);

        listView = (ListView) findViewById(R.id.view_rank);
        dayRadio = (RadioButton) findViewById(R.id.rank_type_2);
        radioGroup = (RadioGroup) findViewById(R.id.radio_sports);

        prevButton = findViewById(R.id.btn_pre);
        nextButton = findViewById(R.id.btn_next);

        super.initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 2 && resultCode == RESULT_OK) {
            reloadRankFromFirstPage();

            setResult(RESULT_OK);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public static class CheatParams {
        public String activityId;

        public String startTime;
        public String endTime;

        public String[] userIds;
    }
}
