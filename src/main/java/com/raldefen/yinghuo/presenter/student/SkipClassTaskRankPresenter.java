/*
 * Shows the ranking for one class task. loadIntentData reads the class info and task id from the
 * intent and the current student's id from AppSession. loadRecords queries the task's records when
 * both the class and task are known. readRecords sorts the records, numbers them from 1, finds the
 * current user's row, refills the ranks list and passes that row to the activity. It also sets the
 * static jumpType on ClassDayRank, which is shared by every instance.
 */
package com.raldefen.yinghuo.presenter.student;

import android.content.Context;

import com.raldefen.yinghuo.activity.skiprope.SkipClassTaskRankActivity;
import com.raldefen.yinghuo.bean.student.StudentClassInfo;
import com.raldefen.yinghuo.bean.student.StudentClassRes;
import com.raldefen.yinghuo.bean.student.StudentClassTask;
import com.raldefen.yinghuo.info.AppSession;
import com.raldefen.yinghuo.models.student.SkipRopeWorksModel;
import com.raldefen.yinghuo.utils.StringUtils;

import base.BasePresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SkipClassTaskRankPresenter
        extends BasePresenter
        implements SkipRopeWorksModel.CallBack {

    private SkipClassTaskRankActivity activity;
    private List<StudentClassTask.ClassDayRank> ranks = new ArrayList<>();
    private SkipRopeWorksModel model;
    private StudentClassInfo classInfo;
    /**
     * A value of 0 means no task id was parsed, and loadRecords does nothing in that case.
     */
    private long taskId;
    private long studentId;

    public SkipClassTaskRankPresenter(SkipClassTaskRankActivity mActivity) {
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

    }

    @Override
    public void completeTaskSuccess(StudentClassRes.TaskCompleteRes res) {

    }

    @Override
    public void deleteSuccess() {

    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
    }

    public List<StudentClassTask.ClassDayRank> getRanks() {
        return ranks;
    }

    public void loadIntentData() {
        classInfo = (StudentClassInfo) activity.getIntent().getSerializableExtra("classInfo");
        String data = activity.getIntent().getStringExtra("data");
        // data is expected as "prefix_id", and the second piece is parsed, so "task_42" gives 42.
        // A leading underscore or no underscore leaves taskId at 0, and a non-numeric second piece
        // throws NumberFormatException.
        if (StringUtils.isNotEmpty(data) && data.indexOf("_") > 0) {
            String[] s = data.split("_");
            taskId = Long.valueOf(s[1]);
        }
        // studentId stays 0 unless the session's class info has a member.
        if (AppSession.getInstance().getClassInfo() != null
                && AppSession.getInstance().getClassInfo().member != null) {
            studentId = AppSession.getInstance().getClassInfo().member.getId();
        }
    }

    public void loadRecords() {
        if (classInfo != null && taskId > 0L) {
            activity.showProgressDialog();
            model.queryScheduleRecords(classInfo.getId(), taskId);
        }
    }

    @Override
    public void readRecords(StudentClassRes.TaskRecordBean res) {
        // The dialog is closed even when data or records are missing; in that case the list and
        // the activity are left unchanged.
        activity.closeProgressDialog();
        StudentClassRes.TaskItem item = res.data;
        if (item != null && item.records != null) {
            if (res.task != null) {
                // jumpType is static, so this value applies to every ClassDayRank and is set
                // before the sort and display.
                StudentClassTask.ClassDayRank.jumpType = res.task.taskSubType;
            }
            StudentClassTask.ClassDayRank rnk = null;
            // Order comes from ClassDayRank's natural ordering. Ranks are assigned after sorting,
            // so the first record gets 1.
            Collections.sort(item.records);
            int rank = 1;
            for (StudentClassTask.ClassDayRank r : res.data.records) {
                r.rank = rank++;
                // A row matches on either the class member's id or the session student id, but
                // only when classInfo.member is non-null. If several rows match the last one wins;
                // if none match, null is passed to showRank.
                if (classInfo.member != null && (r.classStudentId == classInfo.member.getId()
                        || studentId == r.classStudentId)) {
                    // 找到我自己的排名数据
                    rnk = r;
                }
            }
            // The list is refilled in place, so the reference returned by getRanks stays current.
            ranks.clear();
            ranks.addAll(res.data.records);
            activity.showRank(rnk);
        }
    }

    @Override
    public void readRes(StudentClassRes res) {
        activity.closeProgressDialog();
    }

    @Override
    public void readTaskRes(StudentClassRes.TasksRes res) {

    }

    @Override
    public void requestError(String msg) {
        activity.closeProgressDialog();
        activity.showToast(msg);
    }
}
