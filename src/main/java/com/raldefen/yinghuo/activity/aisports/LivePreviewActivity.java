/*
 * Runs one AI sport session. Front-camera frames go to a PoseDetectorProcessor, which calls back
 * notifyStart, notifyState and notifyCountChange. The state field moves only forward, from waiting
 * through countdown and sporting to finished, and gates every callback so that early or late
 * events are ignored. Two Runnables on the activity's handler keep time: countDownTask runs the
 * three-second countdown, then tickTask measures elapsed seconds from elapsedRealtime until
 * durationSet is reached. finishSport stops the camera and processor, saves a local
 * SportCommonBean marked as not uploaded, and submits the same record through the presenter.
 */
package com.raldefen.yinghuo.activity.aisports;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.mlkit.vision.pose.defaults.PoseDetectorOptions;
import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.aisports.posedetector.PoseDetectorProcessor;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.bean.common.SportCommonBean;
import com.raldefen.yinghuo.bean.student.StudentClassRes;
import com.raldefen.yinghuo.bean.student.StudentClassTask;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;
import com.raldefen.yinghuo.helper.SoundPlayer;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.info.AppSession;
import com.raldefen.yinghuo.utils.BeanParamsUtils;
import com.raldefen.yinghuo.utils.DateUtils;
import com.raldefen.yinghuo.utils.FormatUtils;

import java.nio.ByteBuffer;

import app.dao.DataObjectDao;
import app.presenter.SkipRopeResultPresenter;
import standin.camera.StandInCamera;

/**
 * AI运动：相机画面识别人体姿态并计数。
 * 全身进入画面后倒计时3秒开始，到设定时长（秒）自动结束，成绩存本地并上传，上传成功后进入成绩页。
 * 参数：type 运动类型（1000~1007），durationSet 时长（秒）
 */
public class LivePreviewActivity extends BaseActivity implements PoseDetectorProcessor.ProcessListener {
    // 等待全身入镜
    private static final int STATE_WAITING = 0;
    // 开始前倒计时
    private static final int STATE_COUNT_DOWN = 1;
    // 运动中
    private static final int STATE_SPORTING = 2;
    // 已结束
    private static final int STATE_FINISHED = 3;

    /**
     * Preview size and frame rate handed to the camera constructor in initData.
     */
    private static final int PREVIEW_WIDTH = 480;
    private static final int PREVIEW_HEIGHT = 640;
    private static final int FRAMES_PER_SECOND = 15;

    private GraphicOverlay graphicOverlay;
    private TextView countView;
    private TextView timeView;
    private TextView stateView;
    private TextView countDownView;

    private int sportType;
    private int durationSet;
    private float weight;
    /**
     * Set only by notifyStart (to COUNT_DOWN), beginSport (to SPORTING) and finishSport (to
     * FINISHED), so it never goes back to an earlier state.
     */
    private int state = STATE_WAITING;
    /**
     * The latest count reported by the processor, accepted only while sporting. It feeds the saved
     * record and the calorie value.
     */
    private int count;
    private int countDown;
    private int elapsedSeconds;
    /**
     * Elapsed time is recomputed from this clock value on each tick rather than by counting ticks,
     * so late handler runs do not build up drift.
     */
    private long startElapsed;
    /**
     * Also the key that updateUploadStatus uses to find the local row.
     */
    private String startTime;
    private boolean cameraGranted;

    private StandInCamera camera;
    private PoseDetectorProcessor processor;
    private SkipRopeResultPresenter presenter;
    private SoundPlayer soundPlayer;
    private StudentClassTask.TaskProceedRecord taskRecord;
    private final Handler handler = new Handler();

    private final Runnable countDownTask = new Runnable() {
        @Override
        public void run() {
            // Trace: notifyStart shows 3. After 1 s the view shows 2, after 2 s it shows 1, and
            // after 3 s it reaches 0, the view is hidden and the sport begins.
            countDown--;
            if (countDown > 0) {
                countDownView.setText(String.valueOf(countDown));
                handler.postDelayed(this, 1000);
            } else {
                hideView(countDownView);
                beginSport();
            }
        }
    };

