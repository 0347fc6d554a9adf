/*
 * Serves the skip-rope settings screen: updateMember sends a member's rope data through
 * SkipRopeClassModel.updateRopeMac, and requestError shows the message and closes the progress
 * dialog, while every other SkipRopeClassModel callback does nothing here.
 */
package com.raldefen.yinghuo.presenter.student;

import android.content.Context;

import com.raldefen.yinghuo.activity.skiprope.SkipRopeSettingActivity;
import com.raldefen.yinghuo.bean.student.StudentClassMember;
import com.raldefen.yinghuo.bean.student.StudentClassRes;
import com.raldefen.yinghuo.models.student.SkipRopeClassModel;

import base.BasePresenter;

public class SkipRopeSettingPresenter extends BasePresenter implements SkipRopeClassModel.CallBack {

    private SkipRopeClassModel classModel;
    private SkipRopeSettingActivity activity;

    /**
     * The activity is also used as the context, and the model is created with this presenter as
     * its callback.
     */
    public SkipRopeSettingPresenter(SkipRopeSettingActivity activity) {
        this.activity = activity;
        this.context = activity;
        setContext(activity);
        classModel = new SkipRopeClassModel(this);
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
    }

    @Override
    public void addSuccess(StudentClassRes.ClassAddRes userInfo) {

    }

    @Override
    public void addFail(String msg) {

    }

    @Override
    public void readRes(StudentClassRes readData) {

    }

    @Override
    public void readRankRes(StudentClassRes.ClazzRes readData) {

    }

    @Override
    public void joinSuccess() {

    }

    @Override
    public void quitSuccess() {

    }

    @Override
    public void deleteSuccess() {

    }

    public void updateMember(StudentClassMember member) {
        classModel.updateRopeMac(member);
    }

    @Override
    public void deleteMemberSuccess() {
    }

    @Override
    public void requestError(String msg) {
        activity.showToast(msg);
        activity.closeProgressDialog();
    }
}
