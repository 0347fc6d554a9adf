/*
 * Shows how a class completed one task and lets the viewer like or comment on records.
 * loadIntentExtras reads the class and task id from the intent and must run before loadRecords,
 * which does not call it. readRecords fills in missing star ratings and hands all records to
 * rankList and the completion counts to the activity. Likes and comments go through
 * SkipRopeActiveModel. The tapped view is remembered, so the matching success callback can update
 * that view's selected state and tag.
 */
package com.raldefen.yinghuo.presenter.student;

import android.content.Context;
import android.view.View;

import base.BasePresenter;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.skiprope.StudentsWorkCompleteStateActivity;
import com.raldefen.yinghuo.bean.student.StudentClassInfo;
import com.raldefen.yinghuo.bean.student.StudentClassRes;
import com.raldefen.yinghuo.bean.student.StudentClassTask;
import com.raldefen.yinghuo.models.student.SkipRopeActiveModel;
import com.raldefen.yinghuo.models.student.SkipRopeWorksModel;
import com.raldefen.yinghuo.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class WorkCompleteStatePresenter extends BasePresenter implements
        SkipRopeWorksModel.CallBack, SkipRopeActiveModel.CallBack{

    private StudentsWorkCompleteStateActivity activity;
    private SkipRopeWorksModel worksModel;
    private SkipRopeActiveModel  activeModel;
    private StudentClassInfo classInfo;

    private List<StudentClassTask.ClassDayRank> rankList = new ArrayList<StudentClassTask.ClassDayRank>();
    private long taskId;
    /**
     * Holds only the latest tapped like view, so a second tap before the first response redirects
     * the success update to the newer view.
     */
    private View likeView;
    private View commentView;
    /**
     * Kept until commentSuccess, which stores it as the comment view's tag.
     */
    private String commentText;

    public WorkCompleteStatePresenter(StudentsWorkCompleteStateActivity activity) {
        this.activity = activity;
        this.context = activity;
        setContext(activity);
        worksModel = new SkipRopeWorksModel(this);
        activeModel = new SkipRopeActiveModel(this);
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
    }

    @Override
    public void commentSuccess() {
        activity.closeProgressDialog();
        activity.showToast(R.string.save_success);
        if(commentView!=null){
            // The view's tag becomes the text just sent, and the selected state marks it as
            // commented.
            commentView.setTag(commentText);
            commentView.setSelected(true);
        }
    }

    public void submitComment(View view, long id, String msg) {
        this.commentText = msg;
        commentView = view;
        activity.showProgressDialog();
        activeModel.submitComment(id,msg);
    }

    public StudentClassInfo getClassInfo() {
        return classInfo;
    }

    public List<StudentClassTask.ClassDayRank> getRankList() {
        return rankList;
    }

    public void loadIntentExtras(){
        classInfo = (StudentClassInfo) activity.getIntent().getSerializableExtra("classInfo");
        // The extra carries the task id after the first underscore
        String _taskId = activity.getIntent().getStringExtra("data");
        // A "data" extra such as "x_42" yields taskId 42. Without an underscore after the first
        // character, taskId stays at its previous value.
        if(StringUtils.isNotEmpty(_taskId)&&_taskId.indexOf("_")>0){
            taskId = Long.valueOf(_taskId.split("_")[1]);
        }
    }

    public void toggleLike(View v, long id, boolean isLike) {
        likeView = v;
        activity.showProgressDialog();
        // isLike goes only to the model. On success the view is toggled from its own tag, not from
        // this flag.
        activeModel.submitLike(id,isLike);
    }

    public void loadRecords() {
        // Returns without a request when loadIntentExtras found no class or no positive task id.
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
    public void likeSuccess() {
        activity.closeProgressDialog();
        if(likeView!=null){
            // The tag holds 1 when liked and 0 when not
            if (likeView.getTag()!=null&&((int)likeView.getTag()) !=0) {
                likeView.setSelected(false);
                likeView.setTag(0);
            }else {
                likeView.setSelected(true);
                likeView.setTag(1);
            }
        }
    }

    @Override
    public void readRes(StudentClassRes res) {
        activity.closeProgressDialog();
    }

    @Override
    public void readRecords(StudentClassRes.TaskRecordBean res) {
        this.activity.closeProgressDialog();
        if(res.data!=null&&res.data.records!=null){
            for(StudentClassTask.ClassDayRank rank:res.data.records){
                // Ratings are filled in for any record with a positive count and duration, even
                // one below the task target. Records with an existing non-zero rateStar keep it.
                if(rank.num>0&&rank.duration>0){
                    if(rank.rateStar==0)
                    rank.rateStar = SkipRopeQuizPresenter.calculateRating(rank.duration,rank.num,classInfo.grade, rank.gender, activity)[0];
                }
            }
            rankList.clear();
            // Every record is listed, whether or not it completed the task.
            rankList.addAll(res.data.records);
            activity.updateCompleteState(res.data.totalNum, res.data.finishedNum);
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
