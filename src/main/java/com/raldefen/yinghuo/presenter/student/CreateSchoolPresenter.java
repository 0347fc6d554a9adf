/*
 * Backs the create or edit school form and its three-level province, city and area picker.
 * loadSchool either takes a school passed in the intent and reuses its region ids, or starts
 * fetching provinces. readAddressRes fills a names array and a parallel ids array for each level,
 * and the select methods turn a picker index into an id through those arrays. createSchool copies
 * the chosen ids and the form values into the bean and saves it together with an optional image
 * file. addSuccess returns the bean as the activity result, with the image's local path set as
 * headUrl.
 */
package com.raldefen.yinghuo.presenter.student;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.skiprope.CreateSchoolActivity;
import com.raldefen.yinghuo.bean.common.RegionAddressBean;
import com.raldefen.yinghuo.bean.common.SchoolBean;
import com.raldefen.yinghuo.models.student.SchoolModel;

import base.BasePresenter;

import java.io.File;

public class CreateSchoolPresenter
        extends BasePresenter
        implements SchoolModel.CallBack {

    private CreateSchoolActivity activity;
    private SchoolBean school;
    private SchoolModel model;
    /**
     * Holds the image given to the last createSchool call, so that addSuccess can put its local
     * path on the returned bean.
     */
    private File headFile;

    /**
     * For each level there is a chosen id plus two arrays in which index i of the ids matches
     * index i of the names. readAddressRes fills the arrays, and the select and load methods index
     * into them.
     */
    private int provinceId;
    private int[] provinceIds;
    private String[] provinceNames;
    private int cityId;
    private int[] cityIds;
    private String[] cityNames;
    private int areaId;
    private int[] areaIds;
    private String[] areaNames;

    public CreateSchoolPresenter(CreateSchoolActivity mActivity) {
        activity = mActivity;
        context = mActivity;
        setContext(mActivity);
        model = new SchoolModel(this);
    }

    @Override
    public void addFail(String msg) {
        activity.closeProgressDialog();
        activity.showToast(msg);
    }

    @Override
    public void addSuccess(SchoolBean.SchoolRes res) {
        activity.showToast(R.string.save_success);
        activity.closeProgressDialog();
        Intent intent = new Intent();
        // The path is set only when a file was given and still exists. For example, a file at
        // /sdcard/a.jpg gives headUrl "/sdcard/a.jpg".
        if (headFile != null && headFile.exists()) {
            String path = Uri.fromFile(headFile).getPath();
            school.headUrl = path;
        }
        intent.putExtra("schoolBean", school);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    public void createSchool(
            String zections,
            String address,
            String name,
            String code,
            String about,
            File file
    ) {
        activity.showProgressDialog();
        if (school == null) {
            school = new SchoolBean();
        }
        headFile = file;
        school.name = name;
        school.addrRegion = zections;
        school.addrDetail = address;
        // These ids are the last values set by loadSchool or the select methods; they stay at the
        // int default of 0 if neither ran.
        school.provinceId = provinceId;
        school.cityId = cityId;
        school.areaId = areaId;
        school.joinCode = code;
        school.comments = about;
        // The dialog shown above is closed by addSuccess, addFail or requestError.
        model.saveSchool(school, file);
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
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
        // Null or empty rows leave the arrays from any earlier fetch untouched; only the dialog is
        // closed.
        if (res.rows != null && res.rows.size() > 0) {
            // The level tells which fetch this answers: 1 for provinces, 2 for cities, 3 for
            // areas.
            if (level == 1) {// 省份
                int index = 0;
                provinceNames = new String[res.rows.size()];
                provinceIds = new int[res.rows.size()];
                for (RegionAddressBean b : res.rows) {
                    provinceNames[index] = b.province;
                    provinceIds[index] = b.provinceId;
                    index++;
                }
                // The first province is shown and its id selected, then its cities are requested,
                // so the picker starts on a consistent chain. Cities and areas are not
                // auto-selected.
                activity.setProvince(provinceNames[0]);
                selectProvince(0);
                loadCities(0);
            } else if (level == 2) {// 城市
                int index = 0;
                cityNames = new String[res.rows.size()];
                cityIds = new int[res.rows.size()];
                for (RegionAddressBean b : res.rows) {
                    cityNames[index] = b.city;
                    cityIds[index] = b.cityId;
                    index++;
                }
            } else if (level == 3) {// 地区
                int index = 0;
                areaNames = new String[res.rows.size()];
                areaIds = new int[res.rows.size()];
                for (RegionAddressBean b : res.rows) {
                    areaNames[index] = b.area;
                    areaIds[index] = b.areaId;
                    index++;
                }
            }
        }
        // Runs for every level, including when the result is empty.
        activity.closeProgressDialog();
    }

    @Override
    public void readRes(SchoolBean.SchoolRes res) {

    }

    public String[] getAreaNames() {
        return areaNames;
    }

    public String[] getCityNames() {
        return cityNames;
    }

    public String[] getProvinceNames() {
        return provinceNames;
    }

    public SchoolBean getSchool() {
        return school;
    }

    public void loadSchool() {
        school = (SchoolBean) activity.getIntent().getSerializableExtra("school");
        if (school != null) {
            provinceId = school.provinceId;
            cityId = school.cityId;
            areaId = school.areaId;
            school.params = null;
        } else {
            // No school in the intent means a new school, so the region picker starts loading from
            // provinces.
            activity.showProgressDialog();
            model.fetchProvinces();
        }
    }

    public void loadAreas(int index) {
        // The index is a position in cityNames, so a level 2 result must already have filled
        // cityIds.
        model.fetchAreas(cityIds[index]);
    }

    public void loadCities(int index) {
        model.fetchCities(provinceIds[index]);
    }

    @Override
    public void requestError(String msg) {
        activity.closeProgressDialog();
        activity.showToast(msg);
    }

    /**
     * Each select method takes an index into the matching names array; for example, index 2 of
     * areaNames selects areaIds[2].
     */
    public void selectArea(int index) {
        areaId = areaIds[index];
    }

    public void selectCity(int index) {
        cityId = cityIds[index];
    }

    public void selectProvince(int index) {
        provinceId = provinceIds[index];
    }
}
