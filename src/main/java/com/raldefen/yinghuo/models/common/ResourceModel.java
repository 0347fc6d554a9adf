/*
 * Fetches the music resources for a given resFun and hands the parsed list to a CallBack.
 * getMusicResources starts a GET against the API base URL joined with "/system/resources", and
 * onSuccess parses every reply as a MusicRes.
 */
package com.raldefen.yinghuo.models.common;

import com.raldefen.yinghuo.bean.BaseResponse;
import com.raldefen.yinghuo.bean.common.MusicBean;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.info.AppConstants;
import com.raldefen.yinghuo.models.BaseHttpModel;
import com.raldefen.yinghuo.models.http.BasicNameValuePair;
import com.raldefen.yinghuo.models.http.NameValuePair;
import com.raldefen.yinghuo.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class ResourceModel extends BaseHttpModel {

    private CallBack callBack;
    public ResourceModel(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onSuccess(String response, String path, String method) {

        MusicBean.MusicRes res = JsonUtils.fromJson(response, MusicBean.MusicRes.class);

        // readBack fires only for a non-null result with at least one resource. An empty list or
        // an unparsable reply produces no callback at all, not even requestError.
        if (res!= null && res.resources.size() > 0) {
            //音乐资源的回调
            callBack.readBack(res.resources);
        }

    }

    @Override
    public void onRequestFailed(String errorMessage, String path, String method) {
        callBack.requestError();
    }

    @Override
    public void onEmptyResponse(BaseResponse response, String futureId, String path) {

    }

    /**
     * 获取音乐资源列表
     */
    public void getMusicResources(String resFun) {
        List<NameValuePair> requestHeaders = new ArrayList<>();
        // Here the token travels in an Authorization header, whereas FeedbackModel sends it as
        // accessToken.
        requestHeaders.add(new BasicNameValuePair("Authorization", App.accessToken));

        List<NameValuePair> requestUrlParams = new ArrayList<>();
        requestUrlParams.add(new BasicNameValuePair("userId", App.getUserId()));
        requestUrlParams.add(new BasicNameValuePair("resFun", resFun));
        requestUrlParams.add(new BasicNameValuePair("resType", "MUSIC"));

        // Unlike the relative paths used in the other models, this path is prefixed with the base
        // URL, and the last argument is true.
        httpService.startRequestHttpGetThread(AppConstants.ApiUrls.apiBaseUrl + "/system/resources",
                requestUrlParams, requestHeaders, true);
    }


    public interface CallBack {

        /**
         * 读取音频数据回调
         *
         * @param musics
         */
        void readBack(List<MusicBean> musics);

        /**
         * 程序出错
         */
        void requestError();
    }
}
