/*
 * Shows an activity's leaderboard: a header with the current user's own rank and a paged list of
 * ranked entries, filtered by grade band. requestRank fetches one page of 20. onSuccess fills the
 * header, replaces or appends rows depending on pageNum, and sets allLoaded when a page comes back
 * short; onFailure rolls pageNum back. The scroll listener advances pageNum when the list stops at
 * its end, and the grade radio group resets paging and reloads. exportToMail sends the activity id
 * and an address typed into InputTextDialog. Both requests report through the same callbacks and
 * are told apart by URL.
 */
package com.raldefen.yinghuo.activity.hd;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.NetWorkActivity;
import com.raldefen.yinghuo.activity.skiprope.InputTextDialog;
import com.raldefen.yinghuo.adapter.student.RankAdapter2;
import com.raldefen.yinghuo.bean.BaseResponse;
import com.raldefen.yinghuo.bean.hd.HDDataBean;
import com.raldefen.yinghuo.helper.ImageLoaderHelper;
import com.raldefen.yinghuo.info.AppSession;
import com.raldefen.yinghuo.models.http.BasicNameValuePair;
import com.raldefen.yinghuo.models.http.NameValuePair;
import com.raldefen.yinghuo.utils.FormatUtils;
import com.raldefen.yinghuo.utils.JsonUtils;
import com.raldefen.yinghuo.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动排行榜
 */

public class HDRankActivity extends NetWorkActivity {

    private String activityId;
    private TextView noRankView, rankText, nameText, valueText;
    private TextView activityNameText, timeText;
    private ImageView rankImage, headImage;
    private ListView rankList;
    private RadioGroup sportsRadioGroup;
    private RankAdapter2 rankAdapter;
    /**
     * Read from the launching Intent and only forwarded to the member records screen.
     */
    private boolean canEdit;
    /**
     * Decides how rank values are formatted, both in the header through FormatUtils and in the
     * rows through RankAdapter2.
     */
    private int orderType;

    private InputTextDialog inputDialog;

    private String orderUrlFormat = "/activity/info/order/%s";
    private String exportUrl = "/activity/info/order/export";

    private List<HDDataBean.HdRankItem> rankItems = new ArrayList<>();
    private int pageNum = 1;
    /**
     * loading blocks a second page request while one is pending, allLoaded stops paging after a
     * short page, and atBottom is recomputed on every scroll event.
     */
    private boolean loading;
    private boolean allLoaded;
    private boolean atBottom;

    /**
     * The user's own entry from the last response that had one, or null after a first page without
     * it. A tap on the header opens its records only when it is set.
     */
    private HDDataBean.HdRankItem myRankItem;
    private String startTime, endTime;
    /**
     * A gradeMin of 0 means no grade filter, since requestRank sends the range only when gradeMin
     * is positive.
     */
    private int gradeMin, gradeMax;


