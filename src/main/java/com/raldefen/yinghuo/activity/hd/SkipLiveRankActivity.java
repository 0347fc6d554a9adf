/*
 * Shows a paged jump-rope ranking with three tabs: today, a live ten-minute window and the most
 * recent round. The user's own rank sits in a header above the list. The checked radio button
 * picks the request, both for the header refresh button and for scroll paging. Paging state
 * (pageNum, lastPage, loading, atBottom) is shared by the request methods, the scroll listener and
 * the response callbacks. onSuccess tells a reset response from a ranking response by comparing
 * the action path with the formatted reset path. Creators also get a reset button on the recent
 * tab.
 */
package com.raldefen.yinghuo.activity.hd;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.NetWorkActivity;
import com.raldefen.yinghuo.adapter.hd.RankAdapter;
import com.raldefen.yinghuo.bean.BaseResponse;
import com.raldefen.yinghuo.bean.hd.HDDataBean;
import com.raldefen.yinghuo.helper.ImageLoaderHelper;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.models.http.BasicNameValuePair;
import com.raldefen.yinghuo.models.http.NameValuePair;
import com.raldefen.yinghuo.utils.JsonUtils;
import com.raldefen.yinghuo.utils.LogUtil;
import com.raldefen.yinghuo.utils.StringUtils;
import com.raldefen.yinghuo.utils.DateUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import com.raldefen.yinghuo.utils.FormatUtils;

/**
 * 跳绳直播排名页面
 */
public class SkipLiveRankActivity extends NetWorkActivity {
    private ListView listView;
    private RadioButton allRadio, liveRadio, recentRadio;//全部,实时,最近一轮
    private RankAdapter adapter;
    /**
     * The adapter holds this same list, which is filled in place and then announced with
     * notifyDataSetChanged, so the field must not be reassigned.
     */
    private List<HDDataBean.HdRankItem> rankItems = new ArrayList<>();
    private TextView rankText, nameText, numText, timeText;
    private String activityId;
    /**
     * One-based page index. It is reset to 1 for every fresh load and raised by the scroll
     * listener.
     */
    private int pageNum = 1;
    /**
     * lastPage is set when a response has fewer than 20 orders. atBottom is updated by onScroll.
     * loading is true only while a scroll-triggered page is in flight. creator comes from the
     * intent.
     */
    private boolean lastPage, atBottom, loading, creator;
    /**
     * Filled with activityId for the reset PUT, and formatted the same way in onSuccess to
     * recognise that response.
     */
    private String resetPathTemplate = "/activity/info/liveOrderTime/flush/%s";

    @Override
    public int getLayoutId() {
        return R.layout.list_rank;
    }

