package app.presenter;

import android.content.Intent;

import base.BasePresenter;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.aisports.AiSportRecordDetailActivity;
import com.raldefen.yinghuo.activity.aisports.LivePreviewActivity;
import com.raldefen.yinghuo.bean.student.StudentClassRes;
import com.raldefen.yinghuo.bean.student.StudentClassTask;
import com.raldefen.yinghuo.models.student.SkipRopeWorksModel;

import java.util.HashMap;
import java.util.Map;

/**
 * AI运动成绩提交
 */

public class SkipRopeResultPresenter extends BasePresenter implements SkipRopeWorksModel.CallBack {
    private SkipRopeWorksModel worksModel;
    // 页面
    private LivePreviewActivity activity;


    public SkipRopeResultPresenter(LivePreviewActivity activity) {
        this.activity = activity;
        worksModel = new SkipRopeWorksModel(this);
        context = activity;
        titles.put(1000, "俯卧撑");
        titles.put(1002, "深蹲");
        titles.put(1003, "开合跳");
        titles.put(1001, "仰卧起坐");
        titles.put(1006, "原地跑");
        titles.put(1005, "高抬腿");
        titles.put(1004, "踢毽子");
        titles.put(1007, "原地臀踢");

        calorieRates.put(1000, 0.0075f);
        calorieRates.put(1002, 0.005f);
        calorieRates.put(1003, 0.0045f);
        calorieRates.put(1001, 0.0055f);
        calorieRates.put(1006, 0.001f);
        calorieRates.put(1005, 0.002f);
        calorieRates.put(1004, 0.002f);
        calorieRates.put(1007, 0.002f);
    }

    private Map<Integer, String> titles = new HashMap<>();
    private Map<Integer, Float> calorieRates = new HashMap<>();
    private int exerciseType;

    private StudentClassTask.TaskProceedRecord pendingRecord;

    @Override
    public void completeTaskSuccess(StudentClassRes.TaskCompleteRes res) {
        activity.updateUploadStatus(res);
        activity.closeProgressDialog();
        activity.showToast(R.string.save_success);
            if (pendingRecord != null) {
                Intent intent =
                        new Intent(activity, AiSportRecordDetailActivity.class);
                intent.putExtra("duration", pendingRecord.duration);
                intent.putExtra("calorie", pendingRecord.calorie / 1000f);
                intent.putExtra("title", selectTitle(exerciseType));
                intent.putExtra("count", pendingRecord.num);
                intent.putExtra("startTime", pendingRecord.startTime);
                if(exerciseType == 1000){
                    intent.putExtra("img", R.drawable.ss_wuwocheng);
                }else if(exerciseType == 1001){
                    intent.putExtra("img", R.drawable.ss_yangwoqizuo);
                }else if(exerciseType == 1002){
                    intent.putExtra("img", R.drawable.ss_shendun);
                }else if(exerciseType == 1003){
                    intent.putExtra("img", R.drawable.ss_kaihetiao);
                }else if(exerciseType == 1004){
                    intent.putExtra("img", R.drawable.ss_tijianzi);
                }else if(exerciseType == 1005){
                    intent.putExtra("img", R.drawable.ss_gaotaitui);
                }else if(exerciseType == 1006){
                    intent.putExtra("img", R.drawable.ss_yuandiipao);
                }else if(exerciseType == 1007){
                    intent.putExtra("img", R.drawable.ss_yuandititun);
                }
                activity.startActivity(intent);
            }
            activity.finish();
    }

    /**
     * 上传记录
     */
    public void submitRecord(StudentClassTask.TaskProceedRecord proceedRecord) {
        activity.showProgressDialog();
        this.pendingRecord = proceedRecord;
        worksModel.updateTaskProceed(proceedRecord);
    }


    public String selectTitle(int sportType) {
        exerciseType = sportType;
        return titles.get(sportType);
    }

    public float getCalorieRate() {
        if (calorieRates.containsKey(exerciseType)) {
            return calorieRates.get(exerciseType);
        } else {
            return 0.005f;
        }
    }

    @Override
    public void readTaskRes(StudentClassRes.TasksRes res) {

    }

    @Override
    public void readRecords(StudentClassRes.TaskRecordBean res) {

    }

    @Override
    public void deleteSuccess() {
    }

    @Override
    public void requestError(String error) {
        activity.closeProgressDialog();
        activity.showToast(error);
    }

    @Override
    public void readRes(StudentClassRes res) {

    }

    @Override
    public void addSuccess(StudentClassRes res) {

    }

    @Override
    public void addFail(String errorCode) {

    }
}
