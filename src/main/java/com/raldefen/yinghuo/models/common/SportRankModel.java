/*
 * Requests one page of the action-record ranking and delivers its items to a CallBack.
 * getSportRank sends a GET to orderUrl with its filters as query parameters. onSuccess parses the
 * reply as a SportRankRes and reports a null result or null data as requestError, so the caller
 * receives either the items or an error.
 */
package com.raldefen.yinghuo.models.common;

import com.raldefen.yinghuo.bean.BaseResponse;
import com.raldefen.yinghuo.bean.hd.HDDataBean;
import com.raldefen.yinghuo.models.BaseHttpModel;
import com.raldefen.yinghuo.models.http.BasicNameValuePair;
import com.raldefen.yinghuo.models.http.NameValuePair;
import com.raldefen.yinghuo.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class SportRankModel extends BaseHttpModel {
    private CallBack callBack;

    private String orderUrl = "/action/record/order";

    public SportRankModel(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onRequestFailed(String errorMessage, String path, String method) {
        callBack.requestError();
    }

    @Override
    public void onSuccess(String s, String s1, String s2) {
        // Only the body in s is used; the path and method arguments are ignored, so every success
        // is treated as a ranking reply.
        HDDataBean.SportRankRes res = JsonUtils.fromJson(s, HDDataBean.SportRankRes.class);
        if (res == null || res.data == null) {
            callBack.requestError();
            return;
        }
        callBack.readBack(res.data);
    }

    @Override
    public void onEmptyResponse(final BaseResponse response, String seq, String tag) {

    }

    /**
     * dataType is sent as timeType and dayOrMonth as scope. pageIndex is passed through unchanged
     * as pageNum with a fixed page size of 20, so it is not converted to an offset the way
     * FeedbackModel does.
     */
    public void getSportRank(String dataType, String dayOrMonth, int sportId, int pageIndex) {
        List<NameValuePair> headers = new ArrayList<>();
        List<NameValuePair> urlParams = new ArrayList<>();
        urlParams.add(new BasicNameValuePair("timeType", String.valueOf(dataType)));
        urlParams.add(new BasicNameValuePair("scope", String.valueOf(dayOrMonth)));
        urlParams.add(new BasicNameValuePair("actionType", String.valueOf(sportId)));
        urlParams.add(new BasicNameValuePair("pageNum", String.valueOf(pageIndex)));
        urlParams.add(new BasicNameValuePair("pageSize", String.valueOf(20)));
        urlParams.add(new BasicNameValuePair("reasonable", String.valueOf(false)));
        httpService.startRequestHttpGetThread(orderUrl, urlParams, headers, false);
    }

    public interface CallBack {

        void readBack(List<HDDataBean.HdRankItem> items);

        void requestError();
    }
}
