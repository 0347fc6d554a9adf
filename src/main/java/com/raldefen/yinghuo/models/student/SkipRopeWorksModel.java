package com.raldefen.yinghuo.models.student;

import com.raldefen.yinghuo.bean.BaseResponse;
import com.raldefen.yinghuo.bean.common.SkipDataBean;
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

/**
 * Data model for student works
 */

public class SkipRopeWorksModel extends BaseHttpModel {
    public String studentTaskUrl = "/student/class/task";
    public String teacherTaskUrl = "/clazz/task/byTeacher";
    public String ropeTaskUrl = "/clazz/task/rope";
    public String actionInfoUrl = "/action/info/byUser";
    public String teacherTaskFormat = "/clazz/task/byTeacher/%s";
    public String scheduleRecordUrl = "/task/rope/schedule/record";
    public String ropeType4Url = "/task/rope/type4";

    private CallBack callBack;

    private String lastDeletePath;

    @Override
    public void onEmptyResponse(BaseResponse res, String method, String res_text) {

    }

    public interface CallBack {
        void addFail(String msg);
        void requestError(String msg);

        void readRes(StudentClassRes res);
        void addSuccess(StudentClassRes res);

        void deleteSuccess();

        void readTaskRes(StudentClassRes.TasksRes res);

        void completeTaskSuccess(StudentClassRes.TaskCompleteRes res);

        void readRecords(StudentClassRes.TaskRecordBean bean);
    }

    public SkipRopeWorksModel(SkipRopeWorksModel.CallBack callBack) {
        super(1);
        this.callBack = callBack;
    }

    @Override
    public void onRequestFailed(String errorMessage, String path, String method) {
        if (callBack != null)
            callBack.requestError(errorMessage);
    }

    @Override
    public void onSuccess(String str_resp, String method, String res_text) {
        if (ropeTaskUrl.equals(method)) {
            StudentClassRes.TasksRes res = JsonUtils.fromJson(str_resp, StudentClassRes.TasksRes.class);
            callBack.readTaskRes(res);
        } else if (teacherTaskUrl.equals(method)) {
            StudentClassRes res = JsonUtils.fromJson(str_resp, StudentClassRes.class);
            callBack.addSuccess(res);
        } else if (actionInfoUrl.equals(method)) {
            StudentClassRes.TaskCompleteRes res = JsonUtils.fromJson(str_resp, StudentClassRes.TaskCompleteRes.class);
            callBack.completeTaskSuccess(res);
        } else if (teacherTaskFormat.equals(method)) {
            StudentClassRes res = JsonUtils.fromJson(str_resp, StudentClassRes.class);
            callBack.readRes(res);
        } else if (scheduleRecordUrl.equals(method)) {
            StudentClassRes.TaskRecordBean bean = JsonUtils.fromJson(str_resp, StudentClassRes.TaskRecordBean.class);
            callBack.readRecords(bean);
        } else if (StringUtils.isNotEmpty(lastDeletePath) && lastDeletePath.equals(method)) {
            callBack.deleteSuccess();
        } else if ("/record/run/".equals(method)) {
            SkipDataBean.PaoBuReturnItem paoItem = JsonUtils.fromJson(str_resp, SkipDataBean.PaoBuReturnItem.class);
            if (paoItem != null)
                callBack.addSuccess(null);
        }
    }

    public void saveTaskData(List<StudentClassTask> taskList, List<Object> classIds) {
        List<NameValuePair> nameValuePairList = new ArrayList<>();

        StudentClassTask.TaskData taskData = new StudentClassTask.TaskData();
        taskData.tasks = taskList;
        taskData.classIds = classIds;

        httpService.startRequestHttpThread(teacherTaskUrl, taskData, nameValuePairList, false);
    }

    private SkipDataBean skipData;

    public void setSkipData(SkipDataBean skipData) {
        this.skipData = skipData;
    }

    public void updateTaskProceed(StudentClassTask.TaskProceedRecord proceedRecord) {
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
        nameValuePairList.add(new BasicNameValuePair("Authorization", App.accessToken));

        httpService.startRequestHttpThread(actionInfoUrl, proceedRecord, nameValuePairList, false);
    }

    public void deleteTask(long taskId, long classTeacherId) {
        List<NameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("Authorization", App.accessToken));

        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("memberId", classTeacherId + ""));

        lastDeletePath = String.format(teacherTaskFormat, taskId);
        httpService.startDeleteRequestHttpThread(lastDeletePath
                , pairs, nameValuePairList, false);
    }

    /**
     * classId 不大于0时不作为查询条件
     */
    public void queryTaskRecords(String queryType, String queryDate, int role, long classId,
                                 String memberId) {
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
        nameValuePairList.add(new BasicNameValuePair("Authorization", App.accessToken));

        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("dateType", queryType));
        pairs.add(new BasicNameValuePair("queryDate", queryDate.substring(0, 10)));
        pairs.add(new BasicNameValuePair("role", role + ""));
        if (classId > 0)
            pairs.add(new BasicNameValuePair("classId", classId + ""));
        if (StringUtils.isNotEmpty(memberId))
            pairs.add(new BasicNameValuePair("memberId", memberId));
        pairs.add(new BasicNameValuePair("pageStart", "0"));
        pairs.add(new BasicNameValuePair("pageSize", String.valueOf(20)));

        httpService.startRequestHttpGetThread(ropeTaskUrl, pairs, nameValuePairList, false);
    }

    public void queryScheduleRecords(long classId, long scheduleId) {
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
        nameValuePairList.add(new BasicNameValuePair("Authorization", App.accessToken));

        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("scheduleId", scheduleId + ""));
        pairs.add(new BasicNameValuePair("classId", classId + ""));

        httpService.startRequestHttpGetThread(scheduleRecordUrl, pairs, nameValuePairList, false);
    }

    public void fetchRopeType4() {
        List<NameValuePair> nameValuePairList = new ArrayList<>();

        httpService.startRequestHttpGetThread(ropeType4Url,
                nameValuePairList, null, false);
    }
}
