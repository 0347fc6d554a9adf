/*
 * Uploads task progress, lists a user's sport records page by page, fetches one record's detail
 * and deletes a record. Replies are routed to one CallBack in onSuccess, by path and HTTP method
 * together. currentPath is state shared across calls. fetchDetail and deleteRecord set it before
 * sending, so onSuccess can tell which detail or delete reply came back, and each new call
 * overwrites it. A failed detail GET is reported as a null detail, not as an error.
 */
package com.raldefen.yinghuo.models.student;

import com.raldefen.yinghuo.bean.BaseResponse;
import com.raldefen.yinghuo.bean.common.SportCommonBean;
import com.raldefen.yinghuo.bean.student.StudentClassRes;
import com.raldefen.yinghuo.bean.student.StudentClassTask;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.models.BaseHttpModel;
import com.raldefen.yinghuo.models.http.BasicNameValuePair;
import com.raldefen.yinghuo.models.http.NameValuePair;
import com.raldefen.yinghuo.utils.JsonUtils;
import com.raldefen.yinghuo.utils.SpUtils;
import com.raldefen.yinghuo.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceSportRecordModel extends BaseHttpModel {
    /**
     * %s is filled with the record id when actionType is 224.
     */
    private String deviceDetailPath="/family/action/mgq/%s";
    private String currentPath;
    public String userRecordPath="/action/info/byUser";
    private CallBack callBack;

    public DeviceSportRecordModel(CallBack callBack) {
        super(1);
        this.callBack = callBack;
    }

    @Override
    public void onRequestFailed(String errorMessage, String path, String method) {
        // A failed GET on a device detail path, or on a per-record path such as
        // "/action/info/byUser/42", calls readDetailSuccess(null). That gives the caller an empty
        // detail. Any other failure goes to requestError.
        if ("get".equalsIgnoreCase(method)&&(path.contains("/mgq/")||path.startsWith("/action/info/byUser/"))) {
            callBack.readDetailSuccess(null);
        }else {
            if (callBack!=null){
                callBack.requestError(errorMessage);
            }
        }
    }

    @Override
    public void onEmptyResponse(BaseResponse baseResponse, String path, String method) {

    }

    @Override
    public void onSuccess(String json, String path, String method) {

        // The bare path serves two requests. POST is the upload from uploadProceed; GET is the
        // list from fetchDeviceRecords.
        if ("/action/info/byUser".equals(path)){
            if ("post".equalsIgnoreCase(method)){
                StudentClassRes.TaskCompleteRes res=JsonUtils.fromJson(json,StudentClassRes.TaskCompleteRes.class);
                callBack.uploadSuccess(res);
            }else {
                SportCommonBean.BrushRecordRes res=JsonUtils.fromJson(json, SportCommonBean.BrushRecordRes.class);
                if (res.rows!=null&&res.rows.size()>0){
                    for (SportCommonBean bean:res.rows) {
                        // Copies the generic fields onto the rope fields: otherValue3 becomes
                        // jumpType, otherValue4 timeSec, otherValue1 stumbleNum, otherValue2
                        // maxContinuous, and startTime recordTime. Each row also gets uploadStatus
                        // 1 and a mainKey made from num.
                        bean.uploadStatus=1;
                        bean.jumpType=bean.otherValue3;
                        bean.timeSec=bean.otherValue4;
                        bean.mainKey=String.valueOf(bean.num);
                        bean.stumbleNum=bean.otherValue1;
                        bean.maxContinuous=bean.otherValue2;
                        bean.recordTime=bean.startTime;
                    }
                }
                // rows is passed on as parsed, so it may be null or empty.
                callBack.readUserRes(res.rows);
            }
        }else if ("/family/action".equals(path)){
            SportCommonBean.BrushRecordRes brushRes=JsonUtils.fromJson(json, SportCommonBean.BrushRecordRes.class);
            if (brushRes.rows!=null&&brushRes.rows.size()>0){
                for (SportCommonBean bean:brushRes.rows) {
                    bean.uploadStatus=1;
                    // Family rows get only uploadStatus and mainKey; no rope fields are copied.
                    bean.mainKey=String.valueOf(bean.num);
                }
            }
            callBack.read(brushRes.rows);
        }else if (StringUtils.isNotEmpty(currentPath)&&currentPath.equals(path)){
            if ("get".equalsIgnoreCase(method)){
                SportCommonBean.RecordDetailRes detailRes=JsonUtils.fromJson(json, SportCommonBean.RecordDetailRes.class);
                callBack.readDetailSuccess(detailRes);
            }else {
                callBack.deleteSuccess();
            }
        }else {
            // Any other path gets the same GET-or-delete handling as the currentPath branch.
            if ("get".equalsIgnoreCase(method)){
                SportCommonBean.RecordDetailRes detailRes=JsonUtils.fromJson(json, SportCommonBean.RecordDetailRes.class);
                callBack.readDetailSuccess(detailRes);
            }else {
                callBack.deleteSuccess();
            }
        }
    }



    public void uploadProceed(StudentClassTask.TaskProceedRecord bean) {
        List<NameValuePair> extraHeads=new ArrayList<>();
        extraHeads.add(new BasicNameValuePair("Authorization", App.accessToken));
        httpService.startRequestHttpThread(userRecordPath,bean,extraHeads,false);
    }

    public void deleteRecord(String id,boolean isFamily) {
        if (isFamily){
            // Family records are deleted under a different path. The id is inserted as text, so
            // "7" gives "/family/member/sportrecord/7".
            currentPath=String.format("/family/member/sportrecord/%s",id);
        }else {
            currentPath="/action/info/byUser/"+id;
        }
        // Sent without headers, and the reply falls to the delete branch of onSuccess.
        httpService.startDeleteRequestHttpThread(currentPath,null,null,false);
    }

    public void fetchDetail(SportCommonBean commonBean) {
        List<NameValuePair> extraHeads=new ArrayList<>();
        // This token comes from stored preferences, not App.accessToken. An empty string is sent
        // when none is stored.
        extraHeads.add(new BasicNameValuePair("Authorization", (String) SpUtils.getValue(App.getAppContext(),"login","accessToken","")));
        List<NameValuePair> baseParam=new ArrayList<>();
        baseParam.add(new BasicNameValuePair("userId",App.getUserId()));
        // action type 224 records are read from the device detail path
        if (commonBean.actionType==224){
            currentPath=String.format(deviceDetailPath,commonBean.getId());
        }else {
            // The failure of this GET is turned into readDetailSuccess(null) by onRequestFailed.
            currentPath=String.format("/action/info/byUser/%s",commonBean.getId());
        }
        httpService.startRequestHttpGetThread(currentPath,baseParam, extraHeads,false);
    }

    public void fetchDeviceRecords(String deviceToken, int currentPage, String actionType) {
        List<NameValuePair> baseParam=new ArrayList<>();
        baseParam.add(new BasicNameValuePair("userId", App.getUserId()));
        // currentPage counts from zero and the server counts from one: currentPage 0 sends pageNum
        // 1.
        baseParam.add(new BasicNameValuePair("pageNum",String.valueOf(currentPage+1)));
        baseParam.add(new BasicNameValuePair("pageSize",String.valueOf(20)));
        // The actionType argument is what goes out as deviceCode.
        baseParam.add(new BasicNameValuePair("deviceCode",actionType));
        baseParam.add(new BasicNameValuePair("orderByColumn","id"));
        // Newest records come first, by id descending.
        baseParam.add(new BasicNameValuePair("isAsc","desc"));
        baseParam.add(new BasicNameValuePair("reasonable", String.valueOf(false)));
        // No extra headers are sent. The reply takes the GET branch for this path and reaches
        // readUserRes.
        httpService.startRequestHttpGetThread("/action/info/byUser",baseParam, null,false);
    }


    public interface CallBack {
        void requestError(String msg);
        void readUserRes(List<SportCommonBean> rows);
        void readDetailSuccess(SportCommonBean.RecordDetailRes detailRes);
        void uploadSuccess(StudentClassRes.TaskCompleteRes res);
        void deleteSuccess();
        void read(List<SportCommonBean> rows);
    }
}
