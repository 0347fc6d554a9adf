/*
 * Shows one user's skip-rope records in an activity, page by page, for either one calendar day or
 * the whole activity window, and lets editors mark selected records as cheating or clear that
 * mark. initData reads the intent extras and builds the adapter, and it must run before
 * initListeners, which reads calendar and startTime. The initial radio check in initListeners
 * sends the first list request, and further pages load when scrolling stops at the bottom. Every
 * request goes through httpService and returns through onSuccess or onFailure, which dispatch on
 * the URL and then clear the loading flag and the progress dialog.
 */
package com.raldefen.yinghuo.activity.hd;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.CommonDeviceFinishActivity;
import com.raldefen.yinghuo.activity.common.NetWorkActivity;
import com.raldefen.yinghuo.activity.skiprope.InputTextDialog;
import com.raldefen.yinghuo.adapter.hd.HdUserRecordAdapter;
import com.raldefen.yinghuo.bean.BaseResponse;
import com.raldefen.yinghuo.bean.common.SportCommonBean;
import com.raldefen.yinghuo.bean.hd.HDDataBean;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.models.http.BasicNameValuePair;
import com.raldefen.yinghuo.models.http.NameValuePair;
import com.raldefen.yinghuo.models.http.NetWorkHelper;
import com.raldefen.yinghuo.utils.JsonUtils;
import com.raldefen.yinghuo.utils.SpUtils;
import com.raldefen.yinghuo.utils.StringUtils;
import com.raldefen.yinghuo.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import com.raldefen.yinghuo.utils.FormatUtils;

public class HDTeamMemberRecordsActivity extends NetWorkActivity {
    private ListView listView;
    private String activityId, userId;
    /**
     * Has no format placeholder, so String.format(listUrl, activityId) returns it unchanged;
     * onSuccess matches it with startsWith and onFailure with equals.
     */
    private String listUrl = "/activity/recordRope/listByUser";
    private String kickOutUrl = "/activity/signInfo/kickOut";
    /**
     * Filled with the activity id and the comma-joined record ids, e.g. activity "7" with ids 3
     * and 5 gives "/activity/recordRope/toCheat/7/3,5". onSuccess recognises the reply by the
     * substring "toCheat", which cheatByTimeUrl also contains.
     */
    private String cheatUrl = "/activity/recordRope/toCheat/%s/%s";
    private String cancelCheatUrl = "/activity/recordRope/cancelCheat/%s/%s";
    private String cheatByTimeUrl = "/activity/recordRope/toCheatByTime";

    private View preButton, nextButton;
    private RadioGroup rankGroup;
    private TextView totalText;
    private TextView dateText;
    private RadioButton rankType1Button;
    private HdUserRecordAdapter adapter;
    private List<SportCommonBean> dataList = new ArrayList<>();

    /**
     * pageNum is 1-based, grows by one per scroll-triggered load and returns to 1 on every filter
     * change; rankType holds the id of the checked radio button.
     */
    private int pageNum = 1, rankType, orderType;

    /**
     * True from the start of a list request until any response or failure arrives, so that a
     * second page load cannot start meanwhile.
     */
    private boolean loading;
    /**
     * Set once a page returns fewer than 20 rows, which stops further scroll paging until the next
     * reset.
     */
    private boolean noMore;
    private boolean canEdit;
    private String startTime;
    private String endTime;
    private String hdStartTime;
    private String hdEndTime;
    /**
     * Recomputed on every scroll event and read only when scrolling becomes idle.
     */
    private boolean atBottom;
    private boolean allRank;
    private long recordTime;
    private Calendar calendar;
    private Button sureButton;

    /**
     * Sent with every list request and never changed inside this class, so it stays 0.
     */
    private int orgOrderType = 0;
    /**
     * kickOutItem is remembered by kickOutMember so that onSuccess can remove that row once the
     * server confirms the deletion.
     */
    private HDDataBean.HdRankItem kickOutItem, pendingItem;

    @Override
    public int getLayoutId() {
        return R.layout.activity_member_hd_record;
    }

    @Override
    public void initViews() {
        registerHeadComponent("跳绳记录", 0, getString(R.string.back), 0, null, "", 0, this);
        listView = findViewById(R.id.view_rank);
        preButton = findViewById(R.id.btn_pre);
        nextButton = findViewById(R.id.btn_next);
        rankGroup = findViewById(R.id.radio_sports);
        totalText = findViewById(R.id.tv_total);
        rankType1Button = findViewById(R.id.rank_type_1);
        sureButton = findViewById(R.id.btn_sure);
        super.initViews();
    }

