/*
 * Runs a paged school search. searchSchools resets paging, stores the keyword and fetches the
 * first page. loadNextPage requests the following pages with the same keyword until noMoreData is
 * set. readRes replaces the list on page 1, appends on later pages and advances the page counter.
 */
package com.raldefen.yinghuo.presenter.student;

import android.content.Context;

import com.raldefen.yinghuo.activity.skiprope.SchoolListActivity;
import com.raldefen.yinghuo.bean.common.RegionAddressBean;
import com.raldefen.yinghuo.bean.common.SchoolBean;
import com.raldefen.yinghuo.models.student.SchoolModel;

import base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class SchoolListPresenter
        extends BasePresenter
        implements SchoolModel.CallBack {

    private SchoolListActivity activity;
    private List<SchoolBean> schools = new ArrayList<>();
    private SchoolModel model;
    /**
     * Kept so that loadNextPage repeats the last search; it stays empty until searchSchools runs.
     */
    private String keyword = "";
    /**
     * The page the next result belongs to. After searchSchools it is 1; the first result raises it
     * to 2, so loadNextPage then asks for page 2.
     */
    private int page = 1;
    private boolean noMoreData;

    public SchoolListPresenter(SchoolListActivity mActivity) {
        activity = mActivity;
        context = mActivity;
        setContext(mActivity);
        model = new SchoolModel(this);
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
        // Page 1 means the response answers a fresh search, so earlier results are dropped.
        if (page == 1) {
            schools.clear();
        }
        page++;
        if (res.rows == null) {
            noMoreData = true;
        } else {
            schools.addAll(res.rows);
            // Fewer than 20 rows is taken as the last page; 20 rows means another request is
            // allowed. If the final page has exactly 20 rows, one more request is made and returns
            // short.
            if (res.rows.size() < 20) {
                noMoreData = true;
            }
        }
        activity.refreshAdapter();
        activity.closeProgressDialog();
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
    }

    public List<SchoolBean> getSchools() {
        return schools;
    }

    public boolean isNoMoreData() {
        return noMoreData;
    }

    public void loadNextPage() {
        // Once the end is reached, neither a request nor a dialog is issued.
        if (noMoreData) {
            return;
        }
        activity.showProgressDialog();
        model.searchSchoolPage(keyword, page);
    }

    public void searchSchools(String name) {
        noMoreData = false;
        page = 1;
        keyword = name;
        activity.showProgressDialog();
        // The first page goes through searchSchool rather than searchSchoolPage; readRes handles
        // both.
        model.searchSchool(name);
    }

    @Override
    public void requestError(String msg) {
        activity.showToast(msg);
        activity.closeProgressDialog();
    }

}
