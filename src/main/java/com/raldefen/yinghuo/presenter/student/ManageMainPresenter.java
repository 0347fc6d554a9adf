/*
 * Loads the teacher home screen. loadData starts two requests together: the classes the teacher
 * teaches and this week's task records. Each answer arrives in a model callback that rebuilds its
 * lists and then calls onLoaded. onLoaded counts answers down from pending, closes the progress
 * dialog once both have returned as success or error, and asks the activity to redraw after every
 * answer. The week's classes are split into those with and without tasks. Each class with work
 * today also gets a copy that holds only today's tasks with their finish counts.
 */
package com.raldefen.yinghuo.presenter.student;

import android.content.Context;

import base.BasePresenter;

import com.raldefen.yinghuo.activity.skiprope.TeacherManageMainActivity;
import com.raldefen.yinghuo.bean.student.StudentClassInfo;
import com.raldefen.yinghuo.bean.student.StudentClassRes;
import com.raldefen.yinghuo.bean.student.StudentClassTask;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.models.student.SkipRopeClassModel;
import com.raldefen.yinghuo.models.student.SkipRopeWorksModel;
import com.raldefen.yinghuo.utils.BeanParamsUtils;
import com.raldefen.yinghuo.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师首页：任教的班级、本周布置的作业和今天每个班级的作业完成情况
 */
