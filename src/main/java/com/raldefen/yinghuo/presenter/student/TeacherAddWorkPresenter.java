package com.raldefen.yinghuo.presenter.student;

import android.app.Activity;
import android.content.Context;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.skiprope.TeacherAddWorkActivity;
import com.raldefen.yinghuo.bean.student.StudentClassInfo;
import com.raldefen.yinghuo.bean.student.StudentClassRes;
import com.raldefen.yinghuo.bean.student.StudentClassTask;
import com.raldefen.yinghuo.models.student.SkipRopeWorksModel;

import base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class TeacherAddWorkPresenter
        extends BasePresenter
        implements SkipRopeWorksModel.CallBack {

    private TeacherAddWorkActivity activity;
    private SkipRopeWorksModel model;
    private StudentClassInfo classInfo;
    private List<StudentClassRes.TeacherClassData> classes;

    public TeacherAddWorkPresenter(TeacherAddWorkActivity mActivity) {
        activity = mActivity;
        context = mActivity;
        setContext(mActivity);
        model = new SkipRopeWorksModel(this);
    }

    @Override
    public void addFail(String msg) {

    }

    @Override
    public void addSuccess(StudentClassRes res) {
        activity.showToast(R.string.save_success);
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void completeTaskSuccess(StudentClassRes.TaskCompleteRes res) {

    }

    @Override
    public void deleteSuccess() {
        activity.closeProgressDialog();
        activity.setResult(Activity.RESULT_OK);
        activity.showToast(R.string.delete_success);
        activity.finish();
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
    }

    public void saveTasks(List<StudentClassTask> tasks, List<Object> deletes) {
        activity.showProgressDialog();
        model.saveTaskData(tasks, deletes);
    }

    public void deleteTask(long id) {
        activity.showProgressDialog();
        model.deleteTask(id, classInfo.member.getId());
    }

    public void deleteAllTasks() {
        if (classInfo != null && classInfo.tasks != null) {
            activity.showProgressDialog();
            for (StudentClassTask t : classInfo.tasks) {
                model.deleteTask(t.getId(), classInfo.member.getId());
            }
        }
    }

    public StudentClassInfo getClassInfo() {
        return classInfo;
    }

    public List<StudentClassRes.TeacherClassData> getClasses() {
        return classes;
    }

    public void loadIntentData() {
        classes = (List) activity.getIntent().getSerializableExtra("classInfos");
        classInfo = (StudentClassInfo) activity.getIntent().getSerializableExtra("classInfo");
        if (classes == null && classInfo != null) {
            // 老师在班级内新建任务
            classes = new ArrayList<>();
            StudentClassRes.TeacherClassData data = new StudentClassRes.TeacherClassData();
            data.schoolClass = classInfo;
            classes.add(data);
        }
    }

    @Override
    public void readRecords(StudentClassRes.TaskRecordBean res) {

    }

    @Override
    public void readRes(StudentClassRes res) {

    }

    @Override
    public void readTaskRes(StudentClassRes.TasksRes res) {

    }

    @Override
    public void requestError(String msg) {
        activity.closeProgressDialog();
        activity.showToast(msg);
    }

    public void showProgress() {
        activity.showProgressDialog();
    }
}
