/*
 * Drives the class-creation screen. createClass fills a StudentClassInfo and hands it to
 * SkipRopeClassModel, showing a progress dialog while the save runs. The info is either the one
 * loadClassInfo read from the launching intent or a new one. The model reports back through the
 * CallBack methods implemented here. On success the id assigned by the server is copied in and the
 * info goes back to the caller as the activity result; on failure or a request error the message
 * is shown and the dialog closed.
 */
package com.raldefen.yinghuo.presenter.student;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.skiprope.CreateClassActivity;
import com.raldefen.yinghuo.bean.student.StudentClassInfo;
import com.raldefen.yinghuo.bean.student.StudentClassRes;
import com.raldefen.yinghuo.info.AppSession;
import com.raldefen.yinghuo.models.student.SkipRopeClassModel;

import base.BasePresenter;

public class CreateClassPresenter
        extends BasePresenter
        implements SkipRopeClassModel.CallBack {

    private CreateClassActivity activity;
    private StudentClassInfo classInfo;

    private SkipRopeClassModel model;

    public CreateClassPresenter(CreateClassActivity mActivity) {
        activity = mActivity;
        context = mActivity;
        setContext(mActivity);
        // The model gets this presenter as its callback, so the result of saveClassInfo arrives in
        // addSuccess, addFail or requestError here.
        model = new SkipRopeClassModel(this);
    }

    @Override
    public void addFail(String msg) {
        activity.showToast(msg);
        activity.closeProgressDialog();
    }

    @Override
    public void addSuccess(StudentClassRes.ClassAddRes res) {
        activity.showToast(R.string.save_success);
        activity.closeProgressDialog();
        Intent intent = new Intent();
        // The id is copied only when the response carries the nested schoolClass; otherwise
        // classInfo is returned with whatever id it already had.
        if (res.data != null && res.data.schoolClass != null) {
            classInfo.setId(res.data.schoolClass.getId());
        }
        // Uses the same extra key that loadClassInfo reads from the incoming intent.
        intent.putExtra("classInfo", classInfo);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    public void createClass(String code, String about, int grade, String name) {
        activity.showProgressDialog();
        // Reuses the instance from loadClassInfo when there is one, so its other fields, such as
        // an existing id, are kept for the save.
        if (classInfo == null) {
            classInfo = new StudentClassInfo();
        }
        classInfo.name = name;
        // Needs AppSession to hold a current school, because its id is read directly here.
        classInfo.schoolId = AppSession.getInstance().getSchool().getId();
        classInfo.grade = grade;
        // The save runs asynchronously; the dialog shown above is closed by whichever callback the
        // model calls.
        model.saveClassInfo(classInfo);
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
    }

    public StudentClassInfo getClassInfo() {
        return classInfo;
    }

    public void loadClassInfo() {
        // Replaces classInfo, and leaves it null if the extra is absent. Call it before
        // createClass when an existing class is being edited.
        classInfo = (StudentClassInfo) activity.getIntent().getSerializableExtra("classInfo");
    }

    @Override
    public void readRes(StudentClassRes res) {

    }

    @Override
    public void readRankRes(StudentClassRes.ClazzRes res) {

    }

    @Override
    public void deleteSuccess() {

    }

    @Override
    public void quitSuccess() {

    }

    @Override
    public void requestError(String msg) {
        activity.showToast(msg);
        activity.closeProgressDialog();
    }

    @Override
    public void deleteMemberSuccess() {

    }

    @Override
    public void joinSuccess() {

    }
}
