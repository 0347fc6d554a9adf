/*
 * Sends a student's task-progress records and queries rope-task records. Each request carries an
 * Authorization header taken from App.accessToken. Replies come back through onSuccess, which
 * picks a CallBack method by comparing the request path against known paths. Every failure goes to
 * requestError, whatever the path or method.
 */
package com.raldefen.yinghuo.models.student;

import com.raldefen.yinghuo.bean.BaseResponse;
import com.raldefen.yinghuo.bean.common.SkipDataBean;
import com.raldefen.yinghuo.bean.common.SportCommonBean;
import com.raldefen.yinghuo.bean.student.StudentClassRes;
import com.raldefen.yinghuo.bean.student.StudentClassTask;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.models.BaseHttpModel;
import com.raldefen.yinghuo.models.http.BasicNameValuePair;
import com.raldefen.yinghuo.models.http.NameValuePair;
import com.raldefen.yinghuo.utils.JsonUtils;
import com.raldefen.yinghuo.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CommonRecordModel extends BaseHttpModel {
    public static String RECORD_PATH="/action/info/byUser";
    public String taskPath="/student/class/task";
    public String ropePath="/student/class/task/rope";
    private SkipDataBean skipData;
    private CallBack callBack;

    public CommonRecordModel(CallBack callBack) {
        super(1);
        this.callBack = callBack;
    }

    @Override
    public void onRequestFailed(String errorMessage, String path, String method) {
        // Failures are not told apart by path, so a caller cannot tell which request failed.
        if (callBack!=null){
            callBack.requestError(errorMessage);
        }
    }

    @Override
    public void onEmptyResponse(BaseResponse baseResponse, String path, String method) {

    }

    public void handleSportBean(SportCommonBean sportBean){

    }

    @Override
    public void onSuccess(String json, String path, String method) {

        // Dispatch looks only at the path and ignores the HTTP method. A reply whose path matches
        // none of the branches is dropped without any callback.
        if ("/family/action".equals(path)){
            SportCommonBean.SportRes detailRes=JsonUtils.fromJson(json,SportCommonBean.SportRes.class);
            callBack.addCommonSportSuccess(detailRes);
        } else  if (RECORD_PATH.equals(path)){
            StudentClassRes.TaskCompleteRes res=JsonUtils.fromJson(json,StudentClassRes.TaskCompleteRes.class);
            // Replies to submitTaskProceed arrive here, because it posts to RECORD_PATH.
            callBack.addSuccess(res);
        } else if (ropePath.equals(path)){
            StudentClassRes.TasksRes res=JsonUtils.fromJson(json,StudentClassRes.TasksRes.class);
            // Only the data field of the parsed task list is passed on, not the wrapper.
            callBack.readRes(res.data);
        }
    }

    public void submitTaskProceed(StudentClassTask.TaskProceedRecord bean) {
        List<NameValuePair> extraHeads=new ArrayList<>();
        // The token is read when the call is made, so a token refreshed later is used by later
        // calls.
        extraHeads.add(new BasicNameValuePair("Authorization", App.accessToken));
        httpService.startRequestHttpThread(RECORD_PATH,bean,extraHeads,false);
    }

    public void queryRecords(String monthQuery, String queryDate, int role,long classId,String memberId) {
        List<NameValuePair> extraHeads=new ArrayList<>();
        extraHeads.add(new BasicNameValuePair("Authorization", App.accessToken));
        List<NameValuePair> baseParam=new ArrayList<>();
        baseParam.add(new BasicNameValuePair("dateType",monthQuery));
        baseParam.add(new BasicNameValuePair("queryDate",queryDate));
        baseParam.add(new BasicNameValuePair("role",String.valueOf(role)));
        // The filters are optional. A classId of 0 or less is left out, and so is an empty
        // memberId.
        if (classId>0){
            baseParam.add(new BasicNameValuePair("classId",String.valueOf(classId)));
        }
        if (StringUtils.isNotEmpty(memberId)){
            baseParam.add(new BasicNameValuePair("memberId",memberId));
        }
        // Always asks for the first page (pageStart 0) of 20 items; the caller cannot page
        // further.
        baseParam.add(new BasicNameValuePair("pageStart",String.valueOf(0)));
        baseParam.add(new BasicNameValuePair("pageSize",String.valueOf(20)));
        // The reply comes back to onSuccess under ropePath and goes to readRes.
        httpService.startRequestHttpGetThread(ropePath,baseParam,extraHeads,false);
    }


    public interface CallBack {
        void requestError(String msg);
        void readRes(StudentClassRes detailRes);
        void addCommonSportSuccess(SportCommonBean.SportRes detailRes);
        void addSuccess(StudentClassRes.TaskCompleteRes res);
    }
}
