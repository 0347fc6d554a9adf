/*
 * Syncs skip-rope records from a bound rope over BLE. Commands go out as BLE advertisements, and
 * replies come back as scan results that a bound BTScanService passes to setData. Each state-8 or
 * state-9 reply becomes up to two RecordItems in recordItems, and another segment request follows
 * until the rope reports state 9. finishTraining then starts a background thread that uploads
 * pending items one at a time through CommonRecordModel, whose callbacks release the uploading
 * flag and advance each item's uploadState. init must run first, because it creates the Handler,
 * the calendars and the command helper that the other methods use.
 */
package com.raldefen.yinghuo.presenter.student;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import base.BasePresenter;

import app.dao.DataObjectDao;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.skiprope.SkipRopeSyncActivity;
import com.raldefen.yinghuo.bean.common.BluetoothDeviceC;
import com.raldefen.yinghuo.bean.common.SportCommonBean;
import com.raldefen.yinghuo.bean.health.FamilyMemberInfo;
import com.raldefen.yinghuo.bean.student.StudentClassRes;
import com.raldefen.yinghuo.bean.student.StudentClassTask;
import com.raldefen.yinghuo.helper.BLEDeviceHelper;
import com.raldefen.yinghuo.helper.SkipRopeCmdHelper;
import com.raldefen.yinghuo.helper.SportCalculator;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.info.AppSession;
import com.raldefen.yinghuo.models.student.CommonRecordModel;
import com.raldefen.yinghuo.service.BTScanService;
import com.raldefen.yinghuo.service.ProtectBgScanService;
import com.raldefen.yinghuo.utils.ActivityStackManager;
import com.raldefen.yinghuo.utils.BeanParamsUtils;
import com.raldefen.yinghuo.utils.DateUtils;
import com.raldefen.yinghuo.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import com.raldefen.yinghuo.utils.FormatUtils;

/**
 * 跳绳记录快速同步Presenter
 */
public class SkipRopeSyncPresenter extends BasePresenter implements CommonRecordModel.CallBack, BTScanService.DataCallBack {

    private SkipRopeSyncActivity activity;
    private CommonRecordModel recordModel;

    /**
     * Base for the times given to records the rope sends without a timestamp. init sets it to the
     * current time, and setRecordTimes moves it forward one second for each such record.
     */
    private Calendar startCalendar;
    private Calendar nowCalendar;
    /**
     * One day before init. uploadRecord treats a record whose start time falls after it as a task
     * record.
     */
    private Calendar yesterdayCalendar;
    private int successCount;
    /**
     * Set once the rope reports state 9. After that toggleTraining does nothing and no further
     * segments are requested.
     */
    private boolean deviceFinished;

    private String startTimeText;
    private String endTimeText;
    private StudentClassTask targetTask;

    private boolean syncRunning;
    private Handler handler;


    /**
     * Ends the outer loop of the upload thread. It is volatile because one thread writes it and
     * the upload thread reads it.
     */
    private volatile boolean stopRequested;
    private Thread workThread;
    private boolean training;

    private long startRealtime;

    private int sportType = 100;


    private long recordBaseTime;

    /**
     * Index placed in the next state-8 request. It is incremented after each request, so
     * successive requests ask for segments 0, 1, 2 and so on.
     */
    private int segmentIndex;
    /**
     * Starts true, so sendPauseCommand sends nothing until toggleTraining has started a session
     * and cleared it.
     */
    private boolean paused = true;

    /**
     * True while one upload is in flight. The upload thread waits on it and every
     * CommonRecordModel callback resets it, so only one upload runs at a time.
     */
    private volatile boolean uploading;
    /**
     * Item being uploaded. The result callbacks write its uploadState, so it must stay set until
     * one of them fires.
     */
    private volatile StudentClassTask.RecordItem currentRecord;
    private List<StudentClassTask.RecordItem> recordItems = new ArrayList<>();
    /**
     * Last reply accepted, kept so that a repeated advertisement with the same serialNo is
     * ignored.
     */
    private SkipRopeCmdHelper.ParsedBleData lastResult;

    private Runnable disconnectTask = new Runnable() {
        @Override
        public void run() {
            disconnectDevice();
        }
    };