    //末尾11个字符使用次级字体样式
    private SpannableString highlightTail(String desc) {
        SpannableString spannableContent = new SpannableString(desc);
        // Start index of the styled tail. desc must have at least 11 characters, otherwise the
        // start is negative and setSpan throws.
        int textSize = desc.length() - 11;
        spannableContent.setSpan(new TextAppearanceSpan(this, R.style.second_12sp_text_style), textSize, desc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableContent;
    }

    /**
     * Rounds the current time down to a ten-minute boundary for the end and takes ten minutes
     * earlier as the start. At 14:37, 37 % 10 = 7, so the end is 14:30 and the start is 14:20.
     */
    private SpannableString buildLiveDesc() {
        Calendar calendar = Calendar.getInstance();
        int minite = calendar.get(Calendar.MINUTE);
        calendar.add(Calendar.MINUTE, -(minite % 10));
        Date endTime = calendar.getTime();
        String end = DateUtils.formatDate(endTime, DateUtils.TIME_FORMAT);
        calendar.add(Calendar.MINUTE, -(10));
        Date startTime = calendar.getTime();
        String start = DateUtils.formatDate(startTime, DateUtils.TIME_FORMAT);
        String desc = String.format(this.getString(R.string.rank_des2), start, end);
        return highlightTail(desc);
    }

    /**
     * Unlike buildLiveDesc, uses the exact current time as the end and ten minutes earlier as the
     * start, with no rounding.
     */
    private Spanned buildCurrentDesc() {
        Calendar calendar = Calendar.getInstance();
        Date endDate2 = calendar.getTime();
        String endDate = DateUtils.formatDate(endDate2, DateUtils.TIME_FORMAT);
        calendar.add(Calendar.MINUTE, -10);
        Date startDate2 = calendar.getTime();
        String startDate = DateUtils.formatDate(startDate2, DateUtils.TIME_FORMAT);
        String todayDesc = String.format(this.getString(R.string.rank_des3), startDate, endDate);
        return highlightTail(todayDesc);
    }

    //请求今日排名
    private void requestTodayRank() {
        // Sends the current pageNum with a fixed page size of 20, the same size onSuccess uses to
        // detect the last page. Callers set pageNum before calling.
        ArrayList<NameValuePair> headers = new ArrayList<>();
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
        param.add(new BasicNameValuePair("pageSize", String.valueOf(20)));
        param.add(new BasicNameValuePair("liveOrderType", "today"));
        param.add(new BasicNameValuePair("date", DateUtils.getCurrentDate()));
        param.add(new BasicNameValuePair("reasonable", String.valueOf(false)));
        String url = String.format("/activity/info/liveOrder/%s", activityId);
        showProgressDialog();
        httpService.startRequestHttpGetThread(url, param, headers, false);
    }

    private void resetLiveRank() {
        lastPage = false;
        pageNum = 1;
        // Recomputes the window label so it matches the time of this refresh.
        liveRadio.setText(buildLiveDesc());
        //刷新最后一轮排名
        requestLastRound("jump_rope_10_min");
    }

    /**
     * Sends the lastRound order type for the current page. The type argument is not added to the
     * request.
     */
    private void requestLastRound(String type) {
        showProgressDialog();
        ArrayList<NameValuePair> headers = new ArrayList<>();
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
        param.add(new BasicNameValuePair("pageSize", String.valueOf(20)));
        param.add(new BasicNameValuePair("liveOrderType", "lastRound"));
        param.add(new BasicNameValuePair("reasonable", String.valueOf(false)));
        String url = String.format("/activity/info/liveOrder/%s", activityId);
        httpService.startRequestHttpGetThread(url, param, headers, false);
    }

    private void resetRecentRank() {
        lastPage = false;
        pageNum = 1;
        //刷新最近一轮排名
        requestLastRound("live_rank_after_clear");
    }

    private void resetTodayRank() {
        lastPage = false;
        pageNum = 1;
        //刷新今日排名
        requestTodayRank();
    }

    /**
     * PUT with no parameters. On success onSuccess only shows a toast, and the list is not
     * reloaded.
     */
    private void resetRank() {
        showProgressDialog();
        ArrayList<NameValuePair> headers = new ArrayList<>();
        ArrayList<NameValuePair> param = new ArrayList<>();
        httpService.startPutRequestHttpThread(String.format(resetPathTemplate, activityId), param, headers, false, 0);
    }

    private void updateResetButton() {
        // Only creators see the reset button. The all tab hides it directly instead of calling
        // this.
        if (creator) {
            findViewById(R.id.btn_reset).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_reset).setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initHttpService(this, 1);
        listView = findViewById(R.id.list);
        // The empty view is added to the list's parent because setEmptyView only toggles
        // visibility and does not attach the view itself.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty, null);
        emptyView.setBackgroundResource(R.drawable.hd_list_item_bg_top);
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);
        allRadio = findViewById(R.id.btn_all);
        liveRadio = findViewById(R.id.btn_live);
        recentRadio = findViewById(R.id.btn_recent);
        activityId = getIntent().getStringExtra("actId");

        // The header refresh reloads page 1 of the checked tab. Live is the fallback when neither
        // all nor recent is checked.
        registerHeadComponent(getString(R.string.title_skip_rank), 0, getString(R.string.back), 0, null, "刷新", R.drawable.update_icon_withe, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (allRadio.isChecked()) {
                    resetTodayRank();
                } else if (recentRadio.isChecked()) {
                    resetRecentRank();
                } else {
                    resetLiveRank();
                }
            }
        });

        adapter = new RankAdapter(this, rankItems);
        listView.setAdapter(adapter);
        // Initial load is the recent round. The adapter is already attached, so the response can
        // notify it.
        resetRecentRank();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Near-bottom test. firstVisibleItem > 0 keeps a list that never scrolled from
                // triggering. With 20 items, first 12 and 7 visible, 19 >= 19 is true.
                atBottom = firstVisibleItem > 0 && totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling stops at the bottom, more pages exist
                // and no page load is pending. pageNum is raised first, and onFailure rolls it
                // back.
                if (scrollState == SCROLL_STATE_IDLE && atBottom) {
                    if (!lastPage && !loading) {
                        pageNum++;
                        loading = true;
                        if (allRadio.isChecked()) {
                            requestTodayRank();
                        } else if (recentRadio.isChecked()) {
                            requestLastRound("live_rank_after_clear");
                        } else {
                            requestLastRound("jump_rope_10_min");
                        }
                    }
                }
            }
        });

        // Sets the live label before any response arrives. A later response with a start and end
        // can replace it.
        liveRadio.setText(buildLiveDesc());

        liveRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean checked) {
                if (checked) {
                    resetLiveRank();
                }
            }
        });

        recentRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    // Switching to recent restores the reset button for creators before reloading.
                    updateResetButton();
                    resetRecentRank();
                }
            }
        });

        allRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean checked) {
                if (checked) {
                    findViewById(R.id.btn_reset).setVisibility(View.GONE);
                    resetTodayRank();
                }
            }
        });
        findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetRank();
            }
        });

        rankText = findViewById(R.id.tv_rank);
        nameText = findViewById(R.id.tv_name);
        numText = findViewById(R.id.text_num);
        timeText = findViewById(R.id.text_time);

        ImageLoaderHelper.displayLogo(App.getInstance().getHeaderUrl(), (ImageView) findViewById(R.id.head_img));
        nameText.setText(App.getInstance().getNickName());

        // Read after the listeners are set, so this call sets the button's first visibility. The
        // earlier resetRecentRank did not touch it.
        creator = getIntent().getBooleanExtra("isCreator", false);//对于创建人显示清零按钮
        updateResetButton();
    }

    @Override
    public void onSuccess(String result, String actionPath, String taskId) {
        LogUtil.log(actionPath + "," + result);
        // A reset response only gets a toast. Any other path is parsed as a ranking page.
        if (String.format(resetPathTemplate, activityId).equals(actionPath)) {
            showToast("已清零");
        } else {
            HDDataBean.HdLiveRes response = JsonUtils.fromJson(result, HDDataBean.HdLiveRes.class);
            if (response != null && response.data != null) {
                // A first page replaces the list, and later pages append to it.
                if (pageNum == 1) {
                    rankItems.clear();
                }
                List<HDDataBean.HdRankItem> orders = response.data.orders;
                if (orders != null) {
                    rankItems.addAll(orders);
                }
                adapter.notifyDataSetChanged();

                // Fewer than 20 orders, or none, ends paging. A page of exactly 20 leaves paging
                // open, so one more request follows and returns fewer.
                lastPage = orders == null || response.data.orders.size() < 20;
                if (!lastPage) {
                    if (orders == null || orders.size() < 20) {
                        lastPage = true;
                    }
                }

                HDDataBean.HdRankItem myRank = response.data.order;
                if (myRank != null) {
                    rankText.setText(String.valueOf(myRank.orderNum));
                    // Shows the name when it is not empty, otherwise falls back to the nickname.
                    nameText.setText(StringUtils.isNotEmpty(response.data.order.name) ? response.data.order.name : response.data.order.nickName);
                    numText.setText(response.data.order.orderValue + getString(R.string.unit_ge));
                    timeText.setText("用时：" + FormatUtils.formatMinutesSeconds(response.data.order.duration));
                } else {
                    // Without an own rank, the rank, count and time show placeholders. The name
                    // keeps its earlier text.
                    rankText.setText("--");
                    numText.setText("--" + getString(R.string.unit_ge));
                    timeText.setText("用时：" + "--");
                }

                //返回了统计时段时，用它更新实时按钮的文字
                if (StringUtils.isNotEmpty(response.data.start) && StringUtils.isNotEmpty(response.data.end)) {
                    // A server-supplied window overrides the locally computed live label, but only
                    // when start and end differ and the live tab is checked.
                    if (!response.data.end.equals(response.data.start)) {
                        if (liveRadio.isChecked()) {
                            liveRadio.setText(highlightTail(String.format(getString(R.string.rank_des2), DateUtils.formatDate(DateUtils.TIME_FORMAT, response.data.start), DateUtils.formatDate(DateUtils.TIME_FORMAT, response.data.end))));
                        } else if (recentRadio.isChecked()) {

                        }
                    }
                }
            }
        }
        // Runs for every success, reset included, so a finished page load always unblocks further
        // paging.
        loading = false;
        closeProgressDialog();
    }

    @Override
    public void onResponseWithoutJson(BaseResponse baseResponse, String s, String s1) {

    }

    @Override
    public void onFailure(String error, String actionPath, String taskId) {
        // On failure the dialog is closed and, for a scroll load past page 1, pageNum is stepped
        // back. If page 3 fails, pageNum returns to 2 and the next scroll asks for page 3 again.
        showToast(error);
        closeProgressDialog();
        if (loading && pageNum > 1) {
            pageNum--;
        }
        loading = false;
    }
}
