package com.raldefen.yinghuo.presenter.student;

import base.BasePresenter;

import app.dao.DataObjectDao;

import com.raldefen.yinghuo.activity.common.SkipMinuteTestActivity;
import com.raldefen.yinghuo.bean.common.SportCommonBean;
import com.raldefen.yinghuo.bean.student.StudentClassRes;
import com.raldefen.yinghuo.bean.student.StudentClassTask;
import com.raldefen.yinghuo.models.student.CommonRecordModel;
import com.raldefen.yinghuo.utils.BeanParamsUtils;

/**
 * 1分钟跳绳测试
 */
public class SkipMinuteTestPresenter extends BasePresenter implements CommonRecordModel.CallBack {
    private SkipMinuteTestActivity activity;
    private CommonRecordModel recordModel;
    private SportCommonBean pendingRecord;

    public SkipMinuteTestPresenter(SkipMinuteTestActivity activity) {
        this.activity = activity;
        recordModel = new CommonRecordModel(this);

    }

    public void submitSportRecord(SportCommonBean sportRecord) {
        activity.showProgressDialog();
        sportRecord.jumpType = 3;
        sportRecord.timeSec = 1 * 60;
        recordModel.handleSportBean(sportRecord);
    }

    public void submitTaskRecord(StudentClassTask.TaskProceedRecord record) {
        activity.showProgressDialog();
        pendingRecord = new SportCommonBean();
        BeanParamsUtils.fillSportBean(pendingRecord, record);
        pendingRecord.jumpType = 3;
        pendingRecord.timeSec = 1 * 60;
        if (record.params != null) {
            pendingRecord.grade = record.params.grade;
            pendingRecord.gender = record.params.gender;
        }
        pendingRecord.userId = record.userId;
        pendingRecord.mainKey = String.valueOf(record.num);

        recordModel.submitTaskProceed(record);
    }

    @Override
    public void readRes(StudentClassRes res) {

    }

    @Override
    public void addCommonSportSuccess(SportCommonBean.SportRes res) {
        activity.closeProgressDialog();
        activity.onUploadSuccess();
    }

    @Override
    public void addSuccess(StudentClassRes.TaskCompleteRes res) {
        if (res.data != null && res.data.record != null) {
            res.data.record.stumbleNum = res.data.record.otherValue1;
            res.data.record.maxContinuous = res.data.record.otherValue2;
            res.data.record.jumpType = res.data.record.otherValue3;
            res.data.record.timeSec = res.data.record.otherValue4;
            res.data.record.mainKey = String.valueOf(res.data.record.num);
            res.data.record.recordTime = res.data.record.startTime;
            DataObjectDao.getInstance().add(res.data.record);
        }
        activity.closeProgressDialog();
        activity.onUploadSuccess();
    }

    @Override
    public void requestError(String errorText) {
        activity.closeProgressDialog();
        DataObjectDao.getInstance().add(pendingRecord);
        activity.onUploadFailed();
    }
}
