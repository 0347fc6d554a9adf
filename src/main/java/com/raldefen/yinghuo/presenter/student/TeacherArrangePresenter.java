/*
 * Backs the teacher screen that arranges skip-rope work across classes. loadClassLists copies two
 * class lists from the intent's ClassTaskInfo: classes that already have work and classes that do
 * not. getTeacherClassList wraps both lists into one list of TeacherClassData for selection.
 * submitWorks sends the chosen tasks and class ids to the works model. A successful save ends the
 * activity with RESULT_OK. An error or a failed add closes the dialog and shows the model's
 * message.
 */
package com.raldefen.yinghuo.presenter.student;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import base.BasePresenter;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.skiprope.TeacherArrangeViewActivity;
import com.raldefen.yinghuo.bean.student.StudentClassInfo;
import com.raldefen.yinghuo.bean.student.StudentClassRes;
import com.raldefen.yinghuo.bean.student.StudentClassTask;
import com.raldefen.yinghuo.models.student.SkipRopeClassModel;
import com.raldefen.yinghuo.models.student.SkipRopeWorksModel;

import java.util.ArrayList;
import java.util.List;

public class TeacherArrangePresenter extends BasePresenter implements
        SkipRopeWorksModel.CallBack, SkipRopeClassModel.CallBack {

    private TeacherArrangeViewActivity activity;
    private SkipRopeWorksModel worksModel;
    private SkipRopeClassModel classModel;
    /**
     * Classes from the intent's infos.
     */
    private List<StudentClassInfo> infoList = new ArrayList<StudentClassInfo>();
    /**
     * Classes from the intent's noWorkInfos.
     */
    private List<StudentClassInfo> noWorkInfoList = new ArrayList<StudentClassInfo>();
    /**
     * Cache for getTeacherClassList, filled once and then returned as the same instance.
     */
    private ArrayList<StudentClassRes.TeacherClassData> teacherClassList = new ArrayList<StudentClassRes.TeacherClassData>();

    public TeacherArrangePresenter(TeacherArrangeViewActivity activity) {
        this.activity = activity;
        this.context = activity;
        setContext(activity);
        worksModel = new SkipRopeWorksModel(this);
        classModel = new SkipRopeClassModel(this);
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
    }

    @Override
    public void joinSuccess() {

    }

    @Override
    public void quitSuccess() {

    }

    @Override
    public void deleteMemberSuccess() {

    }

    @Override
    public void addSuccess(StudentClassRes.ClassAddRes res) {

    }

    @Override
    public void addSuccess(StudentClassRes res) {
        // On success a toast is shown, RESULT_OK is set so the caller can react, and the screen
        // finishes.
        activity.showToast(R.string.save_success);
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void completeTaskSuccess(StudentClassRes.TaskCompleteRes res) {

    }

    @Override
    public void readRecords(StudentClassRes.TaskRecordBean res) {

    }

    @Override
    public void readRankRes(StudentClassRes.ClazzRes res) {

    }

    public void submitWorks(List<StudentClassTask> taskList, List<Object> selectClassIds) {
        // The dialog shown here is closed by requestError or addFail. On success the activity
        // finishes.
        activity.showProgressDialog();
        worksModel.saveTaskData(taskList, selectClassIds);
    }

    public ArrayList<StudentClassRes.TeacherClassData> getTeacherClassList() {
        // Built once from both class lists and then reused
        ArrayList<StudentClassRes.TeacherClassData> data = teacherClassList;
        // The cache is built only while empty. If both source lists are still empty, nothing is
        // cached and the next call tries again, so loadClassLists should run first.
        if (data.size() == 0) {
            // Classes that have work come first, followed by the classes without work, each
            // wrapped with schoolClass set and the other fields left at their defaults.
            for (StudentClassInfo info : infoList) {
                StudentClassRes.TeacherClassData t = new StudentClassRes.TeacherClassData();
                t.schoolClass = info;
                data.add(t);
            }
            for (StudentClassInfo info : noWorkInfoList) {
                StudentClassRes.TeacherClassData t = new StudentClassRes.TeacherClassData();
                t.schoolClass = info;
                data.add(t);
            }
        }
        return data;
    }

    public List<StudentClassInfo> getInfoList() {
        return infoList;
    }

    public List<StudentClassInfo> getNoWorkInfoList() {
        return noWorkInfoList;
    }

    @Override
    public void readTaskRes(StudentClassRes.TasksRes res) {

    }

    @Override
    public void deleteSuccess() {

    }

    @Override
    public void readRes(StudentClassRes res) {

    }

    @Override
    public void requestError(String msg) {
        activity.closeProgressDialog();
        activity.showToast(msg);
    }

    @Override
    public void addFail(String msg) {
        activity.closeProgressDialog();
        activity.showToast(msg);
    }

    public void loadClassLists() {
        Intent intent = activity.getIntent();
        // The "data" extra must be present, because info is dereferenced without a null check.
        StudentClassRes.ClassTaskInfo info = (StudentClassRes.ClassTaskInfo) intent.getSerializableExtra("data");


        if (info.infos != null) {
            // addAll appends, so calling this twice duplicates every class in both lists.
            infoList.addAll(info.infos);
        }
        if (info.noWorkInfos != null) {
            noWorkInfoList.addAll(info.noWorkInfos);
        }
    }

    public void showLoading() {
        activity.showProgressDialog();
    }
}
