/*
 * Builds the list of skip-rope tasks shown for a selected day of the week. loadData reads the
 * class info from the Intent and asks SkipRopeWorksModel for the week's records. readTaskRes
 * stores the returned task list and per-day schedule list, then rebuilds displayTasks;
 * onDateSelected rebuilds it for a new date. The activity is told to redraw after every rebuild
 * and reads the list through getTasks.
 */
package com.raldefen.yinghuo.presenter.student;

import android.content.Context;

import base.BasePresenter;

import com.haibin.calendarview.Calendar;
import com.raldefen.yinghuo.activity.skiprope.SkipRopeWeekWorkListActivity;
import com.raldefen.yinghuo.bean.student.StudentClassInfo;
import com.raldefen.yinghuo.bean.student.StudentClassRes;
import com.raldefen.yinghuo.bean.student.StudentClassTask;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.info.AppSession;
import com.raldefen.yinghuo.models.student.SkipRopeWorksModel;
import com.raldefen.yinghuo.utils.DateUtils;
import com.raldefen.yinghuo.utils.JsonUtils;
import com.raldefen.yinghuo.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import com.raldefen.yinghuo.utils.FormatUtils;

/**
 * 一周训练任务
 */
public class SkipRopeWeekWorkListPresenter extends BasePresenter implements SkipRopeWorksModel.CallBack {
    private SkipRopeWeekWorkListActivity activity;
    private SkipRopeWorksModel worksModel;

    /**
     * Date string compared with each DayTaskBean.exeDate. It starts as today's date.
     */
    private String selectedDate;
    private List<StudentClassTask> allTasks;
    private List<StudentClassTask> displayTasks = new ArrayList<>();

    private List<StudentClassRes.DayTaskBean> dayTasks;

    private StudentClassInfo classInfo;

    public SkipRopeWeekWorkListPresenter(SkipRopeWeekWorkListActivity activity) {
        this.activity = activity;
        context = this.activity;
        setContext(this.activity);
        worksModel = new SkipRopeWorksModel(this);
        selectedDate = DateUtils.getCurrentDate();
    }

    /**
     * Uses the first day entry whose exeDate equals selectedDate and matches each scheduled detail
     * to tasks by id. Matched tasks are changed in place inside allTasks, so their schedule fields
     * stay set after another date is chosen. When dayTasks is still null, only the redraw happens.
     */
    private void refreshTasks() {
        displayTasks.clear();
        if (dayTasks != null) {
            for (StudentClassRes.DayTaskBean item : dayTasks) {
                if (!selectedDate.equals(item.exeDate)) {
                    continue;
                }
                if (item.taskDetails == null) {
                    continue;
                }
                for (StudentClassRes.DayTaskDetail detail : item.taskDetails) {
                    if (detail.taskSchedule == null) {
                        continue;
                    }
                    for (StudentClassTask task : allTasks) {
                        if (task.getId() == detail.taskSchedule.taskId) {
                            task.taskSchedule = detail.taskSchedule;
                            task.taskScheduleId = detail.taskSchedule.getId();
                            task.myRecord = detail.myRecord;
                            displayTasks.add(task);
                        }
                    }
                }
                break;
            }
            // Fallback when the day has no scheduled entries. A task is shown if its flag for that
            // weekday is 1 and the selected date lies between its start and end dates, both ends
            // included. getDay returns 0 for Sunday, matching the Sunday-first array, so a
            // Wednesday reads task.wed.
            if (displayTasks.size() == 0) {
                Date startTime = DateUtils.parseDate(selectedDate, DateUtils.DATE_FORMAT);
                for (StudentClassTask task : allTasks) {
                    int[] week = new int[]{task.sun, task.mon, task.tue, task.wed, task.thu, task.fri, task.sat};
                    if (StringUtils.isNotEmpty(task.startDate) && week[startTime.getDay()] == 1) {
                        if (StringUtils.isNotEmpty(task.endDate)
                                && DateUtils.parseDateTime(task.startDate + " 00:00:00") != null
                                && !DateUtils.parseDateTime(task.startDate + " 00:00:00").after(startTime)) {
                            if (!DateUtils.parseDateTime(task.endDate + " 00:00:00").before(startTime)) {
                                displayTasks.add(task);
                            }
                        }
                    }
                }
            }
        }
        activity.refreshWeekWork();
    }

    /**
     * The date string is built from the calendar's year, month and day and must equal an exeDate
     * exactly, because refreshTasks compares the two with equals.
     */
    public void onDateSelected(Calendar calendar) {
        //获取完整的日期
        selectedDate = calendar.getYear() + "-" + FormatUtils.pad2(calendar.getMonth()) + "-" + FormatUtils.pad2(calendar.getDay());
        refreshTasks();
    }

    public StudentClassInfo getClassInfo() {
        return classInfo;
    }

    public List<StudentClassTask> getTasks() {
        return displayTasks;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
    }

    /**
     * The progress dialog shown here is closed by readTaskRes, readRes or requestError.
     */
    public void loadData() {
        classInfo = (StudentClassInfo) activity.getIntent().getSerializableExtra("classInfo");
        activity.showProgressDialog();
        worksModel.queryTaskRecords("week", DateUtils.getCurrentDate(), 1, AppSession.getInstance().getClassId(), App.getUserId());
    }

    @Override
    public void readRes(StudentClassRes result) {
        activity.closeProgressDialog();
    }

    @Override
    public void readRecords(StudentClassRes.TaskRecordBean result) {

    }

    @Override
    public void readTaskRes(StudentClassRes.TasksRes result) {
        // Both lists must be present. Otherwise the previous lists and displayed tasks are left
        // unchanged, but the dialog is still closed.
        StudentClassRes res = result.data;
        if (res != null) {
            List<StudentClassTask> tasks = res.tasks;
            List<StudentClassRes.DayTaskBean> dayTasks = res.dayTasks;
            if (tasks != null && dayTasks != null) {
                this.dayTasks = dayTasks;
                allTasks = tasks;
                refreshTasks();
            }
        }
        activity.closeProgressDialog();
    }

    @Override
    public void addFail(String errorText) {

    }

    @Override
    public void deleteSuccess() {

    }

    @Override
    public void completeTaskSuccess(StudentClassRes.TaskCompleteRes result) {

    }

    @Override
    public void addSuccess(StudentClassRes result) {

    }

    @Override
    public void requestError(String errorText) {
        activity.closeProgressDialog();
    }
}