    /**
     * Builds the upload worker. It sleeps in 200 ms steps while an upload is in flight, then takes
     * the first item with needUpload and uploadState 0, marks it 1 and submits it. When no such
     * item is left, it sets stopRequested, clears syncRunning and switches the activity back to
     * mode 0 on the Handler's thread.
     */
    private Thread createUploadThread() {
        return new Thread() {
            @Override
            public void run() {
                super.run();

                while (!stopRequested) {
                    while (uploading) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                    currentRecord = findPendingRecord();
                    if (currentRecord != null) {
                        uploading = true;
                        currentRecord.uploadState = 1;
                        uploadRecord(recordBaseTime, currentRecord.count, currentRecord.duration, currentRecord.breakOffCount, currentRecord.continuous, currentRecord.startTime, currentRecord.endTime);
                    } else {
                        stopRequested = true;
                        syncRunning = false;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.setSyncMode(0);
                            }
                        });
                    }

                }

            }
        };
    }


    /**
     * Gives startTimeText and endTimeText the same value. A positive timestamp is taken as seconds
     * and multiplied by 1000 for Date. Otherwise startCalendar moves forward one second, so with
     * init at 10:00:00 two untimed records get 10:00:01 and 10:00:02.
     */
    private void setRecordTimes(SkipRopeCmdHelper.ParsedBleData parsedBleData) {


        if (parsedBleData.timestamp > 0) {
            startTimeText = DateUtils.formatDateTime(new Date(parsedBleData.timestamp * 1000L));
            endTimeText = startTimeText;

        } else {
            // 设备未提供时间时，依次递增1秒
            startCalendar.add(Calendar.SECOND, 1);
            endTimeText = DateUtils.formatDate(startCalendar.getTime(), DateUtils.DATE_TIME_FORMAT);
            startTimeText = endTimeText;
        }
    }

    private void sendShortCommand(String cmd) {
        sendCommand(cmd, 3500);
    }

    /**
     * Only one command is advertised at a time. The current advertisement is stopped and its
     * pending stop cancelled before the new one starts, so a later command replaces an earlier one
     * and only the latest delay applies.
     */
    private void sendCommand(String cmd, long delay) {
        disconnectDevice();
        handler.removeCallbacks(disconnectTask);
        bleHelper.startAdvertisingWithData(cmd, cmdHelper.getCmdCode(), cmdHelper.getProtocolLevel());
        handler.postDelayed(disconnectTask, delay);
    }

    /**
     * Asks the rope for the segment at segmentIndex with status code 8, advertised for 6 s.
     */
    private void sendNextSegment() {
        String seqId = cmdHelper.buildStatusCmd(8, segmentIndex);
        sendCommand(seqId, 6000); // 分段记录需要更多时间
        segmentIndex++;
    }

    private void sendStopCommand() {
        String stopCmd = cmdHelper.buildStatusCmd(9, 0);
        sendCommand(stopCmd, 8000);
    }


    /**
     * While true, setData drops all scan results. stopTraining, release and the state-9 reply set
     * it; startTraining clears it.
     */
    private boolean stopped;

    private BTScanService scanService;
    private boolean serviceBound;

    /**
     * Once the service is bound, registers this presenter as its data callback so that scan
     * results arrive in setData.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BTScanService.BTScanBinder binder = (BTScanService.BTScanBinder) service;
            scanService = binder.getService();
            scanService.setDataCallBack(SkipRopeSyncPresenter.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            scanService = null;
        }
    };


    //<editor-fold desc="=========== 蓝牙通讯实现 ==========">

    //<editor-fold desc="服务启动，回调处理程序">
    private void startScanService() {
        int scanType = 7;
        Intent scanIntent = new Intent(context, BTScanService.class);
        scanIntent.putExtra("flag", scanType);
        scanIntent.putExtra("devId", cmdHelper.getDisplayModel());
        // On Android O and later, an app not in the foreground starts the scan service as a
        // foreground service. Otherwise it starts the scan service normally, together with
        // ProtectBgScanService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !ActivityStackManager.isAppForeground(context)) {
            context.startForegroundService(scanIntent);
        } else {
            context.startService(scanIntent);
            context.startService(new Intent(context, ProtectBgScanService.class));
        }
        context.bindService(scanIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;
    }

    private void initAndStartScan() {
        if (bleHelper == null) {
            bleHelper = BLEDeviceHelper.getInstance(context);
        }
        startScanService();
    }

    private void disconnectDevice() {
        try {
            bleHelper.stopAdvertising();
        } catch (Exception e) {
        }
    }
    //</editor-fold>

    private void stopServices() {
        if (bleHelper != null) {
            if (serviceBound) {
                context.unbindService(serviceConnection);
                serviceBound = false;
                scanService = null;
            }
            context.stopService(new Intent(context, ProtectBgScanService.class));
            context.stopService(new Intent(context, BTScanService.class));
        }
    }

    //</editor-fold>
    private BLEDeviceHelper bleHelper;
    private SkipRopeCmdHelper cmdHelper;

    public SkipRopeSyncPresenter(SkipRopeSyncActivity activity) {
        this.activity = activity;
        context = this.activity;
        setContext(this.activity);
        recordModel = new CommonRecordModel(this);
    }

    /**
     * Ignored after the rope has reported state 9. Otherwise it alternates between stopping a
     * session and starting one. paused is cleared on start so that the later pause command is
     * actually sent.
     */
    public void toggleTraining() {
        if (isDeviceFinished()) {
            return;
        }
        if (training) {
            stopTraining();
            activity.showStoppedState();
        } else {
            startTraining();
            paused = false;
            activity.showSyncingState();
        }
    }

    /**
     * The first segment request is advertised before the scan service starts. startRealtime marks
     * the start time used for the elapsed time passed to onMemberIdSet.
     */
    public void startTraining() {
        stopRequested = false;
        stopped = false;
        training = true;
        sendNextSegment();
        initAndStartScan();
        startRealtime = SystemClock.elapsedRealtime();
    }

    /**
     * When nothing is waiting for upload, shows a toast and resets the mode. Otherwise starts one
     * upload thread; a second call while syncRunning is true does nothing.
     */
    public void finishTraining() {
        if (findPendingRecord() == null) {
            activity.showToast(R.string.state_sync_txt4);
            activity.setSyncMode(0);
            return;
        }
        if (!syncRunning) {
            syncRunning = true;
            stopRequested = false;
            workThread = createUploadThread();
            workThread.start();
        }
    }

    /**
     * Blocks further scan results and asks the rope to stop with status code 9, advertised for 8
     * s.
     */
    public void stopTraining() {
        stopped = true;
        training = false;
        sendStopCommand();
    }

    public boolean isTraining() {
        return training;
    }

    // 已绑定跳绳（init 时读到绑定信息）
    public boolean isRopeBound() {
        // True only if init found a bind record with bindType 21 and configured the command
        // helper.
        return cmdHelper != null;
    }

    public boolean isDeviceFinished() {
        return deviceFinished;
    }


    @Override
    public void readRes(StudentClassRes res) {

    }

    @Override
    public void setAbNormal() {

    }

    /**
     * Marks the current item done, frees the upload thread and counts the success. sportRecord is
     * the row saved by the latest uploadRecord, which belongs to the current item because uploads
     * run one at a time. That local row gets the server id and uploadStatus 1.
     */
    @Override
    public void addCommonSportSuccess(SportCommonBean.SportRes res) {
        currentRecord.uploadState = 2;
        uploading = false;
        successCount++;
        if (res.record != null) {
            ContentValues values = new ContentValues();
            values.put("id", res.record.getId());
            values.put("uploadStatus", 1);
            DataObjectDao.getInstance().updateByRowId(sportRecord.getId(), values, SportCommonBean.class);
        }
        activity.onSyncUpdate(deviceFinished);
    }

    @Override
    public void addSuccess(StudentClassRes.TaskCompleteRes res) {
        currentRecord.uploadState = 2;
        uploading = false;
        successCount++;
        activity.onSyncUpdate(deviceFinished);
    }

    @Override
    public void release() {
        stopped = true;
        stopRequested = true;
        stopServices();
        super.release();
    }

    /**
     * Marks the item as state 3 and frees the upload thread. findPendingRecord only picks state 0,
     * so the item is not tried again during this sync.
     */
    @Override
    public void requestError(String errorText) {
        currentRecord.uploadState = 3;
        uploading = false;
    }


    //<editor-fold desc="扫描服务回调">
    @Override
    public void setData(BluetoothDeviceC dev) {
        // Processing continues past the state-9 branch in the same call, so the final reply's
        // records are still added even though stopped is now set.
        if (stopped) {
            return;
        }
        SkipRopeCmdHelper.ParsedBleData parsedBleData = cmdHelper.parseType12Device(dev);
        if (parsedBleData == null) {
            return;
        }
        // State 9 means the rope is finished. Further replies are dropped, the time elapsed since
        // startTraining goes to the activity, and the start and pause commands are sent.
        if (parsedBleData.state == 9) {
            deviceFinished = true;
            stopped = true;
            long time = SystemClock.elapsedRealtime() - startRealtime;
            activity.onMemberIdSet(time);
            sendStartCommand();
        }
        if (parsedBleData.state == 8 || parsedBleData.state == 9) {
            // Repeated advertisements of one reply share a serialNo and are skipped here.
            if (lastResult != null && lastResult.serialNo == parsedBleData.serialNo) {
                return;
            }
            lastResult = parsedBleData;
            // A reply carries up to two records. Each half is kept only if both its count and its
            // duration are positive.
            if (parsedBleData.firstCount > 0 && parsedBleData.firstDuration > 0) {
                setRecordTimes(parsedBleData);
                recordItems.add(new StudentClassTask.RecordItem(parsedBleData.firstCount, parsedBleData.firstDuration, parsedBleData.firstBreakOffCount, parsedBleData.firstContinuous, startTimeText, endTimeText, parsedBleData.serialNo));
            }
            if (parsedBleData.secondCount > 0 && parsedBleData.secondDuration > 0) {
                setRecordTimes(parsedBleData);
                // The second record gets serialNo + 1, so the two halves have different serials.
                recordItems.add(new StudentClassTask.RecordItem(parsedBleData.secondCount, parsedBleData.secondDuration, parsedBleData.secondBreakOffCount, parsedBleData.secondContinuous, startTimeText, endTimeText, parsedBleData.serialNo + 1));
            }
            activity.onSyncUpdate(deviceFinished);

            // Requests the next segment after each new reply until state 9 arrives.
            if (!deviceFinished)
                sendNextSegment();

        }

    }
    //</editor-fold>


    public void uploadRecord(long startTime, int count, int duration, int otherValue1, int otherValue2, String startTimeText, String endTimeText) {
        proceedRecord = new StudentClassTask.TaskProceedRecord();
        // Duration is multiplied by 100, and calorie is multiplied by 1000 and rounded. For
        // example, a duration of 60 becomes 6000 and 2.5 calories becomes 2500.
        proceedRecord.duration = (int) (duration) * 100;
        float calorie = SportCalculator.jumpCaloriesByCount(count, App.getUserWeight());
        proceedRecord.calorie = Math.round(calorie * 1000);
        proceedRecord.actionType = sportType;
        proceedRecord.startTime = startTimeText;
        proceedRecord.userId = FormatUtils.parseLongOrZero(App.getUserId());
        proceedRecord.endTime = endTimeText;
        proceedRecord.num = count;
        proceedRecord.otherValue2 = otherValue2;
        proceedRecord.otherValue1 = otherValue1;
        sportRecord = new SportCommonBean();
        BeanParamsUtils.fillSportBean(sportRecord, proceedRecord);
        sportRecord.mainKey = String.valueOf(proceedRecord.num);
        proceedRecord.params = new StudentClassTask.TaskRecordExtra();
        // Parsed from the record's start time. A failed parse, a missing task or class info, or a
        // time not after yesterdayCalendar makes it a plain record with bizType 1 and a rating and
        // score of 1.
        Date endTime = DateUtils.parseDateTime(startTimeText);
        boolean isTaskRecord = false;
        if (targetTask != null && AppSession.getInstance().getClassInfo() != null && endTime != null) {
            if (endTime.after(this.yesterdayCalendar.getTime())) {
                isTaskRecord = true;
            }
        }
        if (isTaskRecord) {
            proceedRecord.bizType = 100;
            proceedRecord.memberId = AppSession.getInstance().getClassInfo().member.getId();
            proceedRecord.taskId = targetTask.getId();
            proceedRecord.params.scheduleId = targetTask.taskScheduleId;

            int[] rateAndScore = SkipRopeQuizPresenter.calculateRating(proceedRecord.duration, proceedRecord.num, AppSession.getInstance().getClassInfo().grade, AppSession.getInstance().getClassInfo().member.gender, activity);
            proceedRecord.params.score = rateAndScore[1];
            proceedRecord.params.rateStar = rateAndScore[0];
            proceedRecord.params.gender = AppSession.getInstance().getClassInfo().member.gender;

            proceedRecord.params.grade = AppSession.getInstance().getClassInfo().grade;
            proceedRecord.params.classStudentId = proceedRecord.memberId;
        } else {
            proceedRecord.params.rateStar = 1;
            proceedRecord.params.score = 1;
            proceedRecord.bizType = 1;
        }

        // The local row is written before submission, so addCommonSportSuccess can later update it
        // by id.
        DataObjectDao.getInstance().add(sportRecord);
        recordModel.submitTaskProceed(proceedRecord);
    }

    private StudentClassTask.TaskProceedRecord proceedRecord;
    private SportCommonBean sportRecord;

    public List<StudentClassTask.RecordItem> getRecordItems() {
        boolean noRecord = recordItems.size() == 0;
        return recordItems;
    }

    private StudentClassTask.RecordItem findPendingRecord() {
        for (StudentClassTask.RecordItem recordItem : recordItems) {
            if (recordItem == null) {
                continue;
            }
            if (recordItem.needUpload && recordItem.uploadState == 0) {
                return recordItem;
            }
        }
        return null;
    }

    public int countUploadable() {
        int result = 0;
        for (StudentClassTask.RecordItem recordItem : recordItems) {
            if (recordItem == null) {
                continue;
            }
            if (recordItem.needUpload) {
                result++;
            }
        }
        return result;
    }

    /**
     * Counts items that need upload and are not yet in state 2, so both in-flight (1) and failed
     * (3) items are counted.
     */
    public int countNotUploaded() {
        int result = 0;
        for (StudentClassTask.RecordItem recordItem : recordItems) {
            if (recordItem == null) {
                continue;
            }
            if (recordItem.needUpload && recordItem.uploadState != 2) {
                result++;
            }
        }
        return result;
    }

    public int getSuccessCount() {
        return successCount;
    }

    /**
     * Must run before any command. It creates the calendars and the Handler, which attaches to the
     * calling thread's looper. cmdHelper is configured only when a bind record exists; without one
     * it stays null.
     */
    public void init() {
        this.startCalendar = Calendar.getInstance();
        this.nowCalendar = Calendar.getInstance();
        this.yesterdayCalendar = Calendar.getInstance();
        this.yesterdayCalendar.add(Calendar.DATE, -1);
        this.handler = new Handler();

        bleHelper = BLEDeviceHelper.getInstance(context);
        FamilyMemberInfo.FamilyMemberBindInfo bindInfo = (FamilyMemberInfo.FamilyMemberBindInfo) DataObjectDao.getInstance()
                .getByColumn("bindType", "21", FamilyMemberInfo.FamilyMemberBindInfo.class);
        if (bindInfo != null) {
            cmdHelper = SkipRopeCmdHelper.getInstance(context);
            cmdHelper.configure(App.getUserId(), bindInfo.deviceLabel, bindInfo.deviceId, bindInfo.bindValue);
        }
        // Takes the task with taskSubType 4 that comes first in taskScheduleId order. If none
        // exists it is null, and every upload becomes a plain record.
        targetTask = (StudentClassTask) DataObjectDao.getInstance().getTopByOrder(" where taskSubType=4 ", "taskScheduleId", StudentClassTask.class);
    }

    /**
     * Advertises status code 4 for up to 8 s. Three seconds later sendPauseCommand replaces it
     * with status code 5, but only if paused is false.
     */
    public void sendStartCommand() {
        if (cmdHelper != null) {
            String seqId = cmdHelper.buildStatusCmd(4, 0);
            sendCommand(seqId, 8000);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendPauseCommand();
                }
            }, 3000);
        }
    }

    /**
     * Sends status code 5 at most once per started session, because paused stays true until
     * toggleTraining starts a new session.
     */
    public void sendPauseCommand() {
        if (cmdHelper != null) {
            if (!paused) {
                paused = true;
                String seqId = cmdHelper.buildStatusCmd(5, 0);
                sendCommand(seqId, 5000);
            }
        }
    }

}
