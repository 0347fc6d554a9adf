/*
 * Runs the school search screen. searchSchools, or showSearchName using a name from the launching
 * intent, asks SchoolModel to search and shows a progress dialog. readRes then refills the shared
 * result list and tells the activity to refresh its adapter. Callbacks for the other model
 * operations do nothing.
 */
package com.raldefen.yinghuo.presenter.student;

import android.widget.TextView;

import com.raldefen.yinghuo.activity.skiprope.JoinSchoolActivity;
import com.raldefen.yinghuo.bean.common.RegionAddressBean;
import com.raldefen.yinghuo.bean.common.SchoolBean;
import com.raldefen.yinghuo.models.student.SchoolModel;
import com.raldefen.yinghuo.utils.StringUtils;

import base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class JoinSchoolPresenter
        extends BasePresenter
        implements SchoolModel.CallBack {

    private JoinSchoolActivity activity;
    /**
     * A single list kept for the presenter's lifetime and cleared and refilled rather than
     * replaced, so a reference obtained from getSchools always sees the latest results.
     */
    private List<SchoolBean> schools = new ArrayList<>();
    private SchoolModel model;

    public JoinSchoolPresenter(JoinSchoolActivity mActivity) {
        activity = mActivity;
        context = mActivity;
        setContext(mActivity);
        model = new SchoolModel(this);
    }

    public void searchSchools(String name) {
        activity.showProgressDialog();
        model.searchSchool(name);
    }

    public List<SchoolBean> getSchools() {
        return schools;
    }

    public void showSearchName(TextView textView) {
        String name = activity.getIntent().getStringExtra("name");
        // When the extra is missing or empty, no search runs and the text view is left as it is.
        if (StringUtils.isNotEmpty(name)) {
            activity.showProgressDialog();
            model.searchSchool(name);
            textView.setText(name);
        }
    }

    @Override
    public void addFail(String msg) {

    }

    @Override
    public void addSuccess(SchoolBean.SchoolRes res) {

    }

    @Override
    public void deleteSuccess() {

    }

    @Override
    public void joinSuccess(SchoolBean.SchoolJoinRes res) {

    }

    @Override
    public void quitSuccess() {

    }

    @Override
    public void readAddressRes(RegionAddressBean.RegionRes res, int level) {

    }

    @Override
    public void readRes(SchoolBean.SchoolRes res) {
        // The list is cleared before rows is checked, so a response with null rows empties the
        // list.
        schools.clear();
        if (res.rows != null) {
            schools.addAll(res.rows);
        }
        activity.refreshAdapter();
        activity.closeProgressDialog();
    }

    @Override
    public void requestError(String msg) {
        activity.closeProgressDialog();
        activity.showToast(msg);
    }

}
