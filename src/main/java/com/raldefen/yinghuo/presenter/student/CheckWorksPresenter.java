/*
 * Drives the teacher screen that checks assigned work by date. loadWeekTasks asks the works model
 * for a week of task records, and readTaskRes stores the returned tasks, day schedules and
 * classes. buildClassTasks then keeps only the classes that have work on selectedDate. Each kept
 * class gets per-class copies of its tasks carrying that day's finished and total counts. Picking
 * a calendar day resets selectedDate and rebuilds at once. The activity's adapter reads
 * filteredClassList, which is refilled in place and then refreshed.
 */
package com.raldefen.yinghuo.presenter.student;

import android.content.Context;

import com.haibin.calendarview.Calendar;
import base.BasePresenter;
import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.skiprope.TeacherCheckWorksActivity;
import com.raldefen.yinghuo.bean.student.StudentClassInfo;
import com.raldefen.yinghuo.bean.student.StudentClassRes;
import com.raldefen.yinghuo.bean.student.StudentClassTask;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.models.student.SkipRopeWorksModel;
import com.raldefen.yinghuo.utils.BeanParamsUtils;
import com.raldefen.yinghuo.utils.DateUtils;
import com.raldefen.yinghuo.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import com.raldefen.yinghuo.utils.FormatUtils;

public class CheckWorksPresenter extends BasePresenter implements SkipRopeWorksModel.CallBack {

    private TeacherCheckWorksActivity activity;
    private SkipRopeWorksModel worksModel;
    /**
     * The getter hands out this same instance, so the list is cleared and refilled rather than
     * replaced, and the adapter keeps seeing current contents.
     */
    private List<StudentClassInfo> filteredClassList = new ArrayList<StudentClassInfo>();
    private String selectedDate;
    private List<StudentClassTask> taskList;
    private List<StudentClassRes.DayTaskBean> dayTaskBeans;
    private List<StudentClassInfo> infoList;

    public CheckWorksPresenter(TeacherCheckWorksActivity activity) {
        this.activity = activity;
        this.context = activity;
        setContext(activity);
        worksModel = new SkipRopeWorksModel(this);
        // Starts on the current date, so the first build after loading shows the current day's
        // work before any calendar pick.
        selectedDate = DateUtils.getCurrentDate();
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
    }

    public void setSelectedDate(Calendar calendar) {
        // Year, padded month and padded day are joined with dashes, because buildClassTasks
        // matches this string exactly against each schedule's exeDate.
        selectedDate = calendar.getYear() + "-" + FormatUtils.pad2(calendar.getMonth()) + "-" + FormatUtils.pad2(calendar.getDay());
        buildClassTasks();
    }

    public List<StudentClassInfo> getFilteredClassList() {
        return filteredClassList;
    }

    public void loadWeekTasks() {
        activity.showProgressDialog();
        // Both readTaskRes and requestError close the progress dialog shown above.
        worksModel.queryTaskRecords("week", DateUtils.getCurrentDate(), 2, 0, App.getUserId());
    }

    @Override
    public void readRes(StudentClassRes res) {
        activity.closeProgressDialog();
    }

    // Collects, per class, the tasks scheduled on the selected date
    private void buildClassTasks() {
        // Clearing first lets classes that have no work on the newly chosen date drop out of the
        // list.
        filteredClassList.clear();
        if (infoList == null) {
            activity.refreshAdapter();
            return;
        }
        for (StudentClassInfo clazz : infoList) {
            if (clazz.tasks != null) {
                // The class objects persist between builds, so their task lists are emptied here.
                // Otherwise tasks from a previously selected date would pile up.
                clazz.tasks.clear();
            }
            if (dayTaskBeans != null) {
                for (StudentClassRes.DayTaskBean task : dayTaskBeans) {
                    // A day entry is used only when its exeDate string equals selectedDate exactly
                    // and it has details.
                    if (task.taskDetails != null && selectedDate.equals(task.exeDate)) {
                        for (int i = 0; i < task.taskDetails.size(); i++) {
                            StudentClassRes.DayTaskDetail day = task.taskDetails.get(i);
                            if (day.taskSchedule != null &&
                                    day.taskSchedule.classId == clazz.getId()) {
                                // A schedule whose task id matches no entry in taskList gives null
                                // and is skipped.
                                StudentClassTask task2 = findTaskById(day.taskSchedule.taskId);
                                if (task2 != null) {
                                    if (clazz.tasks == null) {
                                        clazz.tasks = new ArrayList<>();
                                    }
                                    // 同一作业可安排给多个班级，每个班级用自己的副本
                                    StudentClassTask classTask = new StudentClassTask();
                                    BeanParamsUtils.copyProperties(classTask, task2);
                                    classTask.finishedNum = day.finishedNum;
                                    classTask.totalNum = day.totalNum;
                                    // Counts and the schedule come from this class's day detail,
                                    // overriding whatever the copied task held.
                                    classTask.taskSchedule = day.taskSchedule;
                                    clazz.tasks.add(classTask);
                                }
                            }
                        }
                    }
                }
            }
            // A class with no tasks on the date stays out of the filtered list.
            if (clazz.tasks != null && clazz.tasks.size() > 0) {
                filteredClassList.add(clazz);
            }
        }
        activity.refreshAdapter();
    }

    /**
     * Linear scan over the loaded tasks. The first task with the given id wins, and null comes
     * back when none matches.
     */
    private StudentClassTask findTaskById(long id) {
        for (int i = 0; i < taskList.size(); i++) {
            if (taskList.get(i).getId() == id) {
                return taskList.get(i);
            }
        }
        return null;
    }

    @Override
    public void readTaskRes(StudentClassRes.TasksRes res) {
        StudentClassRes data = res.data;
        taskList = data.tasks;
        dayTaskBeans = data.dayTasks;
        infoList = data.infos;
        // Rebuilds only when all three lists are non-empty. If any is missing or empty, no rebuild
        // runs and filteredClassList keeps its earlier contents.
        if(dayTaskBeans != null && taskList != null && infoList != null
                && dayTaskBeans.size()!=0 && taskList.size()!=0 && infoList.size()!=0){
            buildClassTasks();
        }

        activity.closeProgressDialog();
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
    public void completeTaskSuccess(StudentClassRes.TaskCompleteRes res) {

    }

    @Override
    public void requestError(String msg) {
        activity.closeProgressDialog();
        // Every request error shows the same no-result message, and the model's msg is not shown.
        activity.showToast(R.string.no_result);
    }

}