    private void exportToMail(String mail) {
        List<com.raldefen.yinghuo.models.http.NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("activityId", activityId));
        params.add(new BasicNameValuePair("mail", mail));
        // Neither sets loading nor shows progress. Its response is recognised in onSuccess and
        // onFailure by comparing the URL with exportUrl.
        httpService.startRequestHttpThread(exportUrl, params, null, false);
    }

    private void requestRank() {
        loading = true;
        showProgressDialog();
        List<com.raldefen.yinghuo.models.http.NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("activityId", activityId));
        params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
        // The page size 20 must match the short-page check in onSuccess that sets allLoaded.
        params.add(new BasicNameValuePair("pageSize", String.valueOf(20)));
        params.add(new BasicNameValuePair("reasonable", String.valueOf(false)));

        if (gradeMin > 0) {
            params.add(new BasicNameValuePair("gradeMin", String.valueOf(gradeMin)));
            params.add(new BasicNameValuePair("gradeMax", String.valueOf(gradeMax)));
        }
        // The activity id fills the path placeholder, so id 42 requests /activity/info/order/42,
        // with the paging and grade values sent as parameters.
        httpService.startRequestHttpGetThread(String.format(orderUrlFormat, activityId), params, null, false);
    }

    private void openMemberRecords(HDDataBean.HdRankItem item) {
        Intent intent = new Intent(getBaseContext(), HDTeamMemberRecordsActivity.class);
        intent.putExtra("userId", item.userId);
        intent.putExtra("activityId", activityId);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("hdStartTime", startTime);
        intent.putExtra("hdEndTime", endTime);
        intent.putExtra("name", item.getDisplayName() + " 跳绳记录");
        intent.putExtra("canEdit", canEdit);
        intent.putExtra("all", true);
        startActivityForResult(intent, 2);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_hd_rank;
    }

    @Override
    public void onSuccess(String result, String url, String requestTag) {
        com.raldefen.yinghuo.utils.LogUtil.log(result);
        if (exportUrl.equals(url))
            showToast(R.string.send_success);
        else {
            HDDataBean.HDDetailRes res = JsonUtils.fromJson(result, HDDataBean.HDDetailRes.class);
            // A response without data leaves the header and rows unchanged and only clears the
            // loading state below.
            if (res.data != null) {
                if (res.data.order != null) {
                    showView(findViewById(R.id.view_my_rank));
                    hideView(noRankView);
                    myRankItem = res.data.order;
                    rankText.setText(String.valueOf(myRankItem.orderNum));
                    nameText.setText(res.data.order.getDisplayName());
                    valueText.setText(FormatUtils.formatCountWithUnit(orderType, res.data.order.orderValue));
                    ImageLoaderHelper.displayDefault(res.data.order.headUrl, headImage);
                    int rankImgId = res.data.order.getRankImageRes();
                    if (rankImgId != 0) {
                        rankImage.setImageResource(rankImgId);
                        showView(rankImage);
                        hideView(rankText);
                    } else {
                        hideView(rankImage);
                        showView(rankText);
                    }
                } else if (pageNum == 1) {
                    // The header is cleared only on the first page. Later pages without an own
                    // entry keep the header already shown.
                    hideView(findViewById(R.id.view_my_rank));
                    showView(noRankView);
                    myRankItem = null;
                }
                // Page one replaces the rows, so a grade change does not mix bands; later pages
                // append. Example: 45 matching entries arrive as 20, 20 and 5, and the third page
                // sets allLoaded.
                if (pageNum == 1) rankItems.clear();
                if (res.data.orders != null)
                    rankItems.addAll(res.data.orders);
                rankAdapter.notifyDataSetChanged();
                // a short page means there is nothing more to load
                if (res.data.orders == null || res.data.orders.size() < 20)
                    allLoaded = true;
            }

        }
        // Runs for both export and page responses, ending the progress that requestRank opened.
        loading = false;
        closeProgressDialog();
    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_btn_join:
                // The export dialog's confirm button reports here, and its tag is used as the mail
                // address.
                exportToMail(v.getTag().toString());
                break;
            case R.id.btn_export:
                // Created on first use and reused afterwards.
                if (inputDialog == null) inputDialog = new InputTextDialog(this, this);
                inputDialog.show();
                break;
            case R.id.view_my_rank:
                if (myRankItem != null)
                    openMemberRecords(myRankItem);
                break;
        }
    }

    @Override
    public void initData() {
        initHttpService(this, 1);
        activityId = getIntent().getStringExtra("activityId");
        activityNameText.setText(getIntent().getStringExtra("name"));
        timeText.setText(getIntent().getStringExtra("time"));
        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");
        canEdit = getIntent().getBooleanExtra("canEdit", false);
        orderType = getIntent().getIntExtra("orderType", 0);
        rankAdapter = new RankAdapter2(this, rankItems, orderType);
        rankList.setAdapter(rankAdapter);
        rankList.setEmptyView(getEmptyView(rankList, R.layout.layout_empty, "暂无排行数据"));
    }

    @Override
    public void initListeners() {
        findViewById(R.id.view_my_rank).setOnClickListener(this);
        findViewById(R.id.btn_export).setOnClickListener(this);
        rankList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Loads the next page only when scrolling has stopped at the end, more rows are
                // expected and no request is pending. If that request fails, onFailure undoes the
                // increment.
                if (scrollState == SCROLL_STATE_IDLE && atBottom && !allLoaded && !loading) {
                    pageNum++;
                    requestRank();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem > 0 keeps an unscrolled list from counting as at the bottom,
                // and the - 1 allows one row of slack. Example: 20 rows, first visible 12 and 8
                // visible gives 20 >= 19, so atBottom is true.
                if (firstVisibleItem > 0 && totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1))
                    atBottom = true;
                else
                    atBottom = false;
            }
        });
        rankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openMemberRecords(rankItems.get(position));
            }
        });
        sportsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rank_type_1) {
                    gradeMin = 1;
                    gradeMax = 2;
                } else if (checkedId == R.id.rank_type_2) {
                    gradeMin = 3;
                    gradeMax = 4;
                } else if (checkedId == R.id.rank_type_3) {
                    gradeMin = 5;
                    gradeMax = 6;
                } else if (checkedId == R.id.rank_type_4) {
                    gradeMin = 7;
                    gradeMax = 10;
                } else if (checkedId == R.id.rank_type_5) {
                    gradeMin = 0;
                    gradeMax = 0;
                }
                // Every filter change restarts at page one and re-enables paging before fetching.
                pageNum = 1;
                allLoaded = false;
                requestRank();
            }
        });
        // Preselects the band that matches the user's class grade. The listener above is already
        // attached, so check triggers it, and with it the first request, when the selection
        // changes. Grades of 0 or below match no branch. Without class info, the all-grades option
        // is chosen.
        if (AppSession.getInstance().getClassInfo() != null) {
            int grade = AppSession.getInstance().getClassInfo().grade;
            if (grade == 1 || grade == 2) {
                gradeMin = 1;
                gradeMax = 2;
                sportsRadioGroup.check(R.id.rank_type_1);
            } else if (grade == 3 || grade == 4) {
                gradeMin = 3;
                gradeMax = 4;
                sportsRadioGroup.check(R.id.rank_type_2);
            } else if (grade == 5 || grade == 6) {
                gradeMin = 5;
                gradeMax = 6;
                sportsRadioGroup.check(R.id.rank_type_3);
            } else if (grade > 6) {
                gradeMin = 7;
                gradeMax = 10;
                sportsRadioGroup.check(R.id.rank_type_4);
            }
        } else
            sportsRadioGroup.check(R.id.rank_type_5);

    }

    @Override
    public void initViews() {
        registerHeadComponent(getString(R.string.title_rank), 0,
                getString(R.string.back), 0,
                null, "", 0,
                null);
        rankList = findViewById(R.id.view_rank);
        noRankView = findViewById(R.id.view_no_rank);
        rankText = findViewById(R.id.text_rank);
        nameText = findViewById(R.id.text_name);
        valueText = findViewById(R.id.text_value);
        activityNameText = findViewById(R.id.tv_name);
        timeText = findViewById(R.id.tv_time);
        rankImage = findViewById(R.id.img_rank);
        headImage = findViewById(R.id.img_head);
        sportsRadioGroup = findViewById(R.id.radio_sports);
        super.initViews();
    }

    @Override
    public void onFailure(String errorMsg, String url, String requestTag) {
        showToast(errorMsg);
        closeProgressDialog();
        // Undoes the scroll listener's page increment so the same page is retried on the next
        // scroll. Page one and export failures leave pageNum as it is.
        if (!exportUrl.equals(url) && pageNum > 1) pageNum--;
        loading = false;
    }

    @Override
    public void onResponseWithoutJson(BaseResponse baseResponse, String url, String requestTag) {

    }

}