public class ManageMainPresenter extends BasePresenter implements
        SkipRopeWorksModel.CallBack, SkipRopeClassModel.CallBack {

    private TeacherManageMainActivity activity;
    private SkipRopeWorksModel worksModel;
    private SkipRopeClassModel classModel;
    // 今天有作业的班级（tasks 为当天的作业）
    private List<StudentClassInfo> workList = new ArrayList<StudentClassInfo>();
    // 有作业安排的班级（tasks 为班级的作业）
    private List<StudentClassInfo> taskInfos = new ArrayList<StudentClassInfo>();
    // 没有作业安排的班级
    private List<StudentClassInfo> noWorkInfos = new ArrayList<StudentClassInfo>();
    // 任教的班级
    private ArrayList<StudentClassRes.TeacherClassData> classList = new ArrayList<StudentClassRes.TeacherClassData>();
    // 等待返回的请求数
    private int pending;

    /**
     * Both models report back into this presenter, which implements both of their callback
     * interfaces.
     */
    public ManageMainPresenter(TeacherManageMainActivity activity) {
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

    public List<StudentClassInfo> getWorkList() {
        return workList;
    }

    public List<StudentClassInfo> getTaskInfos() {
        return taskInfos;
    }

    public List<StudentClassInfo> getNoWorkInfos() {
        return noWorkInfos;
    }

    public ArrayList<StudentClassRes.TeacherClassData> getClassList() {
        return classList;
    }

    /**
     * 加载任教班级和本周作业
     */
    public void loadData() {
        activity.showProgressDialog();
        // Set to 2, one for each request started below. Every callback that calls onLoaded,
        // whether success or error, counts one down.
        pending = 2;
        classModel.fetchTeacherJoinList();
        // The arguments are the period "week", today's date, role 2, then 0 and the current user
        // id. The answer arrives in readTaskRes or requestError.
        worksModel.queryTaskRecords("week", DateUtils.getCurrentDate(), 2, 0, App.getUserId());
    }

    /**
     * 布置作业后重新加载
     */
    public void reload() {
        // Repeats both requests in full and resets pending to 2.
        loadData();
    }

    private void onLoaded() {
        pending--;
        // The dialog closes once the count reaches zero or below. The list is refreshed on every
        // answer, so the first result shows before the second arrives.
        if (pending <= 0) {
            activity.closeProgressDialog();
        }
        activity.refreshList();
    }

    /**
     * 任教的班级（/clazz/teacher/join）
     */
    @Override
    public void readRes(StudentClassRes res) {
        // Rebuilt from scratch on each answer. A null response or null data leaves the list empty.
        classList.clear();
        if (res != null && res.data != null) {
            for (StudentClassRes.TeacherClassData data : res.data) {
                // Entries without a class are dropped. For kept entries, the teacher is attached
                // as the class member. The school name is filled only when the class has none, so
                // an existing name wins.
                if (data.schoolClass != null) {
                    if (data.teacher != null) {
                        data.schoolClass.member = data.teacher;
                    }
                    if (data.school != null && data.schoolClass.schoolName == null) {
                        data.schoolClass.schoolName = data.school.name;
                    }
                    classList.add(data);
                }
            }
        }
        onLoaded();
    }

    /**
     * 本周作业（/clazz/task/rope，role=2）
     */
    @Override
    public void readTaskRes(StudentClassRes.TasksRes res) {
        // All three lists are cleared first, so a null response leaves them empty rather than
        // stale.
        workList.clear();
        taskInfos.clear();
        noWorkInfos.clear();
        StudentClassRes data = res != null ? res.data : null;
        if (data != null && data.infos != null) {
            String today = DateUtils.getCurrentDate();
            for (StudentClassInfo info : data.infos) {
                // Each class lands in exactly one of taskInfos or noWorkInfos. An empty task list
                // is normalized to null.
                if (info.tasks != null && info.tasks.size() > 0) {
                    taskInfos.add(info);
                } else {
                    // 没有作业的班级进入添加作业页
                    info.tasks = null;
                    noWorkInfos.add(info);
                }
                // Today's tasks come from the response-wide dayTasks and tasks, not from
                // info.tasks. A class therefore reaches workList whenever a schedule for it runs
                // today, whichever list it joined above.
                List<StudentClassTask> todayTasks = findDayTasks(data, info, today);
                if (todayTasks.size() > 0) {
                    // A copy is added so that info keeps its full task list in taskInfos, while
                    // the workList entry holds only today's tasks.
                    workList.add(copyClass(info, todayTasks));
                }
            }
        }
        onLoaded();
    }

    // 班级在某一天的作业，带完成人数和当天的作业安排
    private List<StudentClassTask> findDayTasks(StudentClassRes data, StudentClassInfo info, String date) {
        List<StudentClassTask> result = new ArrayList<StudentClassTask>();
        // Both lists are needed: dayTasks says which schedules run on a date, and tasks holds the
        // task bodies, matched by id.
        if (data.dayTasks == null || data.tasks == null) {
            return result;
        }
        for (StudentClassRes.DayTaskBean day : data.dayTasks) {
            // The date is matched by exact string equality with exeDate, so both must use the same
            // format.
            if (day.taskDetails == null || !date.equals(day.exeDate)) {
                continue;
            }
            for (StudentClassRes.DayTaskDetail detail : day.taskDetails) {
                // Only schedules whose classId equals this class's id are kept.
                if (detail.taskSchedule == null || detail.taskSchedule.classId != info.getId()) {
                    continue;
                }
                for (StudentClassTask task : data.tasks) {
                    // The first task whose id equals the schedule's taskId is used, then the
                    // search stops. A schedule with no matching task adds nothing.
                    if (task.getId() == detail.taskSchedule.taskId) {
                        // 同一作业可安排给多个班级，每个班级用自己的副本
                        StudentClassTask classTask = new StudentClassTask();
                        BeanParamsUtils.copyProperties(classTask, task);
                        // The copy then takes this class's finished and total counts, its schedule
                        // and that schedule's id from the day detail.
                        classTask.finishedNum = detail.finishedNum;
                        classTask.totalNum = detail.totalNum;
                        classTask.taskSchedule = detail.taskSchedule;
                        classTask.taskScheduleId = detail.taskSchedule.getId();
                        result.add(classTask);
                        break;
                    }
                }
            }
        }
        return result;
    }

    private StudentClassInfo copyClass(StudentClassInfo info, List<StudentClassTask> tasks) {
        // Only the listed display fields and the given task list are set. Any other field keeps
        // the default of a new StudentClassInfo.
        StudentClassInfo copy = new StudentClassInfo();
        copy.setId(info.getId());
        copy.name = info.name;
        copy.grade = info.grade;
        copy.schoolId = info.schoolId;
        copy.schoolName = info.schoolName;
        copy.headUrl = info.headUrl;
        copy.member = info.member;
        copy.tasks = tasks;
        return copy;
    }

    @Override
    public void requestError(String msg) {
        // An error from either request counts as an answer, so the dialog still closes once both
        // have returned.
        activity.showToast(msg);
        onLoaded();
    }

    @Override
    public void addFail(String msg) {
        // Handled like requestError: toast the message and count one answer.
        activity.showToast(msg);
        onLoaded();
    }

    /**
     * The remaining callbacks are required by the two interfaces and do nothing here.
     */
    @Override
    public void addSuccess(StudentClassRes res) {
    }

    @Override
    public void addSuccess(StudentClassRes.ClassAddRes res) {
    }

    @Override
    public void deleteSuccess() {
    }

    @Override
    public void readRecords(StudentClassRes.TaskRecordBean bean) {
    }

    @Override
    public void completeTaskSuccess(StudentClassRes.TaskCompleteRes res) {
    }

    @Override
    public void joinSuccess() {
    }

    @Override
    public void quitSuccess() {
    }

    @Override
    public void readRankRes(StudentClassRes.ClazzRes clazzRes) {
    }

    @Override
    public void deleteMemberSuccess() {
    }
}