    private final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            // Integer division floors the value, so 2999 ms counts as 2 seconds.
            elapsedSeconds = (int) ((SystemClock.elapsedRealtime() - startElapsed) / 1000);
            if (elapsedSeconds >= durationSet) {
                // Clamping means the display ends at 0 and the record's duration equals
                // durationSet, even when the tick runs late.
                elapsedSeconds = durationSet;
                showTime();
                finishSport();
                return;
            }
            showTime();
            // 对齐到整秒
            handler.postAtTime(this, SystemClock.uptimeMillis() + 1000
                    - (SystemClock.elapsedRealtime() - startElapsed) % 1000);
        }
    };

    private final StandInCamera.FrameCallback frameCallback = new StandInCamera.FrameCallback() {
        @Override
        public void onFrame(ByteBuffer nv21, int width, int height, int rotationDegrees) {
            // Frames keep flowing while waiting and during the countdown, so the processor can
            // detect the whole body before the sport begins. After finishing, frames are dropped.
            if (processor != null && state != STATE_FINISHED) {
                processor.processByteBuffer(nv21, width, height, rotationDegrees, graphicOverlay);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_ai_live_preview;
    }

    @Override
    public void initParams() {
        sportType = getIntent().getIntExtra("type", 1000);
        durationSet = getIntent().getIntExtra("durationSet", 60);
        // A zero or negative duration falls back to 60 seconds, so tickTask always has a positive
        // end.
        if (durationSet <= 0) {
            durationSet = 60;
        }
    }

    @Override
    public void initViews() {
        registerHeadComponent("", 0, getString(R.string.back), 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        }, "", 0, null);
        graphicOverlay = (GraphicOverlay) findViewById(R.id.graphic_overlay);
        countView = (TextView) findViewById(R.id.tv_count);
        timeView = (TextView) findViewById(R.id.tv_time);
        stateView = (TextView) findViewById(R.id.tv_state);
        countDownView = (TextView) findViewById(R.id.tv_count_down);
    }

    @Override
    public void initData() {
        presenter = new SkipRopeResultPresenter(this);
        headComponent.setTitle(presenter.selectTitle(sportType));
        weight = App.getUserWeight();
        // Weight defaults to 50 when unknown. It is only used in the calorie calculation in
        // buildRecord.
        if (weight <= 0) {
            weight = 50f;
        }
        soundPlayer = SoundPlayer.getInstance(this);
        countView.setText("0");
        showTime();
        stateView.setText(R.string.ai_state_enter_frame);
        hideView(countDownView);

        boolean debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        PoseDetectorOptions options = new PoseDetectorOptions.Builder()
                .setDetectorMode(PoseDetectorOptions.STREAM_MODE)
                .build();
        // 姿态分类只在调试时运行，结果画在画面上并写入日志
        processor = new PoseDetectorProcessor(this, options, false, true, true, debuggable, true);
        processor.setExerciseType(sportType);
        processor.setProcessListener(this);
        camera = new StandInCamera(StandInCamera.CAMERA_FACING_FRONT, PREVIEW_WIDTH, PREVIEW_HEIGHT,
                FRAMES_PER_SECOND);
        // The camera does not start here. It starts in onPermissionGranted, and after that
        // onResume restarts it.
        requestPerssions(new String[]{Manifest.permission.CAMERA});
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void onPermissionGranted() {
        cameraGranted = true;
        startCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cameraGranted) {
            startCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopCamera();
    }

    private void startCamera() {
        // The camera is not reopened once the session has finished or the activity is finishing,
        // for example when resuming after a session ended.
        if (camera != null && state != STATE_FINISHED && !isFinishing()) {
            camera.start(frameCallback);
        }
    }

    private void stopCamera() {
        if (camera != null) {
            camera.stop();
        }
    }

    private void showTime() {
        // Shows the remaining time. With 60 s set and 15 s elapsed, the formatter receives 45.
        timeView.setText(FormatUtils.formatMinutesSeconds(durationSet - elapsedSeconds));
    }

    /**
     * 全身进入画面（开始前）
     */
    @Override
    public void notifyStart() {
        // Only the first full-body detection counts. Later calls, including ones made during the
        // sport, do not restart the countdown.
        if (state != STATE_WAITING) {
            return;
        }
        state = STATE_COUNT_DOWN;
        stateView.setText(R.string.ai_state_ready);
        countDown = 3;
        showView(countDownView);
        countDownView.setText(String.valueOf(countDown));
        soundPlayer.playVoice(R.raw.go321);
        handler.postDelayed(countDownTask, 1000);
    }

    private void beginSport() {
        state = STATE_SPORTING;
        count = 0;
        elapsedSeconds = 0;
        startTime = DateUtils.getCurrentTime();
        startElapsed = SystemClock.elapsedRealtime();
        countView.setText("0");
        stateView.setText(R.string.ai_state_in_frame);
        // The processor is marked started only after the countdown ends, at the same moment the
        // timer and count are reset.
        processor.setStarted(true);
        // The first tick runs after one second. Each later tick realigns itself to whole seconds.
        handler.postDelayed(tickTask, 1000);
    }

    /**
     * 运动中人是否完整在画面内
     */
    @Override
    public void notifyState(boolean isInFrame) {
        if (state != STATE_SPORTING) {
            return;
        }
        stateView.setText(isInFrame ? R.string.ai_state_in_frame : R.string.ai_state_out_frame);
    }

    @Override
    public void notifyCountChange(int count) {
        if (state != STATE_SPORTING) {
            return;
        }
        this.count = count;
        countView.setText(String.valueOf(count));
    }

    /**
     * 结束运动：停止识别，保存记录并上传
     */
    private void finishSport() {
        // Running it a second time does nothing, so timer and processor events that arrive after
        // the end cannot save the record twice.
        if (state == STATE_FINISHED) {
            return;
        }
        // Read before state is overwritten; it records whether the countdown had finished.
        boolean started = state == STATE_SPORTING;
        state = STATE_FINISHED;
        // Stopped in this order: timers first, then the camera so no more frames arrive, then the
        // processor so late results are dropped, then the overlay is cleared.
        handler.removeCallbacks(tickTask);
        handler.removeCallbacks(countDownTask);
        stopCamera();
        processor.stop();
        graphicOverlay.clear();
        stateView.setText(R.string.ai_state_finished);
        // With no count, nothing is stored or uploaded and the activity simply closes.
        if (!started || count <= 0) {
            showToast(R.string.ai_no_count);
            finish();
            return;
        }
        taskRecord = buildRecord(elapsedSeconds);
        SportCommonBean sportRecord = new SportCommonBean();
        BeanParamsUtils.fillSportBean(sportRecord, taskRecord);
        // mainKey takes the count value (num), not a generated id.
        sportRecord.mainKey = String.valueOf(taskRecord.num);
        // The row is saved as not uploaded before submission, so it exists even if the upload
        // fails. updateUploadStatus later sets it to 1.
        sportRecord.uploadStatus = 0;
        DataObjectDao.getInstance().add(sportRecord);
        presenter.submitRecord(taskRecord);
    }

    private StudentClassTask.TaskProceedRecord buildRecord(int seconds) {
        StudentClassTask.TaskProceedRecord record = new StudentClassTask.TaskProceedRecord();
        record.actionType = sportType;
        record.bizType = 1;
        record.userId = FormatUtils.parseLongOrZero(App.getUserId());
        record.classId = AppSession.getInstance().getClassId();
        record.startTime = startTime;
        record.endTime = DateUtils.getCurrentTime();
        record.num = count;
        record.mainValue = count;
        // Stored as seconds × 100, so a 60-second session is saved as 6000.
        record.duration = seconds * 100;
        // 消耗（千卡）= 每千克每次的消耗 × 体重 × 次数，记录中以卡计
        record.calorie = Math.round(presenter.getCalorieRate() * weight * count * 1000);
        record.params = new StudentClassTask.TaskRecordExtra();
        record.params.rateStar = 1;
        record.params.gender = App.getInstance().getGender();
        return record;
    }

    /**
     * 上传成功：本地记录标为已上传
     */
    public void updateUploadStatus(StudentClassRes.TaskCompleteRes res) {
        // Null when finishSport returned early, so there is nothing local to update.
        if (taskRecord == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // The server id is copied only when every level of the response is present and the id is
        // positive. uploadStatus is set to 1 either way.
        if (res != null && res.data != null && res.data.record != null && res.data.record.getId() > 0) {
            values.put("id", res.data.record.getId());
        }
        values.put("uploadStatus", 1);
        // Updates rows whose startTime column equals taskRecord.startTime.
        DataObjectDao.getInstance().updateByColumn("startTime", taskRecord.startTime, values, SportCommonBean.class);
    }

    public int getCount() {
        return count;
    }

    private void confirmExit() {
        // Only a running sport asks for confirmation. Waiting, the countdown and the finished
        // state exit at once.
        if (state != STATE_SPORTING) {
            finish();
            return;
        }
        showMessageDialog(getString(R.string.ai_confirm_exit), getString(R.string.button_cancel),
                getString(R.string.button_sure), new DialogClickListener() {
                    @Override
                    public void doLeft() {
                        closeMessageDialog();
                    }

                    @Override
                    public void doRight() {
                        closeMessageDialog();
                        finish();
                    }

                    @Override
                    public void doMiddle() {
                    }
                }, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so the system never finishes the activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void releaseResources() {
        // Same teardown as finishSport but without saving. processor is null-checked because it is
        // created only in initData.
        handler.removeCallbacks(tickTask);
        handler.removeCallbacks(countDownTask);
        stopCamera();
        if (processor != null) {
            processor.stop();
        }
    }

    @Override
    public void handleClick(View v) {
    }
}
