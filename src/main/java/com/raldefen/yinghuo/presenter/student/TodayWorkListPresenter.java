/*
 * Presents a student's work for the current week, grouped by day. loadWeekTasks first needs a
 * joined class with membership in AppSession. Without one, it fetches the join list, and readRes
 * stores the first class before asking for the week's task records. readTaskRes matches each day's
 * schedule details to full task definitions and marks a task finished when the student's own
 * record reaches its target. It counts finished tasks per day and stores the current day's tasks
 * through DataObjectDao. The finished day groups fill dayTaskList, and then the activity's adapter
 * is refreshed.
 */
package com.raldefen.yinghuo.presenter.student;

import android.content.Context;
import android.content.Intent;

import base.BasePresenter;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.skiprope.ClassSearchActivity;
import com.raldefen.yinghuo.activity.skiprope.StudentWorkListTodayActivity;
import com.raldefen.yinghuo.bean.student.StudentClassInfo;
import com.raldefen.yinghuo.bean.student.StudentClassRes;
import com.raldefen.yinghuo.bean.student.StudentClassTask;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.info.AppSession;
import com.raldefen.yinghuo.models.student.SkipRopeClassModel;
import com.raldefen.yinghuo.models.student.SkipRopeWorksModel;
import com.raldefen.yinghuo.utils.BeanParamsUtils;
import com.raldefen.yinghuo.utils.DateUtils;

import app.dao.DataObjectDao;

import java.util.ArrayList;
import java.util.List;

public class TodayWorkListPresenter extends BasePresenter implements SkipRopeWorksModel.CallBack,
        SkipRopeClassModel.CallBack {

    private StudentWorkListTodayActivity activity;
    private SkipRopeWorksModel worksModel;
    private SkipRopeClassModel classModel;
    /**
     * Cleared and refilled in place, so an adapter holding this instance stays current.
     */
    private List<StudentClassRes.DayTasks> dayTaskList = new ArrayList<StudentClassRes.DayTasks>();
    private List<StudentClassInfo> classInfoList = new ArrayList<>();

    public TodayWorkListPresenter(StudentWorkListTodayActivity activity) {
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

    public void openClassSearch(String msg) {
        Intent intent = new Intent(context, ClassSearchActivity.class);
        intent.putExtra("name", msg);
        intent.putExtra("role", 1);
        // Role 1 and request code 2 go to the search screen. Its result returns to the activity's
        // onActivityResult, not to this presenter.
        activity.startActivityForResult(intent, 2);
    }

    public List<StudentClassInfo> getClassInfoList() {
        return classInfoList;
    }

    public List<StudentClassRes.DayTasks> getDayTaskList() {
        return dayTaskList;
    }

    public void loadWeekTasks() {
        activity.showProgressDialog();

        // Fetch the joined class when none (or no membership) is cached yet
        if(AppSession.getInstance().getClassInfo()==null || AppSession.getInstance().getClassInfo().member==null){
            classModel.fetchStudentJoinList();
            return;
        }

        // A class with membership is already cached, so the week's records are queried directly
        // for the session's class id.
        worksModel.queryTaskRecords("week", DateUtils.getCurrentDate(), 1, AppSession.getInstance().getClassId(), App.getUserId());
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
    public void readRes(StudentClassRes res) {
        activity.closeProgressDialog();
        // This branch handles the join-list response: a response with tasks and dayTasks is
        // ignored here.
        if(res.tasks==null||res.dayTasks==null){
            if(res.data!=null){
                if(res.data.size()>0){
                    // The first joined entry's student is attached as the class's member, so the
                    // next loadWeekTasks passes the membership check.
                    res.data.get(0).schoolClass.member = res.data.get(0).student;
                    AppSession.getInstance().setClassInfo(res.data.get(0).schoolClass);
                    // The dialog was closed at the top of this method, so it is shown again for
                    // the follow-up query.
                    activity.showProgressDialog();
                    worksModel.queryTaskRecords("week", DateUtils.getCurrentDate(), 1, AppSession.getInstance().getClassId(), App.getUserId());
                }else {
                    // With no joined class, the session class is cleared and nothing further
                    // loads.
                    AppSession.getInstance().setClassInfo(null);
                }
            }
        }

    }
    @Override
    public void readTaskRes(StudentClassRes.TasksRes res) {
        activity.closeProgressDialog();
        StudentClassRes data = res.data;
        // A response missing any of these fields returns early and leaves the previous dayTaskList
        // unchanged.
        if(data==null || data.dayTasks==null || data.tasks==null){
            return ;
        }
        dayTaskList.clear();
        for(StudentClassRes.DayTaskBean t:data.dayTasks){
            StudentClassRes.DayTasks dayTasks = new StudentClassRes.DayTasks();

            // Days without details are skipped. For the rest, the fresh DayTasks always gets a new
            // task list here.
            if(t.taskDetails ==null){
                continue;
            }else {
                if(dayTasks.tasks==null){
                    dayTasks.tasks = new ArrayList<>();
                }
            }
            for(StudentClassRes.DayTaskDetail d:t.taskDetails){
                // Each detail is checked against every task, and a task whose id equals the
                // detail's schedule taskId is copied with that schedule attached.
                for(StudentClassTask tempTask:res.data.tasks){
                    if(d.taskSchedule==null)
                        continue;
                    if(tempTask.getId()==d.taskSchedule.taskId){
                        StudentClassTask newTempTask = new StudentClassTask();
                        BeanParamsUtils.copyProperties(newTempTask, tempTask);
                        newTempTask.taskSchedule = d.taskSchedule;
                        if(d.myRecord!=null){
                            // Finished when the student's own count reaches taskValue. For
                            // example, three matched tasks with two own counts at or above target
                            // give finishedNum 2 and totalNum 3.
                            if(d.myRecord.num>=tempTask.taskValue){
                                newTempTask.finished=true;
                                dayTasks.finishedNum++;
                            }
                        }
                        dayTasks.tasks.add(newTempTask);
                        // Today's tasks are stored locally
                        if(newTempTask.taskSchedule.exeDate.equals(DateUtils.getCurrentDate()))
                        {
                            newTempTask.taskScheduleId = newTempTask.taskSchedule.getId();
                            DataObjectDao.getInstance().add(newTempTask);
                        }
                    }
                }
                // This is reassigned after each detail, so the last value equals all tasks matched
                // for the day.
                dayTasks.totalNum = dayTasks.tasks.size();
            }
            dayTasks.date = t.exeDate;
            // Days whose details matched no task are left out.
            if(dayTasks.tasks!=null&&dayTasks.tasks.size()>0){
                dayTaskList.add(dayTasks);
            }
        }

        activity.refreshAdapter();
    }



    @Override
    public void requestError(String msg) {
        // Any error shows the network-error string, and the model's msg is not shown.
        activity.showToast(R.string.error_network);
        activity.closeProgressDialog();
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
    public void completeTaskSuccess(StudentClassRes.TaskCompleteRes res) {

    }

    @Override
    public void readRecords(StudentClassRes.TaskRecordBean res) {

    }

    @Override
    public void readRankRes(StudentClassRes.ClazzRes res) {

    }

    public void reset() {

    }
}
