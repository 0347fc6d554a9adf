package app.presenter;

import android.app.Activity;
import android.content.Intent;

import base.BasePresenter;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.FeedbackActivity;
import com.raldefen.yinghuo.activity.common.MessageListActivity;
import com.raldefen.yinghuo.bean.common.FeedbackBean;
import com.raldefen.yinghuo.models.common.FeedbackModel;

import java.io.File;

public class FeedbackPresenter extends BasePresenter implements FeedbackModel.CallBack {

    private FeedbackModel feedbackModel;
    // 页面
    private FeedbackActivity activity;

    public FeedbackPresenter(FeedbackActivity activity) {
        this.activity = activity;
        feedbackModel = new FeedbackModel(this);
        context = activity;
    }

    /**
     * 提交反馈
     */
    public void submitFeedback(String content, String contacts, File file1, File file2, File file3,
                               int subType, int bizType, String bizId) {
        feedbackModel.submitFeedback(content, contacts, file1, file2, file3, subType, bizType, bizId);
    }

    @Override
    public void readBack(FeedbackBean.FeedbackRes data) {

    }

    @Override
    public void addSuccess() {
        activity.closeProgressDialog();
        activity.showToast(context.getString(R.string.send_success));
        activity.startActivity(new Intent(activity, MessageListActivity.class));
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void requestError() {
        activity.closeProgressDialog();
        activity.showToast(R.string.error_other_server);
    }
}
