/*
 * Builds the completion chart for one class and one task on a student-facing screen. loadRecords
 * first reads the class and the task id from the intent, then asks the works model for that task's
 * schedule records. readRecords sorts the records two ways. Those that reach the task target are
 * counted into star-rating buckets, and a rating is computed where none is stored. The rest go
 * into rankList for the activity to list one by one.
 */
package com.raldefen.yinghuo.presenter.student;

import android.content.Context;

import base.BasePresenter;

import com.raldefen.yinghuo.activity.skiprope.StudentsCompleteChartActivity;
import com.raldefen.yinghuo.bean.student.StudentClassInfo;
import com.raldefen.yinghuo.bean.student.StudentClassRes;
import com.raldefen.yinghuo.bean.student.StudentClassTask;
import com.raldefen.yinghuo.models.student.SkipRopeWorksModel;
import com.raldefen.yinghuo.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CompleteChartPresenter extends BasePresenter implements SkipRopeWorksModel.CallBack {

    private StudentsCompleteChartActivity activity;
    private SkipRopeWorksModel worksModel;
    private List<StudentClassTask.ClassDayRank> rankList = new ArrayList<StudentClassTask.ClassDayRank>();
    private StudentClassInfo classInfo;
    private long taskId;

    public CompleteChartPresenter(StudentsCompleteChartActivity activity) {
        this.activity = activity;
        this.context = activity;
        setContext(activity);
        worksModel = new SkipRopeWorksModel(this);
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
    }

    public List<StudentClassTask.ClassDayRank> getRankList() {
        return rankList;
    }

    /**
     * For a "data" extra such as "x_42", split gives "42" and taskId becomes 42. indexOf > 0
     * rejects a leading underscore. With no underscore, taskId keeps its old value, which starts
     * at 0.
     */
    public void loadIntentExtras(){
        classInfo = (StudentClassInfo) activity.getIntent().getSerializableExtra("classInfo");
        // The extra carries the task id after the first underscore
        String _taskId = activity.getIntent().getStringExtra("data");
        if(StringUtils.isNotEmpty(_taskId)&&_taskId.indexOf("_")>0){
            taskId = Long.valueOf(_taskId.split("_")[1]);
        }
    }

    public void loadRecords() {
        loadIntentExtras();
        // Returns quietly, with no dialog and no request, when the class is missing or no positive
        // task id was parsed.
        if(classInfo==null||taskId<=0){
            return ;
        }
        activity.showProgressDialog();
        worksModel.queryScheduleRecords(classInfo.getId(),taskId);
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
    public void readTaskRes(StudentClassRes.TasksRes res) {

    }

    @Override
    public void readRes(StudentClassRes res) {
        activity.closeProgressDialog();
    }

    @Override
    public void readRecords(StudentClassRes.TaskRecordBean res) {
        activity.closeProgressDialog();
        if(res.data!=null&&res.data.records!=null){
            // The list is reset only when records arrived. A response without records leaves the
            // previous list and statistics in place.
            rankList.clear();
            int one=0,two=0,three=0,other=0;
            for(StudentClassTask.ClassDayRank rank:res.data.records){
                // A record counts as completed only when num reaches the task's taskValue and some
                // duration was recorded.
                if(rank.num>=res.data.task.taskValue&&rank.duration>0){
                    // A rateStar of 0 is treated as unrated. The first element of calculateRating,
                    // computed from duration, count, class grade and gender, is stored back on the
                    // record.
                    if(rank.rateStar==0){
                        rank.rateStar = SkipRopeQuizPresenter.calculateRating(
                                rank.duration,rank.num,classInfo.grade, rank.gender, activity)[0];
                    }
                    // Buckets: 4 stars go to one, 3 to two, 2 to three, and anything else to
                    // other. For example, ratings 4, 4 and 2 give one=2, two=0, three=1, other=0.
                    if(rank.rateStar==4){
                        one++;
                    }else if(rank.rateStar==3){
                        two++;
                    }else if(rank.rateStar==2){
                        three++;
                    }else {
                        other++;
                    }
                }else {
                    // Unfinished records are listed individually
                    rankList.add(rank);
                }
            }
            // The total and finished numbers come from the server, and the star buckets are the
            // counts computed above.
            activity.updateStatistics(res.data.totalNum, res.data.finishedNum, one, two, three, other);
        }
    }

    @Override
    public void completeTaskSuccess(StudentClassRes.TaskCompleteRes res) {

    }

    @Override
    public void requestError(String msg) {
        activity.closeProgressDialog();
        activity.showToast(msg);
    }

}
