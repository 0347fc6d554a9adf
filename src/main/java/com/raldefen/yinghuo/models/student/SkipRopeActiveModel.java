/*
 * Posts comments and likes on a rope record. Each request carries an Authorization header from
 * App.accessToken. Success and failure go back to one CallBack. onSuccess tells replies apart only
 * by whether the path equals likePath.
 */
package com.raldefen.yinghuo.models.student;

import com.raldefen.yinghuo.bean.BaseResponse;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.models.BaseHttpModel;
import com.raldefen.yinghuo.models.http.BasicNameValuePair;
import com.raldefen.yinghuo.models.http.NameValuePair;
import com.raldefen.yinghuo.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class SkipRopeActiveModel extends BaseHttpModel {
    public String commentPath="/task/rope/ropeRecord/comment";
    public String likePath="/task/rope/ropeRecord/like";
    private CallBack callBack;

    public SkipRopeActiveModel(CallBack callBack) {
        super(1);
        this.callBack = callBack;
    }

    @Override
    public void onRequestFailed(String errorMessage, String path, String method) {
        // Comment and like failures reach the caller the same way.
        if (callBack!=null){
            callBack.requestError(errorMessage);
        }
    }

    @Override
    public void onEmptyResponse(BaseResponse baseResponse, String path, String method) {

    }

    @Override
    public void onSuccess(String json, String path, String method) {
        BaseResponse baseResponse=JsonUtils.fromJson(json,BaseResponse.class);
        // Any reply whose path is not likePath is treated as a comment success.
        if (likePath.equals(path)){
            callBack.likeSuccess();
        }else {
            callBack.commentSuccess();
        }
    }

    public interface CallBack {
        void commentSuccess();
        void likeSuccess();
        void requestError(String msg);
    }

    public void submitComment(long recordId,String msg) {
        List<NameValuePair> extraHeads=new ArrayList<>();
        extraHeads.add(new BasicNameValuePair("Authorization", App.accessToken));
        List<NameValuePair> baseParam=new ArrayList<>();
        // The record id is sent as its decimal text, so 105 goes as "105".
        baseParam.add(new BasicNameValuePair("recordId",String.valueOf(recordId)));
        baseParam.add(new BasicNameValuePair("comment",msg));
        // The reply comes back to onSuccess under commentPath and ends in commentSuccess.
        httpService.startRequestHttpThread(commentPath,baseParam,extraHeads,false);
    }

    public void submitLike(long recordId,boolean isLike) {
        List<NameValuePair> extraHeads=new ArrayList<>();
        extraHeads.add(new BasicNameValuePair("Authorization", App.accessToken));
        List<NameValuePair> baseParam=new ArrayList<>();
        baseParam.add(new BasicNameValuePair("recordId",String.valueOf(recordId)));
        // The like flag is sent as "1" to like and "0" to unlike.
        baseParam.add(new BasicNameValuePair("like",isLike?"1":"0"));
        httpService.startRequestHttpThread(likePath,baseParam,extraHeads,false);
    }
}
