/*
 * Declares the presenter behind the screen where a teacher adds skip-rope work. It creates a
 * SkipRopeWorksModel and registers itself as that model's CallBack, so the model reports add,
 * delete, read and completion results back to it. It keeps the owning TeacherAddWorkActivity both
 * as its activity and as the BasePresenter context. The task field is held here for the
 * presenter's own use.
 */
package com.raldefen.yinghuo.presenter.student;

import android.content.Context;

import base.BasePresenter;

import com.raldefen.yinghuo.activity.skiprope.TeacherAddWorkActivity;
import com.raldefen.yinghuo.bean.student.StudentClassRes;
import com.raldefen.yinghuo.bean.student.StudentClassTask;
import com.raldefen.yinghuo.models.student.SkipRopeWorksModel;

public class AddWorkPresenter extends BasePresenter implements SkipRopeWorksModel.CallBack {

    private TeacherAddWorkActivity activity;
    private SkipRopeWorksModel worksModel;
    private StudentClassTask task;

    /**
     * The context is set before the model is built, so the presenter is fully wired to its
     * activity before the model can report back through any callback.
     */
    public AddWorkPresenter(TeacherAddWorkActivity activity) {
        this.activity = activity;
        this.context = activity;
        setContext(activity);
        worksModel = new SkipRopeWorksModel(this);

    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
    }


    public void clearDraft() {
    }

    @Override
    public void addSuccess(StudentClassRes res) {

    }

    @Override
    public void addFail(String msg) {

    }

    @Override
    public void deleteSuccess() {

    }

    @Override
    public void readRecords(StudentClassRes.TaskRecordBean res) {

    }

    @Override
    public void readTaskRes(StudentClassRes.TasksRes res) {

    }

    @Override
    public void readRes(StudentClassRes res) {

    }

    @Override
    public void completeTaskSuccess(StudentClassRes.TaskCompleteRes res) {

    }

    @Override
    public void requestError(String msg) {

    }

}
