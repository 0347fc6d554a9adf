package com.raldefen.yinghuo.activity.skiprope;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.activity.common.SkipMinuteTestActivity;
import com.raldefen.yinghuo.bean.common.BluetoothDeviceC;
import com.raldefen.yinghuo.bean.common.MusicBean;
import com.raldefen.yinghuo.bean.common.SportCommonBean;
import com.raldefen.yinghuo.bean.health.FamilyMemberInfo;
import com.raldefen.yinghuo.bean.student.StudentClassInfo;
import com.raldefen.yinghuo.bean.student.StudentClassTask;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;
import com.raldefen.yinghuo.helper.BLEDeviceHelper;
import com.raldefen.yinghuo.helper.BlePermissionHelper;
import com.raldefen.yinghuo.helper.SkipRopeCmdHelper;
import com.raldefen.yinghuo.helper.SoundPlayer;
import com.raldefen.yinghuo.helper.SportCalculator;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.info.AppSession;
import com.raldefen.yinghuo.presenter.student.SkipRopeQuizPresenter;
import com.raldefen.yinghuo.presenter.student.SkipRopeTaskPresenter;
import com.raldefen.yinghuo.service.BTScanService;
import com.raldefen.yinghuo.service.ProtectBgScanService;
import com.raldefen.yinghuo.utils.ActivityStackManager;
import com.raldefen.yinghuo.utils.BeanParamsUtils;
import com.raldefen.yinghuo.utils.DateUtils;
import com.raldefen.yinghuo.utils.FormatUtils;
import com.raldefen.yinghuo.utils.JsonUtils;
import com.raldefen.yinghuo.utils.SpUtils;
import com.raldefen.yinghuo.utils.StringUtils;

import java.util.ArrayList;

import app.dao.DataObjectDao;

/**
 * 跳绳进行中：计数跳、计时跳、自由跳、一分钟测试
 * 个数与用时来自绑定的跳绳（蓝牙广播），结束后保存本地记录并上传，再进入结果页
 */
public class SkipRopeInTaskActivity extends BaseActivity implements BTScanService.DataCallBack {
    // 分段频率的统计间隔（秒）
    private static final int BPM_SEGMENT_SECONDS = 30;

    private SkipRopeTaskPresenter presenter;

    // 1-计数跳 2-计时跳 3-自由跳
    private int mode;
    // 目标个数或目标秒数
    private int modeValue;
    private boolean oneMinuteTest;
    // 班级作业（从作业列表进入时）
    private StudentClassTask task;
    // 活动（从活动详情进入时）
    private long activityId;
    private long signId;

    private FamilyMemberInfo.FamilyMemberBindInfo bindInfo;
    private BLEDeviceHelper bleHelper;
    private SkipRopeCmdHelper cmdHelper;
    private BTScanService scanService;
    private boolean serviceBound;
    private SoundPlayer soundPlayer;
    private Handler handler = new Handler();

    private TextView stateView, targetView, countView, timeView, calorieView, countDownView;
    private Button startButton;

    // 0-未开始 1-倒计时 2-跳绳中 3-已结束
    private int skipState;
    private boolean connected;
    private int countDown;
    private int count;
    private int ropeSeconds;
    private int elapsedSeconds;
    private String startTime;
    private float weight;

    // 语音播报间隔，0 表示不播报
    private int intervalCount;
    private int intervalTime;
    private int lastSpokenCount;
    private int lastSpokenSeconds;

    // 分段频率
    private ArrayList<StudentClassTask.RecordBpm> bpms = new ArrayList<>();
    private int segmentStartCount;
    private int segmentStartSeconds;
    private float maxBpm;

    private StudentClassTask.TaskProceedRecord taskRecord;

    private Runnable stopAdvertiseTask = new Runnable() {
        @Override
        public void run() {
            stopAdvertising();
        }
    };

