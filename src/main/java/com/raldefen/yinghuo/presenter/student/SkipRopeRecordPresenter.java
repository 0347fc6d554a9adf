/*
 * Drives the skip-rope history screen: it shows the current user's stored records at once, then
 * pages records from the server through DeviceSportRecordModel, whose callbacks (read,
 * readDetailSuccess, requestError, deleteSuccess) come back here. Each loaded page is merged into
 * records and, through groupRecords, into parallel lists of month keys and per-month groups that
 * the activity reads through the getters. Tapping a record either opens the finish screen directly
 * or first fetches its detail, which then routes to the one-minute test or the finish screen.
 * selectedRecord and selectedId carry the user's choice from a request to its callback.
 */
package com.raldefen.yinghuo.presenter.student;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.CommonDeviceFinishActivity;
import com.raldefen.yinghuo.activity.common.SkipMinuteTestActivity;
import com.raldefen.yinghuo.activity.skiprope.SkipRopeRecordActivity;
import com.raldefen.yinghuo.bean.common.SportCommonBean;
import com.raldefen.yinghuo.bean.health.FamilyMemberInfo;
import com.raldefen.yinghuo.bean.student.StudentClassRes;
import com.raldefen.yinghuo.bean.student.StudentClassTask;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.models.BaseHttpModel;
import com.raldefen.yinghuo.models.student.DeviceSportRecordModel;
import com.raldefen.yinghuo.utils.DateUtils;
import com.raldefen.yinghuo.utils.SpUtils;
import com.raldefen.yinghuo.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import base.BasePresenter;
import app.dao.DataObjectDao;

public class SkipRopeRecordPresenter extends BasePresenter implements DeviceSportRecordModel.CallBack {
    private DeviceSportRecordModel recordModel;
    private SkipRopeRecordActivity activity;
    private SportCommonBean selectedRecord;
    /**
     * Member whose records are fetched and, in family mode, whose head image is looked up; starts
     * empty.
     */
    public String memberId = "";
    /**
     * Id handed to loadByMember; deleteSuccess removes the local row with this id.
     */
    public String selectedId;
    /**
     * Set once a page returns fewer than 20 items; after that loadMore does nothing until refresh
     * or page 0 resets it.
     */
    private boolean noMoreData;
    /**
     * Zero-based server page; page 0 makes read and groupRecords clear the lists first.
     */
    private int pageIndex;
    /**
     * True while a page request is being handled; requestError uses it to decide whether to roll
     * back pageIndex.
     */
    private boolean loading;
    /**
     * Flat list handed to the activity: server records plus, after page 0, local records still
     * waiting for upload.
     */
    private List<SportCommonBean> records = new ArrayList<>();
    // 原始分组列表：每个子列表是一组（按月同组）的运动记录
    private ArrayList<ArrayList<SportCommonBean>> groupedRecords = new ArrayList<>();
    // 每组对应的月份，如"2020-11"
    private ArrayList<String> groupKeys = new ArrayList<>();
    private ArrayList<SportCommonBean> currentGroup; // 当前记录所属的分组
    private SportCommonBean lastRecord = null; // 上一条记录，用于判断分组信息
    private boolean familyMode;

    public SkipRopeRecordPresenter(SkipRopeRecordActivity activity) {
        this.activity = activity;
        // The model is created with this presenter as its callback, so its results arrive in the
        // overridden methods below.
        recordModel = new DeviceSportRecordModel(this);
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
    }

    /**
     * Removes the row from the screen first, then from the local database, matching on selectedId
     * as set by loadByMember.
     */
    @Override
    public void deleteSuccess() {
        activity.removeSelectedRecord();
        DataObjectDao.getInstance().deleteByColumn("id", selectedId, SportCommonBean.class);
    }

    /**
     * Ignores the passed model and installs recordModel as the base class's model.
     */
    @Override
    public void setModel(BaseHttpModel model) {
        this.model = recordModel;
    }
    /**
     * Sends a delete request for the given id, with familyMode, through recordModel and keeps the
     * id in selectedId for deleteSuccess.
     */
    public void loadByMember(String memberId) {
        this.selectedId = memberId;
        recordModel.deleteRecord(memberId, familyMode);
    }

