/*
 * Loads the student home tab's class and daily tasks. loadClass asks SkipRopeClassModel for the
 * joined classes; readRes stores the first class in AppSession and calls loadDailyTasks, which for
 * role type 1 queries today's task records through SkipRopeWorksModel. readTaskRes merges each day
 * task's schedule and the student's own record into the matching task, replaces the stored tasks,
 * fills tasks for getTasks and reports the completed count to the fragment.
 */
package com.raldefen.yinghuo.presenter.student;

import android.content.Context;

import com.raldefen.yinghuo.activity.skiprope.StuMainFragment;
import com.raldefen.yinghuo.bean.student.StudentClassMember;
import com.raldefen.yinghuo.bean.student.StudentClassRes;
import com.raldefen.yinghuo.bean.student.StudentClassTask;
import com.raldefen.yinghuo.bean.student.StudentClassTaskRopeRecord;
import com.raldefen.yinghuo.bean.student.StudentClassTaskSchedule;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.info.AppSession;
import com.raldefen.yinghuo.models.student.SkipRopeClassModel;
import com.raldefen.yinghuo.models.student.SkipRopeWorksModel;
import com.raldefen.yinghuo.utils.DateUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import base.BasePresenter;
import app.dao.DataObjectDao;

public class StuMainPresenter extends BasePresenter implements SkipRopeWorksModel.CallBack, SkipRopeClassModel.CallBack {

    private StuMainFragment fragment;
    private SkipRopeClassModel classModel;
    private SkipRopeWorksModel worksModel;
    private boolean refreshing;
    private List<StudentClassTask> tasks = new ArrayList<>();

    public StuMainPresenter(StuMainFragment fragment) {

        this.fragment = fragment;
        this.context = fragment.getContext();
        setContext(context);
        worksModel = new SkipRopeWorksModel(this);
        classModel = new SkipRopeClassModel(this);
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
    }

    /**
     * Live list that readTaskRes clears and refills.
     */
    public List<StudentClassTask> getTasks() {
        return tasks;
    }

    public void loadClass() {
        classModel.fetchStudentJoinList();
    }
    public void loadDailyTasks() {
        // Only role type 1 queries; for other roles no dialog is shown and tasks is left
        // unchanged.
        if (App.getInstance().getRoleType() == 1) {
            fragment.showProgressDialog();
            worksModel.queryTaskRecords("day", DateUtils.getCurrentDate(), 1, AppSession.getInstance().getClassId(), App.getUserId());
        }
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void updateMember(StudentClassMember member) {
        classModel.updateRopeMac(member);
    }

    @Override
    public void requestError(String msg) {
        // Only closes the dialog; no message is shown and tasks keeps its last contents.
        fragment.dismissProgressDialog();
    }

    @Override
    public void readRankRes(StudentClassRes.ClazzRes readData) {

    }

    @Override
    public void readRecords(StudentClassRes.TaskRecordBean res) {

    }

    @Override
    public void completeTaskSuccess(StudentClassRes.TaskCompleteRes res) {

    }

    @Override
    public void addSuccess(StudentClassRes.ClassAddRes userInfo) {

    }

    @Override
    public void addFail(String msg) {

    }

    @Override
    public void readTaskRes(StudentClassRes.TasksRes tasksRes) {
        fragment.dismissProgressDialog();
        tasks.clear();

        // Every stored StudentClassTask row is deleted before matches are re-added, so the
        // database holds only tasks matched to a schedule in this reply.
        DataObjectDao.getInstance().deleteAll(StudentClassTask.class);
        boolean hasTasks = tasksRes.data != null && tasksRes.data.tasks != null;
        // Day tasks are read only when the task list is present; without it nothing is matched and
        // tasks stays empty.
        List<StudentClassRes.DayTaskBean> dayTasks = hasTasks ? tasksRes.data.dayTasks : null;
        int taskState = 0; // 已完成的任务数量
        if (dayTasks != null) {
            Iterator<StudentClassRes.DayTaskBean> iterator = dayTasks.iterator();
            while (iterator.hasNext()) {
                StudentClassRes.DayTaskBean taskBean = iterator.next();
                List<StudentClassRes.DayTaskDetail> detailList = taskBean.taskDetails;
                if (detailList == null) {
                    continue;
                }
                for (StudentClassRes.DayTaskDetail detail : detailList) {
                    for (StudentClassTask task : tasksRes.data.tasks) {
                        // A detail matches a task by its schedule's taskId. A task matched by
                        // several details is stored and counted once per match, so the count is of
                        // matching details, not distinct tasks.
                        if (detail.taskSchedule != null && task.getId() == detail.taskSchedule.taskId) {
                            task.taskSchedule = detail.taskSchedule;
                            if (detail.myRecord != null) {
                                task.myRecord = detail.myRecord;
                                // Completion means the student's count reached the target: with
                                // taskValue 100, num 120 counts and num 99 does not.
                                if (detail.myRecord.num >= task.taskValue) {
                                    ++taskState;
                                }
                            }
                            task.taskScheduleId = detail.taskSchedule.getId();
                            DataObjectDao.getInstance().add(task);
                        }
                    }
                }
            }
        }
        if (hasTasks) {
            // Every returned task is listed, including those with no matching schedule.
            tasks.addAll(tasksRes.data.tasks);
        }
        // 0 is sent when nothing is completed or there are no day tasks; readRes sends -1 when
        // there is no class.
        fragment.updateTaskState(taskState);
    }

    @Override
    public void readRes(StudentClassRes readData) {
        fragment.dismissProgressDialog();
        if (readData != null && readData.data != null) {
            if (readData.data.size() > 0) {
                readData.data.get(0).schoolClass.schoolId = readData.data.get(0).school.getId();
                readData.data.get(0).schoolClass.schoolName = readData.data.get(0).school.name;
                if (readData.data.get(0).teacher != null) {
                    readData.data.get(0).schoolClass.member = readData.data.get(0).teacher;
                } else {
                    readData.data.get(0).schoolClass.member = readData.data.get(0).student;
                }
                AppSession.getInstance().setClassInfo(readData.data.get(0).schoolClass);
                loadDailyTasks();
            } else {
                AppSession.getInstance().setClassInfo(null);
                fragment.updateTaskState(-1);
            }
        }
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

    @Override
    public void deleteMemberSuccess() {

    }

    /**
     * This overload belongs to SkipRopeWorksModel's callback, unlike the one taking ClassAddRes;
     * it does nothing.
     */
    @Override
    public void addSuccess(StudentClassRes userInfo) {

    }
}
