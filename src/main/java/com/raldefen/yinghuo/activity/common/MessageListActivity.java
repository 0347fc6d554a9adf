/*
 * Shows the signed-in user's feedback messages as a paged list and lets them open the feedback
 * form. Pages of 20 are fetched through the inherited HTTP service. The shared page counter and
 * reachedEnd flag decide what each request asks for. onSuccess appends or replaces rows and
 * onFailure rolls the counter back. A scroll listener asks for the next page when the list settles
 * near its bottom, and a successful return from the form restarts at page 1.
 */
package com.raldefen.yinghuo.activity.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.adapter.FeedbackAdapter;
import com.raldefen.yinghuo.bean.BaseResponse;
import com.raldefen.yinghuo.bean.common.FeedbackBean;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.models.http.BasicNameValuePair;
import com.raldefen.yinghuo.models.http.NameValuePair;
import com.raldefen.yinghuo.utils.JsonUtils;
import com.raldefen.yinghuo.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;
import com.raldefen.yinghuo.utils.FormatUtils;

public class MessageListActivity extends NetWorkActivity implements View.OnClickListener {
    private ListView listView;
    private Context context;
    /**
     * One-based page number sent as pageNum. Scrolling advances it, a submitted feedback resets it
     * to 1, and a failure decrements it so the same page is retried.
     */
    private int page = 1;
    /**
     * nearBottom is recomputed on every scroll event. reachedEnd is set once a page comes back
     * shorter than 20 and blocks further loads until it is reset.
     */
    private boolean nearBottom, reachedEnd;
    private FeedbackAdapter adapter;
    /**
     * Backing list shared with the adapter, so it is changed in place and the adapter is then
     * notified.
     */
    public List<FeedbackBean> feedbacks;

    @Override
    public int getLayoutId() {
        return R.layout.activity_the_message_list;
    }

    @Override
    public void initData() {
        // Type 1 selects a freshly created service from HttpServiceFactory rather than the shared
        // provider (see initHttpService).
        initHttpService(App.getAppContext(), 1);
        loadFeedbacks();
        feedbacks = new ArrayList<>();
        adapter = new FeedbackAdapter(this, feedbacks);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && nearBottom && !reachedEnd) {
                    page++;
                    loadFeedbacks();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last visible row is the last or second-to-last item and the list
                // has scrolled off its top. For example, 20 items with first visible 12 and 7
                // visible gives 19 >= 19.
                nearBottom = (firstVisibleItem > 0 && totalItemCount > 0 &&
                        firstVisibleItem + visibleItemCount >= totalItemCount - 1);
            }
        });
    }

    @Override
    public void initViews() {
        registerHeadComponent(getString(R.string.feedback_msg), 0,
                getString(R.string.back), 0, null, "", 0, null);
        context = this;
        findViewById(R.id.btn_feedback).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.list_msg_list);
        initEmptyView();
    }

    private void initEmptyView() {
        listView.setEmptyView(getEmptyView(listView, R.layout.layout_empty));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one used when opening FeedbackActivity in onClick.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            page = 1;
            reachedEnd = false;
            loadFeedbacks();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_feedback:
                startActivityForResult(new Intent(this, FeedbackActivity.class), 1);
                break;
            default:
                break;
        }
    }

    /**
     * 获取意见反馈列表
     */
    private void loadFeedbacks() {
        // The request asks for 20 items of the current page for the current user. The reply
        // arrives asynchronously in onSuccess or onFailure.
        if (reachedEnd) {
            return;
        }
        showProgressDialog();
        ArrayList<NameValuePair> fileList = new ArrayList<>();
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("userId", App.getUserId()));
        nameValuePairs.add(new BasicNameValuePair("pageSize", "20"));
        nameValuePairs.add(new BasicNameValuePair("pageNum", String.valueOf(page)));
        nameValuePairs.add(new BasicNameValuePair("reasonable", String.valueOf(false)));
        httpService.startRequestHttpGetThread("/user/feedback/onApp", nameValuePairs, fileList, false);
    }

    @Override
    public void onSuccess(String json, String url, String method) {
        closeProgressDialog();
        FeedbackBean.FeedbackRes feedbackRes = FormatUtils.fromJson2(json, FeedbackBean.FeedbackRes.class);
        if (feedbackRes == null) {
            showToast(getResources().getString(R.string.error_server_no_result));
            return;
        }
        // Page 1 replaces the list, so a reload after submitting feedback does not duplicate rows.
        if (page == 1) {
            feedbacks.clear();
        }
        if (feedbackRes.data != null && feedbackRes.data.size() > 0) {
            // Stores the id of the last item of this page under cache_data/feedbacki through
            // SpUtils.
            SpUtils.putValue(context, "cache_data", "feedbacki",
                    feedbackRes.data.get(feedbackRes.data.size() - 1).getId());
            feedbacks.addAll(feedbackRes.data);
            adapter.notifyDataSetChanged();
            // A short page means the server has no more. For example, 13 items on page 3 stops
            // paging, while exactly 20 allows one more request.
            if (feedbackRes.data.size() < 20) {
                reachedEnd = true;
            }
        }
    }

    @Override
    public void onResponseWithoutJson(BaseResponse baseResponse, String url, String method) {

    }

    @Override
    public void onFailure(String json, String url, String method) {
        closeProgressDialog();
        // Undoes the increment from the scroll listener so the next scroll retries the failed
        // page. Page 1 is never taken below 1.
        if (page > 1) {
            page--;
        }
        showToast(getResources().getString(R.string.error_other_server));
    }
}