    /**
     * Returns the live list, not a copy, so callers see later page loads.
     */
    public List<SportCommonBean> getRecords() {
        return records;
    }

    @Override
    public void uploadSuccess(StudentClassRes.TaskCompleteRes readData) {

    }

    /**
     * Shows the progress dialog and requests the full record; readDetailSuccess or requestError
     * closes the dialog.
     */
    public void uploadRecord(SportCommonBean commonBean) {
        activity.showProgressDialog();
        recordModel.fetchDetail(commonBean);
    }

    // 通用分组方法
    private void groupRecords(List<SportCommonBean> data) {
        if (pageIndex == 0) {
            groupKeys.clear();
            groupedRecords.clear();
        }
        // A batch shorter than 20 items is taken as the last page.
        if (data.size() < 20) {
            noMoreData = true;
        }
        int size = groupKeys.size();
        // Day and weekday of the previous record; these are local, so the hide-date check restarts
        // on each call while grouping does not.
        String lastDayStr = null, lastTimeStr = null;
        for (int i = 0; i < data.size(); i++) {
            SportCommonBean bean = data.get(i);
            try {
                if (!StringUtils.isEmpty(bean.startTime)) {
                    String[] times = bean.startTime.split("-");
                    // The month key is the first two dash-separated parts of startTime, so
                    // 2020-11-05 08:30:00 gives 2020-11.
                    String recordMonth = times[0] + "-" + times[1];
                    if (lastRecord == null) {
                        // 从第一个开始，开始新的分组
                        currentGroup = new ArrayList<>();
                        groupedRecords.add(currentGroup);
                        currentGroup.add(bean);
                        groupKeys.add(recordMonth);
                    } else {
                        String[] split = lastRecord.startTime.split("-");
                        if (recordMonth.equals(split[0] + "-" + split[1])) {
                            // 同一个月，在当前分组中添加
                            if (!lastRecord.startTime.equals(bean.startTime)) {
                                // A record whose startTime equals the previous one's is left out
                                // of the group but still becomes lastRecord.
                                currentGroup.add(bean);
                            }
                        } else {
                            // 不同月，开启新的分组
                            groupKeys.add(recordMonth);
                            currentGroup = new ArrayList<>();
                            currentGroup.add(bean);
                            groupedRecords.add(currentGroup);
                        }
                    }
                } else {
                    // Records without a startTime are skipped entirely and do not become
                    // lastRecord.
                    continue;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A startTime with fewer than two dash parts throws here and stops grouping the
                // rest of this batch.
                break;
            }
            // 与上一条记录日期相同时不显示日期
            try {
                Date date = DateUtils.parseDate(bean.startTime, DateUtils.DATE_TIME_FORMAT);
                String currDayStr = DateUtils.formatDay(bean.startTime);
                String currTimeStr = DateUtils.getWeekDay(date);
                // The date is shown by default; it is hidden only when both the day string and the
                // weekday match the previous record in this batch.
                bean.setShowDayFlag(true);
                if (!TextUtils.isEmpty(lastDayStr) && !TextUtils.isEmpty(lastTimeStr)) {
                    if (lastDayStr.equals(currDayStr) && lastTimeStr.equals(currTimeStr)) {
                        bean.setShowDayFlag(false);
                    } else {
                        bean.setShowDayFlag(true);
                    }
                }
                lastTimeStr = currTimeStr;
                lastDayStr = currDayStr;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Updated even when date parsing failed, so the next record is grouped against this
            // one.
            lastRecord = bean;
        }
    }

    public ArrayList<ArrayList<SportCommonBean>> getGroupedRecords() {
        return groupedRecords;
    }

    public ArrayList<String> getGroupKeys() {
        return groupKeys;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isFamilyMode() {
        return familyMode;
    }

    /**
     * Resets paging and grouping, shows the current user's stored records newest first, and
     * requests page 0 from the server.
     */
    public void refresh() {
        if (records != null) {
            records.clear();
            groupedRecords.clear();
            groupKeys.clear();
        }
        lastRecord = null;
        pageIndex = 0;
        noMoreData = false;
        activity.showProgressDialog();
        List<SportCommonBean> localDatas = (List<SportCommonBean>) DataObjectDao.getInstance().listByColumnSuffix(
                "userId", App.getUserId(), SportCommonBean.class, " order by startTime desc");
        records.addAll(localDatas);
        recordModel.fetchDeviceRecords(memberId, pageIndex, "100");
        // Stored rows are shown right away when any exist; read later replaces them with the
        // server page and keeps only those with uploadStatus 0.
        if (records.size() != 0) {
            groupRecords(records);
            activity.showRecords(records);
        }
    }

    /**
     * pageIndex is advanced before the request; requestError steps it back if the request fails.
     */
    public void loadMore() {
        if (!noMoreData && !loading) {
            loading = true;
            ++pageIndex;
            recordModel.fetchDeviceRecords(memberId, pageIndex, "100");
        }
    }

    public void onRecordClick(SportCommonBean record) {
        selectedRecord = record;
        // A record with maxBpm 0 first has its detail fetched; otherwise the finish screen opens
        // from the list data.
        if (selectedRecord.maxBpm==0) {
            uploadRecord(selectedRecord);
        } else {
            jumpToFinish(selectedRecord);
        }
    }
    public void startMinuteTest(SportCommonBean commonBean) {
        selectedRecord = commonBean;
        // A record with a grade opens the one-minute test, and its stored row gets that grade and
        // jumpType 3; without a grade the detail is fetched instead.
        if (commonBean.grade > 0) {
            Intent intent = new Intent(activity, SkipMinuteTestActivity.class);
            intent.putExtra("level", commonBean.grade);
            if (StringUtils.isNumber(commonBean.mainKey)) {
                // A numeric mainKey overrides num, e.g. mainKey "152" sends num 152.
                commonBean.num = Integer.valueOf(commonBean.mainKey);
            }
            intent.putExtra("num", commonBean.num);
            ContentValues contentValues = new ContentValues();
            contentValues.put("grade", commonBean.grade);
            contentValues.put("jumpType", 3);
            intent.putExtra("gender", commonBean.gender);
            if (selectedRecord != null) {
                DataObjectDao.getInstance().updateById(selectedRecord.getId(), contentValues, SportCommonBean.class);
            }
            intent.putExtra("startTime", commonBean.startTime);
            intent.putExtra("historyRecord", true);
            activity.startActivity(intent);
        } else {
            uploadRecord(commonBean);
        }
    }
    /**
     * Takes most values from selectedRecord but id, jumpType, bpms and maxBpm from commonBean;
     * when called from readDetailSuccess, commonBean is the fetched detail while selectedRecord is
     * the tapped list item.
     */
    public void jumpToFinish(SportCommonBean commonBean) {
        Intent intent = new Intent(activity, CommonDeviceFinishActivity.class);
        int num;
        // The count falls back from distance to a numeric mainKey to num: distance 0 with mainKey
        // "152" gives 152.
        num = selectedRecord.distance > 0 ? selectedRecord.distance
                : (StringUtils.isNumber(selectedRecord.mainKey) ? Integer.valueOf(selectedRecord.mainKey) : selectedRecord.num);
        intent.putExtra("num", num);
        intent.putExtra("title", context.getString(R.string.title_skiprope));
        intent.putExtra("id", String.valueOf(commonBean.getId()));
        intent.putExtra("historyRecord", true);
        intent.putExtra("startTime", selectedRecord.startTime);
        intent.putExtra("duration", selectedRecord.duration);
        // Calorie is sent divided by 1000 as a float, e.g. 12500 becomes 12.5.
        intent.putExtra("calorie", ((float) selectedRecord.calorie) / 1000);
        intent.putExtra("actionType", 100);
        intent.putExtra("breakOff", selectedRecord.otherValue1);
        intent.putExtra("continuity", selectedRecord.otherValue2);
        intent.putExtra("mode", commonBean.jumpType);
        ArrayList<StudentClassTask.RecordBpm> bpms = commonBean.bpms;
        if (bpms != null) {
            intent.putExtra("bpms", bpms);
        }
        intent.putExtra("maxBpm", commonBean.maxBpm);
        //未上传的记录一并传递，可重新上传
        if (selectedRecord.uploadStatus == 0) {
            intent.putExtra("record", selectedRecord);
        }
        // In family mode the member's head image is attached, and the stored record's jumpType and
        // timeSec are reset to 0 before launch.
        if (familyMode) {
            if (selectedRecord != null) {
                FamilyMemberInfo memberInfo = (FamilyMemberInfo) DataObjectDao.getInstance()
                        .getByColumn("id", memberId, FamilyMemberInfo.class);
                if (memberInfo != null) {
                    intent.putExtra("headUrl", memberInfo.headUrl);
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put("jumpType", 0);
                contentValues.put("timeSec", 0);
                DataObjectDao.getInstance().updateById(selectedRecord.getId(), contentValues, SportCommonBean.class);
            }
        }
        activity.startActivity(intent);
    }

    @Override
    public void read(List<SportCommonBean> data) {
        List<SportCommonBean> pending = new ArrayList<>();
        if (pageIndex == 0) {
            // 本地尚未上传的记录继续显示
            for (SportCommonBean record : records) {
                if (record.uploadStatus == 0) {
                    pending.add(record);
                }
            }
            records.clear();
            groupedRecords.clear();
            groupKeys.clear();
            lastRecord = null;
            noMoreData = false;
        }
        loading = true;
        if (data.size() < 20) {
            noMoreData = true;
        }
        records.addAll(data);
        DataObjectDao.getInstance().addAll(data);
        if (pending.size() > 0) {
            // The page is copied before pending records are added, so the database receives only
            // server data and the callback's list is left unchanged.
            data = new ArrayList<>(data);
            data.addAll(pending);
            records.addAll(pending);
        }
        // Sorting uses SportCommonBean's own ordering and affects only the list passed to
        // groupRecords, not records.
        Collections.sort(data);
        // 对记录按月分组显示
        groupRecords(data);
        activity.showRecords(records);
        activity.closeProgressDialog();
        loading = false;
    }

    @Override
    public void readDetailSuccess(SportCommonBean.RecordDetailRes res) {
        if (res != null && res.data != null) {
            // jumpType 3 routes to the minute test; any other type, or a missing detail, opens the
            // finish screen.
            if (res.data.jumpType == 3) {
                if (selectedRecord != null) {
                    // Grade and gender are copied onto the tapped record so the later database
                    // update and test screen use the fetched values.
                    selectedRecord.grade = res.data.grade;
                    selectedRecord.gender = res.data.gender;
                }
                if (res.data.grade <= 0) {
                    // 详情中也没有年级时用上次选择的年级，避免反复请求详情
                    res.data.grade = (int) SpUtils.get(context, "cache_data", "skip_one_minute_test_grade", 1);
                }
                startMinuteTest(res.data);
            } else {
                jumpToFinish(res.data);
            }
        } else {
            jumpToFinish(selectedRecord);
        }
        activity.closeProgressDialog();
    }

    @Override
    public void readUserRes(List<SportCommonBean> data) {
        // Handled exactly like a page from read.
        read(data);
    }

    @Override
    public void requestError(String msg) {
        // Shows the server message, or a generic error when it is empty, and undoes the page
        // advance made by loadMore.
        activity.showToast(StringUtils.isEmpty(msg) ? activity.getString(R.string.error_other_server) : msg);
        activity.closeProgressDialog();
        if (loading && pageIndex > 0) {
            pageIndex--;
        }
        loading = false;
    }
}