    private Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            if (skipState != 2) {
                return;
            }
            elapsedSeconds++;
            showTime();
            speakInterval();
            // 计时跳：跳绳未按时上报结束时，以手机计时为准
            if (mode == 2 && elapsedSeconds >= modeValue + 2) {
                finishSkip();
                return;
            }
            handler.postDelayed(this, 1000);
        }
    };

    private Runnable countDownTask = new Runnable() {
        @Override
        public void run() {
            countDown--;
            if (countDown > 0) {
                countDownView.setText(String.valueOf(countDown));
                handler.postDelayed(this, 1000);
            } else {
                hideView(countDownView);
                beginSkip();
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BTScanService.BTScanBinder binder = (BTScanService.BTScanBinder) service;
            scanService = binder.getService();
            scanService.setDataCallBack(SkipRopeInTaskActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            scanService = null;
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.skiprope_in_task_activity;
    }

    @Override
    public void initParams() {
        presenter = new SkipRopeTaskPresenter(this);
        mode = getIntent().getIntExtra("mode", 3);
        modeValue = getIntent().getIntExtra("modeValue", 0);
        oneMinuteTest = getIntent().getBooleanExtra("oneMinuteTest", false);
        task = (StudentClassTask) getIntent().getSerializableExtra("task");
        activityId = getIntent().getLongExtra("activityId", 0);
        signId = getIntent().getLongExtra("signId", 0);
        if (oneMinuteTest) {
            mode = 2;
            modeValue = 60;
        }
        if (mode != 1 && mode != 2) {
            mode = 3;
            modeValue = 0;
        }
    }

    @Override
    public void initViews() {
        registerHeadComponent(getModeTitle(), 0, getString(R.string.back), 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        }, "", 0, null);
        stateView = findViewById(R.id.tv_state);
        targetView = findViewById(R.id.tv_target);
        countView = findViewById(R.id.tv_count);
        timeView = findViewById(R.id.tv_time);
        calorieView = findViewById(R.id.tv_calorie);
        countDownView = findViewById(R.id.tv_count_down);
        startButton = findViewById(R.id.btn_start);
    }

    @Override
    public void initData() {
        bindInfo = (FamilyMemberInfo.FamilyMemberBindInfo) DataObjectDao.getInstance().getByColumn("bindType", "21", FamilyMemberInfo.FamilyMemberBindInfo.class);
        weight = App.getUserWeight();
        if (weight <= 0) {
            weight = 50f;
        }
        soundPlayer = SoundPlayer.getInstance(this);
        String uid = App.getUserId();
        soundPlayer.setEnabled((Boolean) SpUtils.get(this, "yuyin", "open_skipRope_" + uid, true));
        // 播报间隔取自跳绳设置中选项的序号：个数 10~100 个，时间 10/20/30/60 秒
        int countIndex = (Integer) SpUtils.get(this, "yuyin", "interval_count_skipRope_" + uid, -1);
        int timeIndex = (Integer) SpUtils.get(this, "yuyin", "interval_time_skipRope_" + uid, -1);
        int[] timeOptions = {10, 20, 30, 60};
        if (countIndex >= 0 && countIndex < 10) {
            intervalCount = (countIndex + 1) * 10;
        }
        if (timeIndex >= 0 && timeIndex < timeOptions.length) {
            intervalTime = timeOptions[timeIndex];
        }

        if (mode == 1) {
            targetView.setText(String.format(getString(R.string.skip_target_count), modeValue));
        } else if (mode == 2) {
            targetView.setText(String.format(getString(R.string.skip_target_time), FormatUtils.formatMinutesSeconds(modeValue)));
        } else {
            targetView.setText(R.string.skip_target_free);
        }
        countView.setText("0");
        calorieView.setText("0.0");
        showTime();

        if (bindInfo == null) {
            stateView.setText(R.string.skip_state_no_rope);
            startButton.setEnabled(false);
            return;
        }
        stateView.setText(R.string.skip_state_connecting);
        if (BlePermissionHelper.ensureBluetoothPermission(this)) {
            initBle();
        }
    }

    @Override
    public void initListeners() {
        startButton.setOnClickListener(this);
    }

    @Override
    public void onPermissionGranted() {
        super.onPermissionGranted();
        initBle();
    }

    private void initBle() {
        if (bleHelper != null || bindInfo == null) {
            return;
        }
        bleHelper = BLEDeviceHelper.getInstance(this);
        cmdHelper = SkipRopeCmdHelper.getInstance(this);
        cmdHelper.configure(App.getUserId(), bindInfo.deviceLabel, bindInfo.deviceId, bindInfo.bindValue);
        Intent scanIntent = new Intent(this, BTScanService.class);
        scanIntent.putExtra("flag", 7);
        scanIntent.putExtra("devId", cmdHelper.getDisplayModel());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !ActivityStackManager.isAppForeground(this)) {
            startForegroundService(scanIntent);
        } else {
            startService(scanIntent);
            startService(new Intent(this, ProtectBgScanService.class));
        }
        serviceBound = bindService(scanIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void stopServices() {
        if (serviceBound) {
            if (scanService != null) {
                scanService.setDataCallBack(null);
            }
            unbindService(serviceConnection);
            serviceBound = false;
            scanService = null;
        }
        if (bleHelper != null) {
            stopService(new Intent(this, ProtectBgScanService.class));
            stopService(new Intent(this, BTScanService.class));
        }
    }

    private void sendCommand(String cmd, long expire) {
        if (bleHelper == null || cmdHelper == null) {
            return;
        }
        stopAdvertising();
        handler.removeCallbacks(stopAdvertiseTask);
        bleHelper.startAdvertisingWithData(cmd, cmdHelper.getCmdCode(), cmdHelper.getProtocolLevel());
        handler.postDelayed(stopAdvertiseTask, expire);
    }

    private void stopAdvertising() {
        try {
            if (bleHelper != null) {
                bleHelper.stopAdvertising();
            }
        } catch (Exception e) {
        }
    }

    private String getModeTitle() {
        if (oneMinuteTest) {
            return getString(R.string.label_one_minute_test);
        } else if (mode == 1) {
            return getString(R.string.skiprope_mode1);
        } else if (mode == 2) {
            return getString(R.string.skiprope_mode3);
        }
        return getString(R.string.skip_ziyou);
    }

    // 记录的跳绳类型，与作业类型一致：1-计时 2-计数 3-一分钟测试 4-自由跳
    private int getJumpType() {
        if (oneMinuteTest) {
            return 3;
        } else if (mode == 1) {
            return 2;
        } else if (mode == 2) {
            return 1;
        }
        return 4;
    }

    private int getSkipSeconds() {
        int seconds = ropeSeconds > 0 ? ropeSeconds : elapsedSeconds;
        if (mode == 2 && seconds > modeValue) {
            seconds = modeValue;
        }
        return seconds;
    }

    private void showTime() {
        int seconds = Math.max(ropeSeconds, elapsedSeconds);
        if (mode == 2) {
            timeView.setText(FormatUtils.formatMinutesSeconds(Math.max(modeValue - seconds, 0)));
        } else {
            timeView.setText(FormatUtils.formatMinutesSeconds(seconds));
        }
    }

    private void showCount() {
        countView.setText(String.valueOf(count));
        calorieView.setText(FormatUtils.formatDigits(SportCalculator.jumpCaloriesByCount(count, weight), 1));
    }

    private void speakInterval() {
        if (intervalTime > 0 && elapsedSeconds - lastSpokenSeconds >= intervalTime) {
            lastSpokenSeconds = elapsedSeconds;
            soundPlayer.speakDuration(elapsedSeconds);
        } else if (intervalCount > 0 && count - lastSpokenCount >= intervalCount) {
            lastSpokenCount = count - count % intervalCount;
            soundPlayer.speakText(String.valueOf(lastSpokenCount));
        }
    }

    private void startCountDown() {
        skipState = 1;
        countDown = 3;
        showView(countDownView);
        countDownView.setText(String.valueOf(countDown));
        startButton.setText(R.string.skip_stop);
        soundPlayer.playVoice(R.raw.go321);
        handler.postDelayed(countDownTask, 1000);
    }

    private void beginSkip() {
        skipState = 2;
        startTime = DateUtils.getCurrentTime();
        count = 0;
        ropeSeconds = 0;
        elapsedSeconds = 0;
        // 计时跳下发目标秒数，计数跳下发目标个数，自由跳按计数方式不设目标
        int ropeState = mode == 2 ? 2 : 1;
        int target = mode == 3 ? 0 : modeValue;
        if (cmdHelper != null) {
            sendCommand(cmdHelper.buildCmdByType(1, ropeState, target, 0, 0, 0, 0), 15000);
        }
        playBackgroundMusic();
        handler.postDelayed(tickTask, 1000);
    }

    private void playBackgroundMusic() {
        if (!(Boolean) SpUtils.get(this, "yuyin", "open_skipRope_bg_" + App.getUserId(), true)) {
            return;
        }
        MusicBean musicBean = (MusicBean) DataObjectDao.getInstance().getByColumn("curSelect", "1", MusicBean.class);
        if (musicBean == null || StringUtils.isEmpty(musicBean.localPath)) {
            soundPlayer.playMusic(R.raw.skip_bg_1, true);
        } else if (StringUtils.isNumber(musicBean.localPath)) {
            soundPlayer.playMusic(FormatUtils.parseIntOrZero(musicBean.localPath), true);
        } else {
            soundPlayer.playMusicFile(musicBean.localPath);
        }
    }

    /**
     * 扫描服务回调：绑定跳绳上报的个数和用时
     */
    @Override
    public void setData(BluetoothDeviceC device) {
        if (cmdHelper == null || skipState == 3) {
            return;
        }
        SkipRopeCmdHelper.ParsedBleData data = cmdHelper.parseDevice(device);
        if (data == null || StringUtils.isEmpty(data.macAddress) || !data.macAddress.equalsIgnoreCase(bindInfo.bindValue)) {
            return;
        }
        if (!connected) {
            connected = true;
            stateView.setText(R.string.skip_state_connected);
        }
        if (skipState != 2 || !cmdHelper.getCmdCode().equals(data.userId)) {
            return;
        }
        if (data.paramF >= count) {
            count = data.paramF;
        }
        if (data.paramE >= ropeSeconds) {
            ropeSeconds = data.paramE;
        }
        updateBpm(false);
        showCount();
        showTime();
        if ((mode == 1 && count >= modeValue) || (mode == 2 && ropeSeconds >= modeValue)) {
            finishSkip();
        }
    }

    @Override
    public void setAbNormal() {
    }

    // 每段时间结束时记录该段的频率（个/分钟）
    private void updateBpm(boolean last) {
        int seconds = getSkipSeconds();
        int segmentSeconds = seconds - segmentStartSeconds;
        if (segmentSeconds <= 0 || (!last && segmentSeconds < BPM_SEGMENT_SECONDS)) {
            return;
        }
        StudentClassTask.RecordBpm bpm = new StudentClassTask.RecordBpm();
        bpm.num = Math.round((count - segmentStartCount) * 600f / segmentSeconds) / 10f;
        bpm.serialNo = bpms.size() + 1;
        bpms.add(bpm);
        if (bpm.num > maxBpm) {
            maxBpm = bpm.num;
        }
        segmentStartCount = count;
        segmentStartSeconds = seconds;
    }

    @Override
    public void handleClick(View v) {
        if (v.getId() == R.id.btn_start) {
            if (skipState == 0) {
                startCountDown();
            } else if (skipState == 1) {
                handler.removeCallbacks(countDownTask);
                hideView(countDownView);
                skipState = 0;
                startButton.setText(R.string.skip_start);
            } else if (skipState == 2) {
                confirmStop();
            }
        }
    }

    private void confirmStop() {
        showMessageDialog(getString(R.string.skip_confirm_stop), getString(R.string.button_cancel), getString(R.string.button_sure), new DialogClickListener() {
            @Override
            public void doLeft() {
                closeMessageDialog();
            }

            @Override
            public void doRight() {
                closeMessageDialog();
                if (skipState == 2) {
                    finishSkip();
                }
            }

            @Override
            public void doMiddle() {
            }
        }, true);
    }

    private void confirmExit() {
        if (skipState == 2) {
            confirmStop();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 结束跳绳：停止跳绳，保存记录并上传
     */
    private void finishSkip() {
        if (skipState == 3) {
            return;
        }
        skipState = 3;
        handler.removeCallbacks(tickTask);
        if (cmdHelper != null) {
            sendCommand(cmdHelper.buildCmdByType(1, 5, 0, 0, 0, 0, 0), 5000);
        }
        soundPlayer.stopMusic();
        startButton.setEnabled(false);
        if (count <= 0) {
            showToast(R.string.skip_no_data);
            finish();
            return;
        }
        int seconds = getSkipSeconds();
        updateBpm(true);
        soundPlayer.speakSkipTime(seconds, count);
        setResult(RESULT_OK);

        taskRecord = buildRecord(seconds);
        if (oneMinuteTest) {
            // 一分钟测试：到测试结果页选择年级后保存
            Intent intent = new Intent(this, SkipMinuteTestActivity.class);
            intent.putExtra("skipBean", taskRecord);
            startActivity(intent);
            finish();
            return;
        }
        SportCommonBean sportRecord = new SportCommonBean();
        BeanParamsUtils.fillSportBean(sportRecord, taskRecord);
        sportRecord.mainKey = String.valueOf(taskRecord.num);
        sportRecord.jumpType = taskRecord.otherValue3;
        sportRecord.timeSec = taskRecord.otherValue4;
        sportRecord.stumbleNum = taskRecord.otherValue1;
        sportRecord.maxContinuous = taskRecord.otherValue2;
        sportRecord.maxBpm = maxBpm;
        sportRecord.bpms = bpms;
        sportRecord.taskId = taskRecord.taskId;
        sportRecord.taskScheduleId = taskRecord.params.scheduleId;
        sportRecord.memberId = taskRecord.memberId;
        sportRecord.activityId = activityId;
        sportRecord.signId = signId;
        sportRecord.isComplete = taskRecord.params.isComplete;
        sportRecord.uploadStatus = 0;
        DataObjectDao.getInstance().add(sportRecord);
        presenter.startSkipRope(taskRecord);
    }

    private StudentClassTask.TaskProceedRecord buildRecord(int seconds) {
        StudentClassTask.TaskProceedRecord record = new StudentClassTask.TaskProceedRecord();
        record.actionType = 100;
        record.userId = FormatUtils.parseLongOrZero(App.getUserId());
        record.startTime = startTime;
        record.endTime = DateUtils.getCurrentTime();
        record.num = count;
        record.mainValue = count;
        record.duration = seconds * 100;
        record.calorie = Math.round(SportCalculator.jumpCaloriesByCount(count, weight) * 1000);
        record.classId = AppSession.getInstance().getClassId();
        record.otherValue3 = getJumpType();
        record.otherValue4 = mode == 2 ? modeValue : 0;
        record.params = new StudentClassTask.TaskRecordExtra();
        record.params.bpmsRecord = bpms;
        record.params.maxBpm = maxBpm;

        StudentClassInfo classInfo = AppSession.getInstance().getClassInfo();
        record.params.gender = App.getInstance().getGender();
        if (classInfo != null && classInfo.grade > 0) {
            record.params.grade = classInfo.grade;
        } else if (App.getInstance().getUserInfo() != null && StringUtils.isNotEmpty(App.getInstance().getUserInfo().birthday)) {
            // 未加入班级时按年龄推算年级（7岁一年级）
            int age = FormatUtils.ageFromBirthday(App.getInstance().getUserInfo().birthday);
            if (age > 6) {
                record.params.grade = Math.min(age - 6, 9);
            }
        }
        if (classInfo != null && classInfo.member != null) {
            record.params.gender = classInfo.member.gender;
        }

        if (task != null && classInfo != null && classInfo.member != null) {
            // 班级作业
            record.bizType = 100;
            record.taskId = task.getId();
            record.memberId = classInfo.member.getId();
            record.params.scheduleId = task.taskSchedule != null ? task.taskSchedule.getId() : task.taskScheduleId;
            record.params.classStudentId = record.memberId;
            record.params.isComplete = isTaskComplete(task.taskSubType, task.taskValue, count, seconds) ? 1 : 0;
            int[] rateAndScore = SkipRopeQuizPresenter.calculateRating(record.duration, record.num, record.params.grade, record.params.gender, this);
            record.params.rateStar = rateAndScore[0];
            record.params.score = rateAndScore[1];
        } else if (activityId > 0) {
            // 活动
            record.bizType = 200;
            record.params.activityId = activityId;
            record.params.signId = signId;
            record.params.isComplete = (mode == 1 ? count >= modeValue : mode != 2 || seconds >= modeValue) ? 1 : 0;
        } else {
            // 自由训练
            record.bizType = 1;
            record.params.rateStar = 1;
            record.params.score = 1;
        }
        return record;
    }

    /**
     * 做班级作业：按作业类型设置跳绳模式与目标
     */
    public static Intent buildTaskIntent(Context context, StudentClassTask task) {
        Intent intent = new Intent(context, SkipRopeInTaskActivity.class);
        int mode = 3;
        int modeValue = 0;
        if (task.taskSubType == 1) {
            // 计时跳作业的目标为秒数（布置作业时按分钟*60 保存）
            mode = 2;
            modeValue = task.taskValue;
        } else if (task.taskSubType == 2) {
            mode = 1;
            modeValue = task.taskValue;
        } else if (task.taskSubType == 3) {
            mode = 2;
            modeValue = 60;
        }
        intent.putExtra("mode", mode);
        intent.putExtra("modeValue", modeValue);
        intent.putExtra("oneMinuteTest", task.taskSubType == 3);
        intent.putExtra("task", task);
        return intent;
    }

    /**
     * 作业是否已完成（按我的成绩）
     */
    public static boolean isTaskFinished(StudentClassTask task) {
        return task.finished || (task.myRecord != null && task.myRecord.num >= task.taskValue);
    }

    /**
     * 作业是否完成：计时跳比较时长（目标为秒），一分钟测试需跳满60秒，计数跳和自由跳比较个数
     */
    public static boolean isTaskComplete(int taskSubType, int taskValue, int num, int seconds) {
        if (num <= 0) {
            return false;
        }
        if (taskSubType == 1) {
            return seconds >= taskValue;
        } else if (taskSubType == 3) {
            return seconds >= 60;
        }
        return num >= taskValue;
    }

    /**
     * 上传成功后，更新本地记录的服务器编号和上传状态
     */
    public void updateUploadStatus(SportCommonBean record) {
        ContentValues values = new ContentValues();
        values.put("id", record.getId());
        values.put("uploadStatus", 1);
        DataObjectDao.getInstance().updateByColumn("startTime", taskRecord.startTime, values, SportCommonBean.class);
    }

    /**
     * 服务器未返回记录时
     */
    public void onSaveSuccess() {
        showToast(R.string.save_success);
        finish();
    }

    @Override
    public void releaseResources() {
        // 停止命令仍需广播一段时间，由 stopAdvertiseTask 到时停止
        handler.removeCallbacks(tickTask);
        handler.removeCallbacks(countDownTask);
        stopServices();
        if (soundPlayer != null) {
            soundPlayer.stopMusic();
        }
        presenter.release();
    }
}
