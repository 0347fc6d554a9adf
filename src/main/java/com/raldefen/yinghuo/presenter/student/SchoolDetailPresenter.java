/*
 * Handles actions on one school. The school comes from the intent extra "data" via loadSchool, or
 * from setSchool. deleteSchool, joinSchool and quitSchool each show a progress dialog and call
 * SchoolModel. Each success callback shows a toast, closes the dialog and finishes with RESULT_OK.
 * Joining makes this school the session's current school, and quitting clears it.
 */
package com.raldefen.yinghuo.presenter.student;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.SchoolDetailActivity;
import com.raldefen.yinghuo.bean.common.RegionAddressBean;
import com.raldefen.yinghuo.bean.common.SchoolBean;
import com.raldefen.yinghuo.info.AppSession;
import com.raldefen.yinghuo.models.student.SchoolModel;

import base.BasePresenter;

public class SchoolDetailPresenter
        extends BasePresenter
        implements SchoolModel.CallBack {

    private SchoolDetailActivity activity;
    private SchoolBean school;
    private SchoolModel model;

    public SchoolDetailPresenter(SchoolDetailActivity mActivity) {
        activity = mActivity;
        context = mActivity;
        model = new SchoolModel(this);
    }

    @Override
    public void addFail(String msg) {

    }

    @Override
    public void addSuccess(SchoolBean.SchoolRes res) {

    }

    public void deleteSchool() {
        activity.showProgressDialog();
        model.deleteSchool(school);
    }

    public SchoolBean getSchool() {
        return school;
    }

    public void loadSchool() {
        // Either this or setSchool must run before deleteSchool or joinSchool, since both use the
        // field.
        school = (SchoolBean) activity.getIntent().getSerializableExtra("data");
    }

    public void joinSchool(String code) {
        // The code is stored on the bean itself, so the model sends it along with the school.
        school.joinCode = code;
        activity.showProgressDialog();
        model.joinSchool(school);
    }

    public void quitSchool() {
        activity.showProgressDialog();
        // Quits using the schoolTeacherId of the session's school, not the field, so AppSession
        // must hold a school.
        model.quitSchool(AppSession.getInstance().getSchool().schoolTeacherId);
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
    }

    @Override
    public void deleteSuccess() {
        activity.showToast(R.string.delete_success);
        activity.closeProgressDialog();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void joinSuccess(SchoolBean.SchoolJoinRes res) {
        activity.showToast(R.string.join_success);
        if (res.data != null) {
            // The membership id from the response is saved on the bean, which becomes the session
            // school on the next line. A later quitSchool reads it from there.
            school.schoolTeacherId = res.data.getId();
        }
        // The session school is updated before the activity finishes, so screens that read
        // AppSession see the joined school.
        AppSession.getInstance().setSchool(school);
        Intent intent = new Intent();
        intent.putExtra("schoolBean", school);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.closeProgressDialog();
        activity.finish();
    }

    @Override
    public void readAddressRes(RegionAddressBean.RegionRes res, int level) {

    }

    @Override
    public void readRes(SchoolBean.SchoolRes res) {

    }

    public void setSchool(SchoolBean school) {
        this.school = school;
    }

    @Override
    public void quitSuccess() {
        // After this the session holds no school.
        AppSession.getInstance().setSchool(null);
        activity.showToast(R.string.quit_success);
        activity.closeProgressDialog();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void requestError(String msg) {
        activity.closeProgressDialog();
        activity.showToast(msg);
    }
}
