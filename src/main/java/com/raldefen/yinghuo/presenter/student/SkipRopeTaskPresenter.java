/*
 * Uploads the progress of a skip-rope task and then moves from the in-task screen to the finish
 * screen. startSkipRope must come first: it notes the start time, shows the progress dialog, keeps
 * the task record and sends it through SkipRopeWorksModel. completeTaskSuccess keeps the dialog
 * open for at least two seconds before handleCompleteRes runs, and both the success and error
 * paths end in finishWithRecord, which closes the activity.
 */
package com.raldefen.yinghuo.presenter.student;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.CommonDeviceFinishActivity;
import com.raldefen.yinghuo.activity.skiprope.SkipRopeInTaskActivity;
import com.raldefen.yinghuo.bean.common.SkipDataBean;
import com.raldefen.yinghuo.bean.student.StudentClassRes;
import com.raldefen.yinghuo.bean.student.StudentClassTask;
import com.raldefen.yinghuo.models.student.SkipRopeWorksModel;

import java.util.ArrayList;

import base.BasePresenter;

public class SkipRopeTaskPresenter extends BasePresenter implements SkipRopeWorksModel.CallBack {
    private SkipRopeWorksModel worksModel;
    private StudentClassTask.TaskProceedRecord taskRecord;
    private SkipRopeInTaskActivity activity;
    private Handler handler;
    private SkipDataBean skipData;
    private long startElapsed; // 开始时间（SystemClock.elapsedRealtime()）

    public SkipRopeTaskPresenter(SkipRopeInTaskActivity activity) {
        this.activity = activity;
        this.context = activity;
        setContext(activity);
        worksModel = new SkipRopeWorksModel(this);
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
    }

    @Override
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.release();
    }

    @Override
    public void addSuccess(StudentClassRes userInfo) {

    }

    @Override
    public void addFail(String msg) {

    }

    @Override
    public void readRes(StudentClassRes readData) {

    }

    @Override
    public void readTaskRes(StudentClassRes.TasksRes tasksRes) {

    }

    @Override
    public void readRecords(StudentClassRes.TaskRecordBean res) {

    }

    @Override
    public void completeTaskSuccess(final StudentClassRes.TaskCompleteRes res) {
        // Example: a reply after 500 ms waits another 1500 ms; one after 2500 ms is handled at
        // once.
        long elapsed = SystemClock.elapsedRealtime() - startElapsed;
        // 进度框至少显示2秒
        if (elapsed < 2000) {
            // The Handler uses the looper of the thread delivering this callback and is kept in a
            // field so release can cancel it.
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.closeProgressDialog();
                    handleCompleteRes(res);
                }
            }, 2000 - elapsed);
        } else {
            activity.closeProgressDialog();
            handleCompleteRes(res);
        }
    }

    /**
     * With no response the activity is told the save succeeded and stays open; otherwise the
     * returned record, if any, updates the upload state and supplies the id.
     */
    private void handleCompleteRes(StudentClassRes.TaskCompleteRes res) {
        if (res != null) {
            long id = 0;
            if (res.data != null && res.data.record != null) {
                activity.updateUploadStatus(res.data.record);
                id = res.data.record.getId();
            }
            finishWithRecord(id);
        } else {
            activity.onSaveSuccess();
        }
    }
    /**
     * Launches the finish screen only when a task record exists, and always finishes the activity.
     * A positive server id lets that screen load the saved record; with id 0 the local task record
     * is sent instead.
     */
    private void finishWithRecord(long id) {
        if (taskRecord != null) {
            Intent intent = new Intent(activity, CommonDeviceFinishActivity.class);
            intent.putExtra("actionType", taskRecord.actionType);
            intent.putExtra("startTime", taskRecord.startTime);
            intent.putExtra("calorie", ((float) taskRecord.calorie) / 1000);
            intent.putExtra("num", taskRecord.num);
            intent.putExtra("duration", taskRecord.duration);
            if (id > 0) {
                intent.putExtra("id", String.valueOf(id));
            } else {
                intent.putExtra("taskRecord", taskRecord);
            }
            intent.putExtra("title", activity.getString(R.string.title_skiprope));
            intent.putExtra("breakOff", taskRecord.otherValue1);
            intent.putExtra("continuity", taskRecord.otherValue2);
            intent.putExtra("historyRecord", true);
            // params is dereferenced for bpms and maxBpm, so it must be set on the task record.
            ArrayList<StudentClassTask.RecordBpm> bpms = taskRecord.params.bpmsRecord;
            if (bpms != null) {
                intent.putExtra("bpms", bpms);
            }
            intent.putExtra("maxBpm", taskRecord.params.maxBpm);
            activity.startActivity(intent);
        }
        activity.finish();
    }

    @Override
    public void deleteSuccess() {

    }

    @Override
    public void requestError(String msg) {
        activity.closeProgressDialog();
        activity.showToast(msg);
        // On failure the finish screen still opens, using id 0 and so the local task record.
        finishWithRecord(0);
    }

    public void startSkipRope(StudentClassTask.TaskProceedRecord record) {
        startElapsed = SystemClock.elapsedRealtime();
        activity.showProgressDialog();
        this.taskRecord = record;
        worksModel.updateTaskProceed(record);
    }

    public void saveSkipData(SkipDataBean skipDataBean) {
        this.skipData = skipDataBean;
        worksModel.setSkipData(skipDataBean);
    }
}