    @Override
    public void initListeners() {
        // Switches the query window. The day option takes the calendar's day start and end, and
        // the full option takes the activity's own start and end and hides the previous/next day
        // buttons, since they have no meaning there.
        rankGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Re-checking the same button returns early, so it sends no duplicate request.
                if (rankType == checkedId) {
                    return;
                }
                rankType = checkedId;
                if (checkedId == R.id.rank_type_2) {
                    startTime = hdStartTime;
                    endTime = hdEndTime;
                    allRank = true;
                    hideView(preButton);
                    hideView(nextButton);
                } else if (checkedId == R.id.rank_type_1) {
                    allRank = false;
                    startTime = DateUtils.formatDateTime(DateUtils.getDayStart(calendar));
                    endTime = DateUtils.formatDateTime(DateUtils.getDayEnd(calendar));
                    showView(preButton);
                    showView(nextButton);
                }
                pageNum = 1;
                noMore = false;
                requestRecordList();
            }
        });
        // rankType starts at 0 and Android resource ids are nonzero, so this first check always
        // reaches the listener and sends the first request. In day mode the label is updated
        // first, which moves calendar to the passed startTime's day before the listener derives
        // the window from it.
        if (getIntent().getBooleanExtra("all", false)) {
            rankGroup.check(R.id.rank_type_2);
        } else {
            updateDateLabel();
            rankGroup.check(R.id.rank_type_1);
        }
        preButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        ((CheckBox) findViewById(R.id.check_all)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (SportCommonBean sportCommonBean : dataList) {
                    sportCommonBean.selected = isChecked;
                }
                adapter.notifyDataSetChanged();
                totalText.setText((isChecked ? dataList.size() : 0) + "笔");
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // State 0 is the idle scroll state, so a page loads only after the user stops
                // scrolling at the bottom, not while a request is pending, and only while more
                // rows may exist.
                if (scrollState == 0 && atBottom && !noMore && !loading) {
                    pageNum++;
                    requestRecordList();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: 20 rows loaded with items 12 to 18 visible gives 12 + 7 = 19 >= 19, so
                // the list counts as at the bottom. firstVisibleItem > 0 keeps a short list that
                // fits on screen from paging.
                atBottom = firstVisibleItem > 0 && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only editors can open a record's detail, and the request is skipped when no
                // network is available.
                if (canEdit) {
                    SportCommonBean byTime = dataList.get(position);
                    if (NetWorkHelper.isNetworkAvailable(getBaseContext())) {
                        requestRecordDetail(byTime);
                    }
                }
            }
        });
    }

    /**
     * If startTime is on today's date the button reads "今日排名". Otherwise calendar is moved to that
     * date and the label shows the first ten characters of startTime. An empty startTime leaves
     * both the label and calendar unchanged.
     */
    private void updateDateLabel() {
        if (StringUtils.isNotEmpty(startTime)) {
            if (startTime.startsWith(DateUtils.getCurrentDate())) {
                rankType1Button.setText("今日排名");
            } else {
                calendar.setTime(DateUtils.parseDateTime(startTime));
                rankType1Button.setText(startTime.substring(0, 10));
            }
        }
    }

    @Override
    public void onSuccess(String json, String url, String params) {
        // After the server confirms the kick-out, the row is removed locally and RESULT_OK tells
        // the caller that its data changed.
        if (kickOutUrl.equals(url)) {
            showToast(R.string.delete_success);
            if (kickOutItem != null) {
                dataList.remove(kickOutItem);
                adapter.notifyDataSetChanged();
            }
            setResult(RESULT_OK);
        } else if (url.startsWith(listUrl)) {
            SportCommonBean.BrushRecordRes res = JsonUtils.fromJson(json, SportCommonBean.BrushRecordRes.class);
            if (res.rows != null) {
                // Page 1 replaces the list, while later pages append to it.
                if (pageNum == 1) {
                    dataList.clear();
                }
                // The check uses the raw row count before the cheat filter below, so hidden rows
                // do not end paging early.
                if(res.rows == null || res.rows.size() < 20){
                    noMore = true;
                }
                for (int i=0; i < res.rows.size(); i++){
                    // cheat records are only listed for editors or for the current user's own records
                    if(res.rows.get(i).isCheat == 1){
                        if(canEdit || res.rows.get(i).userId == FormatUtils.parseLongOrZero(App.getUserId())){
                            dataList.add(res.rows.get(i));
                        }
                    }else {
                        dataList.add(res.rows.get(i));
                    }
                }
                adapter.notifyDataSetChanged();
            }
        } else if (url.contains("toCheat") || url.contains("cancelCheat")) {
            BaseResponse res = JsonUtils.fromJson(json, BaseResponse.class);
            showToast(res.msg);
            resetAndReload();
            setResult(RESULT_OK);
        } else if (url.startsWith("/activity/recordRope/detail")) {
            SportCommonBean.RecordDetailActivityRes res = JsonUtils.fromJson(json, SportCommonBean.RecordDetailActivityRes.class);
            if (res != null && res.data != null) {
                openRecordDetail(res.data);
            }
        }
        // Runs for every URL, including unmatched ones, so the paging lock and the dialog are
        // always released.
        loading = false;
        closeProgressDialog();
    }

    @Override
    public void handleClick(View view) {
        switch (view.getId()) {
            // Moves the window one day back (the next case moves it one day forward), recomputes
            // the day's start and end, refreshes the label and reloads from page 1.
            case R.id.btn_pre:
                calendar.add(Calendar.DATE, -1);
                startTime = DateUtils.formatDateTime(DateUtils.getDayStart(calendar));
                endTime = DateUtils.formatDateTime(DateUtils.getDayEnd(calendar));
                updateDateLabel();
                resetAndReload();
                break;
            case R.id.btn_next:
                calendar.add(Calendar.DATE, 1);
                startTime = DateUtils.formatDateTime(DateUtils.getDayStart(calendar));
                endTime = DateUtils.formatDateTime(DateUtils.getDayEnd(calendar));
                updateDateLabel();
                resetAndReload();
                break;
            case R.id.btn_sure:
                // When adapter.isAllValid() reports true for the selection, the button clears the
                // cheat mark; otherwise it marks the selected ids as cheating. This matches the
                // button text set in notifyState.
                if (adapter.isAllValid()) {
                    cancelCheatRecords(adapter.getSelectedIds());
                } else {
                    cheatRecords(adapter.getSelectedIds());
                }
                break;
            case R.id.img_delete:
                int position = (Integer) view.getTag();
                break;
            case R.id.btn_export:
                new InputTextDialog(this, this).show();
                break;
            case R.id.btn_header_right:
                if (canEdit && adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * PUT with an empty body, because the activity and the record ids travel in the path.
     */
    private void cheatRecords(List<String> selectedIds) {
        showProgressDialog();
        ArrayList<NameValuePair> postData = new ArrayList<>();
        httpService.startPutRequestHttpThread(String.format(cheatUrl, activityId, StringUtils.join(selectedIds, ",")), postData, null, false, 0);
    }

    private void cancelCheatRecords(List<String> selectedIds) {
        showProgressDialog();
        ArrayList<NameValuePair> postData = new ArrayList<>();
        httpService.startPutRequestHttpThread(String.format(cancelCheatUrl, activityId, StringUtils.join(selectedIds, ",")), postData, null, false, 0);
    }

    /**
     * Marks this user's records inside the current startTime–endTime window, sent as form fields
     * rather than path segments.
     */
    private void cheatRecordsByTime() {
        showProgressDialog();
        List<NameValuePair> postData = new ArrayList<>();
        postData.add(new BasicNameValuePair("activityId", activityId));
        postData.add(new BasicNameValuePair("cheatUserIds", userId));
        postData.add(new BasicNameValuePair("startTime", startTime));
        postData.add(new BasicNameValuePair("endTime", endTime));
        httpService.startPutRequestHttpThread(cheatByTimeUrl, postData, null, false, 0);
    }

    /**
     * Stores the item before the DELETE request so that the success handler knows which row to
     * drop.
     */
    private void kickOutMember(HDDataBean.HdRankItem hdRankItem) {
        showProgressDialog();
        kickOutItem = hdRankItem;
        List<NameValuePair> postData = new ArrayList<>();
        postData.add(new BasicNameValuePair("activityId", activityId));
        postData.add(new BasicNameValuePair("kickOutUserId", hdRankItem.userId));
        httpService.startDeleteRequestHttpThread(kickOutUrl, postData, null, false);
    }

    @Override
    public void initData() {
        initHttpService(this, 1);
        calendar = Calendar.getInstance();
        activityId = getIntent().getStringExtra("activityId");
        userId = getIntent().getStringExtra("userId");
        hdStartTime = getIntent().getStringExtra("hdStartTime");
        hdEndTime = getIntent().getStringExtra("hdEndTime");
        // Defaults to false, so without the extra the screen is read-only: the header's right
        // button and the selection bar are hidden and tapping a row does nothing.
        canEdit = getIntent().getBooleanExtra("canEdit", false);
        if (getIntent().hasExtra("name")) {
            String username = getIntent().getStringExtra("name");
            headComponent.setTitle(username);
        }
        if (!canEdit) {
            headComponent.hideRightButton();
            hideView(findViewById(R.id.view_select));
        }
        // These may be overwritten once the first radio check runs: day mode recomputes them from
        // calendar and full mode uses the activity window.
        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");
        orderType = getIntent().getIntExtra("orderType", 0);
        // notifyState runs when the adapter's selection changes. With nothing selected the button
        // is disabled and reads "标识作弊"; otherwise its text follows isAllValid, and the total shows
        // the number of selected rows.
        adapter = new HdUserRecordAdapter(this, dataList, canEdit, new HdUserRecordAdapter.NotifyData() {
            @Override
            public void notifyState() {
                int selectedNum = adapter.getSelectedIds().size();
                if (selectedNum == 0) {
                    sureButton.setText("标识作弊");
                    sureButton.setEnabled(false);
                } else {
                    sureButton.setEnabled(true);
                    if (adapter.isAllValid()) {
                        sureButton.setText("标识取消作弊");
                    } else {
                        sureButton.setText("标识作弊");
                    }
                }
                totalText.setText(selectedNum + "笔");
            }
        });
        listView.setAdapter(adapter);
        listView.setEmptyView(getEmptyView(listView, R.layout.layout_empty, "暂无跳绳记录"));
    }

    private void resetAndReload() {
        pageNum = 1;
        noMore = false;
        requestRecordList();
    }

    /**
     * Sends the current window and page, sorted by startTime descending. The page size of 20 must
     * match the "< 20" check in onSuccess, or noMore would be set at the wrong time.
     */
    private void requestRecordList() {
        loading = true;
        showProgressDialog();
        List<NameValuePair> postData = new ArrayList<>();
        postData.add(new BasicNameValuePair("activityId", activityId));
        postData.add(new BasicNameValuePair("orgOrderType", String.valueOf(orgOrderType)));
        postData.add(new BasicNameValuePair("orderByColumn", "startTime"));
        postData.add(new BasicNameValuePair("isAsc", "desc"));
        postData.add(new BasicNameValuePair("queryStartTime", startTime));
        postData.add(new BasicNameValuePair("queryEndTime", endTime));
        postData.add(new BasicNameValuePair("userId", userId));
        postData.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
        postData.add(new BasicNameValuePair("pageSize", String.valueOf(20)));
        postData.add(new BasicNameValuePair("reasonable", String.valueOf(false)));
        httpService.startRequestHttpGetThread(String.format(listUrl, activityId), postData, null, false);
    }

    /**
     * Sends the stored access token from the "login" preferences as the Authorization header, or
     * an empty string if none is stored. The reply is handled by the detail branch of onSuccess.
     */
    public void requestRecordDetail(SportCommonBean brushRecordRes) {
        showProgressDialog();
        List<NameValuePair> headers = new ArrayList<>();
        headers.add(new BasicNameValuePair("Authorization", (String) SpUtils.get(App.getAppContext(), "login", "accessToken", "")));
        ArrayList<NameValuePair> postData = new ArrayList<>();
        httpService.startRequestHttpGetThread(String.format("/activity/recordRope/detail/%s", Long.valueOf(brushRecordRes.getId())), postData, headers, false);
    }

    /**
     * Opens the finish screen in history mode only when the detail has an actionRecord. Calorie is
     * divided by 1000, e.g. 2500 becomes 2.5f. Mode and maxBpm are added only when
     * activityRecordRope is present.
     */
    public void openRecordDetail(SportCommonBean.RecordDetailBean byTime) {
        if (byTime.actionRecord != null) {
            Intent intent = new Intent(getBaseContext(), CommonDeviceFinishActivity.class);
            intent.putExtra("num", byTime.actionRecord.num);
            intent.putExtra("title", getString(R.string.title_skiprope));
            intent.putExtra("breakOff", byTime.actionRecord.otherValue1);
            intent.putExtra("startTime", byTime.actionRecord.startTime);
            intent.putExtra("continuity", byTime.actionRecord.otherValue2);
            intent.putExtra("calorie", byTime.actionRecord.calorie / 1000f);
            intent.putExtra("duration", byTime.actionRecord.duration);
            intent.putExtra("actionType", 100);
            intent.putExtra("historyRecord", true);
            if (byTime.activityRecordRope != null) {
                intent.putExtra("mode", byTime.activityRecordRope.jumpType);
                intent.putExtra("maxBpm", byTime.activityRecordRope.maxBpm);
            }
            if (byTime.bpms != null) {
                intent.putExtra("bpms", byTime.bpms);
            }
            startActivity(intent);
        }
    }

    @Override
    public void onFailure(String json, String url, String params) {
        showToast(json);
        // Rolls back the page increment made by the scroll listener, e.g. a failed page 3 leaves
        // pageNum at 2, so the next idle scroll asks for page 3 again.
        if (String.format(listUrl, activityId).equals(url) && pageNum > 1)
            pageNum--;
        closeProgressDialog();
        loading = false;
    }

    /**
     * Responses without a JSON body are ignored, so the loading flag and the progress dialog are
     * not cleared on this path.
     */
    @Override
    public void onResponseWithoutJson(BaseResponse response, String url, String params) {
    }
}
