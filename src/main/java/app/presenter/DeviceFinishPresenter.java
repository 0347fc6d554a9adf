package app.presenter;

import android.app.Activity;
import android.content.ContentValues;

import base.BasePresenter;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.CommonDeviceFinishActivity;
import com.raldefen.yinghuo.bean.common.SportCommonBean;
import com.raldefen.yinghuo.bean.student.StudentClassRes;
import com.raldefen.yinghuo.bean.student.StudentClassTask;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.info.AppSession;
import com.raldefen.yinghuo.models.student.DeviceSportRecordModel;
import com.raldefen.yinghuo.presenter.student.SkipRopeQuizPresenter;
import com.raldefen.yinghuo.utils.JsonUtils;
import com.raldefen.yinghuo.utils.StringUtils;

import app.dao.DataObjectDao;

import java.util.List;
import com.raldefen.yinghuo.utils.FormatUtils;

public class DeviceFinishPresenter extends BasePresenter implements DeviceSportRecordModel.CallBack {

    private DeviceSportRecordModel recordModel;
    // 页面
    private CommonDeviceFinishActivity activity;
    private String recordId;
    private String lastStartTime;

    public DeviceFinishPresenter(CommonDeviceFinishActivity activity) {
        this.activity = activity;
        recordModel = new DeviceSportRecordModel(this);
        context = activity;
    }

    @Override
    public void read(List<SportCommonBean> data) {

    }

    @Override
    public void deleteSuccess() {
        // 同时删除本地缓存
        DataObjectDao.getInstance().deleteByColumn("id", recordId, SportCommonBean.class);

        activity.closeProgressDialog();
        activity.showToast(R.string.delete_success);
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }



    /**
     * 删除记录
     */
    public void loadRecord(String id) {
        this.recordId = id;
        activity.showProgressDialog();
        recordModel.deleteRecord(id, false);
    }

    /**
     * 上传记录
     */
    public void uploadRecord(SportCommonBean bean,
                             StudentClassTask.TaskProceedRecord proceedRecord) {
        if (bean == null && proceedRecord == null) {
            return;
        }
        activity.showProgressDialog();
        if (bean != null) {
            // 由本地记录构建上传记录
            proceedRecord = new StudentClassTask.TaskProceedRecord();
            proceedRecord.actionType = 100;
            proceedRecord.calorie = Float.valueOf(bean.calorie).intValue();
            proceedRecord.duration = bean.duration;
            proceedRecord.startTime = bean.startTime;
            proceedRecord.endTime = bean.endTime;
            proceedRecord.num = bean.num;
            proceedRecord.mainValue = proceedRecord.num;
            proceedRecord.userId = FormatUtils.parseLongOrZero(App.getUserId());
            proceedRecord.classId = AppSession.getInstance().getClassId();

            proceedRecord.otherValue1 = bean.stumbleNum;
            proceedRecord.otherValue2 = bean.maxContinuous;
            proceedRecord.otherValue3 = bean.jumpType;
            proceedRecord.otherValue4 = bean.timeSec;
            if (bean.taskId > 0) {
                // 任务跳
                proceedRecord.bizType = 100;
                proceedRecord.memberId = AppSession.getInstance().getClassInfo().member.getId();
                proceedRecord.params = new StudentClassTask.TaskRecordExtra();
                proceedRecord.params.isComplete = bean.isComplete;
                proceedRecord.taskId = bean.taskId;
                proceedRecord.params.scheduleId = bean.taskScheduleId;
                int rate [] =
                        SkipRopeQuizPresenter.calculateRating(bean.duration, bean.num,
                                AppSession.getInstance().getClassInfo().grade,
                                AppSession.getInstance().getClassInfo().member.gender, activity);
                proceedRecord.params.score = rate[1];
                proceedRecord.params.rateStar = rate[0];
                proceedRecord.params.gender = AppSession.getInstance().getClassInfo().member.gender;
                proceedRecord.params.grade = AppSession.getInstance().getClassInfo().grade;
                proceedRecord.params.classStudentId = bean.memberId;
            } else if (bean.activityId > 0) {
                // 活动
                proceedRecord.bizType = 200;
                proceedRecord.params = new StudentClassTask.TaskRecordExtra();
                proceedRecord.params.activityId = bean.activityId;
                proceedRecord.params.signId = bean.signId;
                proceedRecord.params.isComplete = bean.isComplete;
            } else {
                // 自由训练
                proceedRecord.params = new StudentClassTask.TaskRecordExtra();
                proceedRecord.params.rateStar = 1;
                proceedRecord.bizType = 1;
            }
        }
        lastStartTime = proceedRecord.startTime;
        // 提交记录
        recordModel.uploadProceed(proceedRecord);
    }

    @Override
    public void requestError(String error) {
        activity.closeProgressDialog();
        if(StringUtils.isEmpty(error)){
            error = activity.getString(R.string.error_data_upload);
        }
        activity.showToast(error);
    }

    @Override
    public void readUserRes(List<SportCommonBean> data) {

    }

    @Override
    public void readDetailSuccess(SportCommonBean.RecordDetailRes res) {

    }

    @Override
    public void uploadSuccess(StudentClassRes.TaskCompleteRes res) {
        activity.hideReUploadButton();
        if (res.data != null) {
            if (res.data.record != null) {
                ContentValues values = new ContentValues();
                values.put("id", res.data.record.getId());
                values.put("uploadStatus", 1);
                // 修改缓存表状态
                DataObjectDao.getInstance().updateByColumn("startTime", lastStartTime, values,
                        SportCommonBean.class);
            }
        }
        activity.closeProgressDialog();
    }
}
