/*
 * Sends a new or edited activity, with its image, through HdDataModel and answers
 * HDPublishOnlineActivity by posting to its handler. Message 2 carries the detail address for the
 * share card's QR code, or null. Message 3 carries an error text. The constructor puts the model
 * in the BasePresenter model field. attachView points the presenter at a screen again. detachView
 * calls release and drops the screen, so answers that arrive later are ignored. Only addSuccess
 * and requestError act; the other CallBack methods do nothing.
 */
package presenter;

import android.os.Message;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.HDPublishOnlineActivity;
import com.raldefen.yinghuo.bean.hd.HDDataBean;
import com.raldefen.yinghuo.bean.hd.HDTeamBean;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.info.AppConstants;
import com.raldefen.yinghuo.models.hd.HdDataModel;
import com.raldefen.yinghuo.utils.StringUtils;

import java.io.File;
import java.util.List;

import base.BasePresenter;

/**
 * 发起/编辑活动：提交后通过页面的 handler 回应（2 成功，3 出错并附文字）
 */
public class HDPublishPresenter extends BasePresenter implements HdDataModel.CallBack {

    private HDPublishOnlineActivity activity;
    private HdDataModel dataModel;

    public HDPublishPresenter(HDPublishOnlineActivity activity) {
        this.activity = activity;
        this.context = activity;
        // The model is built with this presenter as its callback. The same instance is also kept
        // as dataModel so its activity calls need no cast.
        dataModel = new HdDataModel(this);
        model = dataModel;
    }

    public void attachView(HDPublishOnlineActivity activity) {
        this.activity = activity;
        setContext(activity);
    }

    public void detachView() {
        release();
        activity = null;
    }

    /**
     * isUpdate picks updateActivity over addActivity; upload and imageFile are passed on as given.
     */
    public void publishActivity(HDDataBean.ActionUpload upload, File imageFile, boolean isUpdate) {
        if (isUpdate) {
            dataModel.updateActivity(upload, imageFile);
        } else {
            dataModel.addActivity(upload, imageFile);
        }
    }

    /**
     * 成功后把活动详情地址交给分享卡片生成二维码
     */
    @Override
    public void addSuccess(HDDataBean.HDAddResult res) {
        // A null screen means detachView has run, so the answer is dropped.
        if (activity == null)
            return;
        // qrContent stays null when the answer has no data or no activityInfo, and message 2 is
        // still sent.
        String qrContent = null;
        if (res.data != null && res.data.activityInfo != null) {
            // For user 7 and activity 42, this appends /activity/detail/7/42.do to appBaseUrl.
            qrContent = AppConstants.ApiUrls.appBaseUrl + String.format("/activity/detail/%s/%s.do",
                    App.getUserId(), res.data.activityInfo.getId());
        }
        Message msg = activity.handler.obtainMessage(2, qrContent);
        activity.handler.sendMessage(msg);
    }

    @Override
    public void requestError(String msg) {
        if (activity == null)
            return;
        // A null or empty server text is replaced by the generic server-error string, so the
        // screen gets something readable.
        if (StringUtils.isEmpty(msg))
            msg = activity.getString(R.string.error_other_server);
        Message message = activity.handler.obtainMessage(3, msg);
        activity.handler.sendMessage(message);
    }

    @Override
    public void readStructBack(List<HDTeamBean> items) {
    }

    @Override
    public void readRankBack(HDDataBean.HDDetailRes res) {
    }

    @Override
    public void readDetailBack(HDDataBean.HDDetailRes res) {
    }

    @Override
    public void joinSuccess(long id) {
    }

    @Override
    public void deleteSuccess() {
    }

    @Override
    public void readDataBack(List<HDDataBean.HDListItem> items) {
    }
}
