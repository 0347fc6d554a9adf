/*
 * Wraps two calls on the shared "/user/feedback/onApp" path for a CallBack supplied by the caller:
 * a paged GET that lists feedback, and a multipart submission that can carry up to three pictures.
 * Both requests are started through the inherited httpService. Their replies come back through
 * onSuccess, which tells them apart by path and method, while every failure is reported as
 * requestError.
 */
package com.raldefen.yinghuo.models.common;

import android.os.Build;

import com.raldefen.yinghuo.bean.BaseResponse;
import com.raldefen.yinghuo.bean.common.FeedbackBean;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.models.BaseHttpModel;
import com.raldefen.yinghuo.models.http.BasicNameValuePair;
import com.raldefen.yinghuo.models.http.NameValuePair;
import com.raldefen.yinghuo.utils.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackModel extends BaseHttpModel {

    /**
     * Receives every result. It is set once in the constructor and is not null-checked before use.
     */
    private CallBack callBack;
    public FeedbackModel(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onSuccess(String response, String path, String method) {
        // A non-GET reply on the feedback path is the submission, so it only signals addSuccess
        // and parses nothing. Every other success, including the listing GET, is parsed as a
        // FeedbackRes and passed on whatever fromJson returns.
        if ("/user/feedback/onApp".equals(path) && !"GET".equalsIgnoreCase(method)) {
            //新增反馈的回调
            callBack.addSuccess();
        } else {
            FeedbackBean.FeedbackRes res = JsonUtils.fromJson(response, FeedbackBean.FeedbackRes.class);
            callBack.readBack(res);
        }
    }

    @Override
    public void onRequestFailed(String errorMessage, String path, String method) {
        callBack.requestError();
    }

    /**
     * Empty responses are ignored, so no callback fires for them.
     */
    @Override
    public void onEmptyResponse(BaseResponse response, String futureId, String path) {

    }

    /**
     * 获取反馈列表
     * @param pageIndex 页码序号,从0开始
     */
    public void getFeedbackList(int pageIndex) {
        // The listing sends the access token as a header, while the user id goes in the query
        // parameters.
        List<NameValuePair> requestHeaders = new ArrayList<>();
        requestHeaders.add(new BasicNameValuePair("accessToken", App.accessToken));

        List<NameValuePair> requestUrlParams = new ArrayList<>();
        requestUrlParams.add(new BasicNameValuePair("userId", App.getUserId()));
        requestUrlParams.add(new BasicNameValuePair("pageSize", "20"));
        // Paging is offset-based with a fixed page size of 20: pageIndex 0 gives pageStart 0, and
        // pageIndex 2 gives pageStart 40.
        requestUrlParams.add(new BasicNameValuePair("pageStart", "" + pageIndex * 20));
        httpService.startRequestHttpGetThread("/user/feedback/onApp", requestUrlParams, requestHeaders, false);
    }

    /**
     * 提交反馈信息
     */
    public void submitFeedback(String content, String title, File file1, File file2, File file3, int feedType, int relativeTypeId, String deviceSysVer) {
        // This list stays empty, so the submission carries no accessToken header, unlike the
        // listing.
        List<NameValuePair> requestHeaders = new ArrayList<>();
        List<NameValuePair> requestUrlParams = new ArrayList<>();
        requestUrlParams.add(new BasicNameValuePair("userId", App.getUserId()));
        requestUrlParams.add(new BasicNameValuePair("feedback.userId", App.getUserId()));
        requestUrlParams.add(new BasicNameValuePair("feedback.feedbakTitle", ""));
        requestUrlParams.add(new BasicNameValuePair("feedback.content", content));
        requestUrlParams.add(new BasicNameValuePair("feedback.deviceType", Build.MODEL));
        requestUrlParams.add(new BasicNameValuePair("feedback.deviceSysVer", Build.VERSION.RELEASE));
        requestUrlParams.add(new BasicNameValuePair("feedback.contact", title));
        requestUrlParams.add(new BasicNameValuePair("feedback.platform", "1"));
        requestUrlParams.add(new BasicNameValuePair("feedback.version", deviceSysVer));
        requestUrlParams.add(new BasicNameValuePair("feedback.feedType", String.valueOf(feedType)));
        // The related type id is sent only when it is positive, so 0 or a negative value leaves
        // info.typeId out of the form.
        if (relativeTypeId > 0) {
            requestUrlParams.add(new BasicNameValuePair("info.typeId", String.valueOf(relativeTypeId)));
        }

        //上传参数
        Map<String, File> files = new HashMap<>();
        // Each picture is added only when its file is non-null, so the keys can have gaps: passing
        // only file1 and file3 sends picFile1 and picFile3.
        if (file1 != null) {
            files.put("picFile1", file1);
        }
        if (file2 != null) {
            files.put("picFile2", file2);
        }
        if (file3 != null) {
            files.put("picFile3", file3);
        }
        // Sends the form fields together with the picture map, which is empty when no files were
        // given.
        httpService.startRequestHttpThread("/user/feedback/onApp",
                requestUrlParams, requestHeaders, files, false);
    }

    public interface CallBack {

        /**
         * 读取数据回调
         *
         * @param res
         */
        void readBack(FeedbackBean.FeedbackRes res);

        /**
         * add需要回应给调用者
         */
        void addSuccess();

        /**
         * 程序出错
         */
        void requestError();
    }
}
