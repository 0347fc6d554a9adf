/*
 * Runs a teacher-led skip-rope test for one class: it loads the class members, sends commands to
 * the ropes as Bluetooth advertisements, and turns the rope broadcasts it receives into per-member
 * counts and scored records. initData must run first, because it creates the command helper, reads
 * the intent extras, starts BTScanService and asks for the member list. startSession then
 * re-advertises a class command every 15 seconds while ropes connect, and restartTest/startQuiz
 * switch to recording and start a one-second timer that counts down and then polls unfinished
 * members one by one by MAC. setData handles each parsed broadcast, first marking members
 * connected and, once recording, recording their counts and marking them finished. The timer
 * thread, the handler, the UI thread and the scan callback all share the members list and the
 * counters and flags, and submitResults finally builds a QuizResponse, rates each member with
 * calculateRating and saves it.
 */
package com.raldefen.yinghuo.presenter.student;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import base.BasePresenter;
import app.dao.DataObjectDao;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.skiprope.TeacherQuizActivity;
import com.raldefen.yinghuo.activity.skiprope.TeacherQuizScoreActivity;
import com.raldefen.yinghuo.bean.common.BluetoothDeviceC;
import com.raldefen.yinghuo.bean.student.SkipRopeQuiz;
import com.raldefen.yinghuo.bean.student.StudentClassInfo;
import com.raldefen.yinghuo.bean.student.StudentClassMember;
import com.raldefen.yinghuo.bean.student.StudentClassRes;
import com.raldefen.yinghuo.helper.BLEDeviceHelper;
import com.raldefen.yinghuo.helper.BlePermissionHelper;
import com.raldefen.yinghuo.helper.SkipRopeCmdHelper;
import com.raldefen.yinghuo.helper.SportCalculator;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.models.student.SkipRopeClassModel;
import com.raldefen.yinghuo.models.student.SkipRopeQuizModel;
import com.raldefen.yinghuo.service.BTScanService;
import com.raldefen.yinghuo.service.ProtectBgScanService;
import com.raldefen.yinghuo.utils.ActivityStackManager;
import com.raldefen.yinghuo.utils.DateUtils;
import com.raldefen.yinghuo.utils.FormatUtils;
import com.raldefen.yinghuo.utils.JsonUtils;
import com.raldefen.yinghuo.utils.SpUtils;
import com.raldefen.yinghuo.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the callback for both models and, once the scan service is bound, as the receiver of
 * parsed rope broadcasts through setData.
 */
public class SkipRopeQuizPresenter extends BasePresenter implements SkipRopeQuizModel.CallBack, SkipRopeClassModel.CallBack, SkipRopeClassModel.ExtraCallBack, BTScanService.DataCallBack {
    private SkipRopeQuizModel quizModel;
    private SkipRopeClassModel classModel;
    private TeacherQuizActivity activity;
    /**
     * started turns true when the countdown ends or polling begins; recording turns true in
     * startQuiz and makes setData accept only broadcasts carrying this command code; finished
     * stops the tick timer and all further broadcast handling.
     */
    private boolean started, paused, recording, finished, membersLoaded, pollingStarted;
    /**
     * targetCount is used both as the countdown length in seconds for startTicking and as the goal
     * checked by isTargetReached; durationSeconds, warmupSeconds and cooldownSeconds go into every
     * built command.
     */
    private int durationSeconds = 10, minWaitSeconds = 30, defaultState, currentState, cooldownSeconds = 2, warmupSeconds = 10, targetCount;
    /**
     * finishedCount and connectedCount only ever increase, so each member counts once because
     * setData checks the member's flag first; rotateIndex and pollCount drive the round-robin in
     * startPolling.
     */
    private int testType = 100, testState, testSubType, memberCount, elapsedSeconds, ticks, connectedCount, finishedCount, rotateIndex, pollCount;
    private List<StudentClassMember> members = new ArrayList<>();
    /**
     * Always the same list object that getActiveMembers clears and refills, so readers see its
     * contents change on the next poll.
     */
    public List<StudentClassMember> displayMembers;
    private long sendTime, startTime, lastBluetoothRestart, lastDataTime, testId, lastChangeTime;
    /**
     * One Timer field is shared by the session re-broadcast task, the countdown ticks and the
     * polling task, so cancelTimer stops whichever of them is running.
     */
    private Timer timer;
    private StudentClassInfo classInfo;
    /**
     * Static, so the finished response outlives this presenter; submitResults fills it and
     * restartTest clears it.
     */
    public static SkipRopeQuiz.QuizResponse quizResponse;
    /**
     * About ten percent of the member count, recomputed in initData and readRes; startMemberTurn
     * and startPolling compare the number of unfinished members with it.
     */
    private int threshold = 10;
    private BLEDeviceHelper bleHelper;
    private String deviceCode = "0765";
    private SkipRopeCmdHelper cmdHelper;
    private StudentClassMember currentTarget;
    private BTScanService scanService;
    private Handler handler;
    private boolean serviceBound;
    /**
     * Members waiting for a join reply, in request order; joinSuccess removes the head and gives
     * it the server id, so replies must arrive in the order the joins were sent.
     */
    private final List<StudentClassMember> pendingMembers = new ArrayList<>();
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Registering here is what routes scan results to setData; before the service
            // connects, no broadcast reaches this presenter.
            scanService = ((BTScanService.BTScanBinder) service).getService();
            scanService.setDataCallBack(SkipRopeQuizPresenter.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference only; stopBluetoothServices does the same on an explicit
            // unbind, because onServiceDisconnected is not called then.
            scanService = null;
        }
    };

    public SkipRopeQuizPresenter(TeacherQuizActivity activity) {
        this.activity = activity;
        this.context = activity;
        setContext(activity);
        quizModel = new SkipRopeQuizModel(this);
        this.classModel = new SkipRopeClassModel(this);
        this.classModel.setExtraCallBack(this);
        handler = new Handler();
        // Without Bluetooth permission bleHelper stays null until initBleHelper is called, and
        // stopScanning and stopBluetoothServices skip their work.
        if (BlePermissionHelper.ensureBluetoothPermission(activity)) {
            initBleHelper();
        }
    }

    /**
     * Counts seconds on the timer thread: the first tick comes after 1.1 s, then one every second.
     * Before started it shows the remaining time, and once elapsedSeconds passes targetCount it
     * sets started and calls onTimeUp. With targetCount 60, ticks 1 to 60 show 59 down to 0 and
     * tick 61 starts the test. Subtype 2 never sets started here, so it stays in the
     * remaining-time branch until startPolling sets it.
     */
    private void startTicking() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                elapsedSeconds++;
                if (finished) {
                    // cancel() only stops later runs, so this tick still finishes the code below.
                    cancel();
                }
                if (started) {
                    if (!finished) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // The arguments are finished members, members still jumping, and
                                // seconds since the countdown ended.
                                activity.showSyncProgress(finishedCount, memberCount - finishedCount, elapsedSeconds - targetCount);
                            }
                        });
                    }
                    // From three seconds after the countdown this calls startPolling on every
                    // tick, but only the first call has any effect because of the pollingStarted
                    // guard.
                    if (elapsedSeconds >= targetCount + 3) {
                        startPolling();
                    }
                } else if (elapsedSeconds > targetCount && testSubType != 2) {
                    if (!started) {
                        started = true;
                        handler.post(new Runnable() {
                            public void run() {
                                activity.onTimeUp();
                            }
                        });
                    }
                } else {
                    handler.post(new Runnable() {
                        public void run() {
                            activity.showRemainTime(targetCount - elapsedSeconds);
                        }
                    });
                }
            }
        }, 1100, 1000);
    }

    /**
     * paused is checked only by the polling task, which skips calling members while it is set.
     */
    public void resume() {
        paused = false;
    }

    public void startQuiz() {
        this.recording = true;
        // Status 1 marks the saved test as recording; the testId returned by an earlier save, kept
        // in updateSuccess, makes this update that same record.
        quizModel.saveTest(testId, 1, classInfo.getId(), classInfo.member.getId(), 100, testSubType, targetCount);
        activity.hideAddButton();
        // Stops the 15-second class broadcast from startSession before the countdown timer takes
        // over the shared field.
        this.cancelTimer();
        // With targetCount 0 no countdown starts and startTime is not recorded.
        if (targetCount > 0) {
            startTicking();
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * Stops the current advertisement; ticks is reset here, and any exception from the helper is
     * swallowed.
     */
    private void stopScanning() {
        try {
            ticks = 0;
            if (bleHelper != null) {
                bleHelper.stopAdvertising();
            }
        } catch (Exception ignored) {

        }
    }

    public void pause() {
        paused = true;
    }

    private void addTestMembers() {
        new Thread() {
            public void run() {
                if (members.size() > 0) {
                    for (StudentClassMember member : members) {
                        classModel.quitStudentFromClass(member.getId());
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    DataObjectDao.getInstance().deleteByColumn("classId", String.valueOf(classInfo.getId()), StudentClassMember.class);
                    return;
                }
                String[] macs = new String[]{"3B4C3BF9", "3B4C3DF5", "3B4C410B", "3B4C44F5", "3B4C46B0", "3B4C4D5E", "3B4C5340", "3B4C550D", "3B4C5624", "3B4C5762", "3B4C5BF5", "3B4C5EEF", "3B4C6CB9", "3B4C6DA3", "3B4C6DF5", "3B4C706C", "3B4D17CB", "3B4C81FB", "3B4C83AC", "3B4C83EA", "3B4C89E4", "3B4C8A07", "3B4C92B2", "3B4C92F7", "3B4CA8C9", "3B4CB364", "3B4CB3BC", "3B4CE252", "3B4CE2BE", "3B4CEC84", "3B4D00C3", "3B4D05C8", "3B4D096F", "3B4D099F", "3B4D16A2", "3B4D16C8", "3B4D1F41", "3B4D28F7", "3B4D2FEE", "3B4D304C", "3B4D3B2E", "3B4D4084", "3B4D40D9", "3B4D4665", "3B4D46B1", "3B4D4744", "3B4D4AB8", "3B4D4CC9", "3B4D507D", "3B4D54A2"};
                for (int a = 1; a < 51; a++) {
                    StudentClassMember member = new StudentClassMember();
                    member.classId = classInfo.getId();
                    member.schoolId = classInfo.schoolId;
                    member.name = "测试" + a;
                    member.gender = 1;
                    member.ropeMacAddr = macs[a - 1];
                    member.studentNumber = String.valueOf(a);
                    member.memberType = 1;
                    classModel.joinByTeacher(member);
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                super.run();
            }
        }.start();
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void stopBluetoothServices() {
        if (bleHelper != null) {
            // Unbinds before stopping so the bound connection does not keep BTScanService alive;
            // scanService is nulled here because unbinding does not trigger onServiceDisconnected.
            if (serviceBound) {
                activity.unbindService(serviceConnection);
                serviceBound = false;
                scanService = null;
            }
            activity.stopService(new Intent(activity, ProtectBgScanService.class));
            activity.stopService(new Intent(activity, BTScanService.class));
        }
    }

    /**
     * Builds a command from the current state and timing fields; the target MAC is whatever was
     * last set on cmdHelper.
     */
    private String buildCommand() {
        if (!started) {
            // Before the countdown has ended this overwrites the durationSeconds field itself with
            // 60, so the value stays 60 afterwards.
            durationSeconds = 60;
        }
        return this.cmdHelper.buildCmdByType(1, currentState, targetCount, warmupSeconds, durationSeconds, cooldownSeconds, 0);
    }

    /**
     * defaultState 1 compares targetCount with the jump count, defaultState 2 compares it with the
     * duration, and any other state always counts as reached. With subtype 2 (defaultState 1,
     * target 100), 95 jumps gives false; with subtype 1 (defaultState 2, target 120), a duration
     * of 130 gives true.
     */
    private boolean isTargetReached(int num, int cost) {
        if (defaultState == 1) {
            return targetCount <= num;
        } else {
            if (defaultState != 2) {
                return true;
            }
            return targetCount <= cost;
        }
    }

    /**
     * 计算评分（返回[0]星级、返回[1]百分制分数）
     */
    public static int[] calculateRating(int duration, int num, int grade, int gender, Context context) {
        int[] standards;
        int[] scoreList;
        int pointNum = 4;
        int passScore = 75;
        // submitResults passes member.duration times 100, so this division gives back that stored
        // duration as seconds.
        int seconds = duration / 100;
        // Grades 1 to 6 share one score list and raise the pass mark to 80; grades 7, 8 and any
        // other grade use the junior tables and keep a pass mark of 75.
        if (grade == 1) {
            if (gender == 1) {
                standards = context.getResources().getIntArray(R.array.skip_grade1_standards_female);
                scoreList = context.getResources().getIntArray(R.array.skip_grade_score);
            } else {
                standards = context.getResources().getIntArray(R.array.skip_grade1_standards);
                scoreList = context.getResources().getIntArray(R.array.skip_grade_score);
            }
            passScore = 80;
        } else if (grade == 2) {
            if (gender == 1) {
                standards = context.getResources().getIntArray(R.array.skip_grade2_standards_female);
                scoreList = context.getResources().getIntArray(R.array.skip_grade_score);
            } else {
                standards = context.getResources().getIntArray(R.array.skip_grade2_standards);
                scoreList = context.getResources().getIntArray(R.array.skip_grade_score);
            }
            passScore = 80;
        } else if (grade == 3) {
            if (gender == 1) {
                standards = context.getResources().getIntArray(R.array.skip_grade3_standards_female);
                scoreList = context.getResources().getIntArray(R.array.skip_grade_score);
            } else {
                standards = context.getResources().getIntArray(R.array.skip_grade3_standards);
                scoreList = context.getResources().getIntArray(R.array.skip_grade_score);
            }
            passScore = 80;
        } else if (grade == 4) {
            if (gender == 1) {
                standards = context.getResources().getIntArray(R.array.skip_grade4_standards_female);
                scoreList = context.getResources().getIntArray(R.array.skip_grade_score);
            } else {
                standards = context.getResources().getIntArray(R.array.skip_grade4_standards);
                scoreList = context.getResources().getIntArray(R.array.skip_grade_score);
            }
            passScore = 80;
        } else if (grade == 5) {
            if (gender == 1) {
                standards = context.getResources().getIntArray(R.array.skip_grade5_standards_female);
                scoreList = context.getResources().getIntArray(R.array.skip_grade_score);
            } else {
                standards = context.getResources().getIntArray(R.array.skip_grade5_standards);
                scoreList = context.getResources().getIntArray(R.array.skip_grade_score);
            }
            passScore = 80;
        } else if (grade == 6) {
            if (gender == 1) {
                standards = context.getResources().getIntArray(R.array.skip_grade6_standards_female);
                scoreList = context.getResources().getIntArray(R.array.skip_grade_score);
            } else {
                standards = context.getResources().getIntArray(R.array.skip_grade6_standards);
                scoreList = context.getResources().getIntArray(R.array.skip_grade_score);
            }
            passScore = 80;
        } else if (grade == 7) {
            scoreList = context.getResources().getIntArray(R.array.skip_junior_scores);
            if (gender == 1) {
                standards = context.getResources().getIntArray(R.array.skip_junior_female1);
            } else {
                standards = context.getResources().getIntArray(R.array.skip_junior_male1);
            }
        } else if (grade == 8) {
            scoreList = context.getResources().getIntArray(R.array.skip_junior_scores);
            if (gender == 1) {
                standards = context.getResources().getIntArray(R.array.skip_junior_female2);
            } else {
                standards = context.getResources().getIntArray(R.array.skip_junior_male2);
            }
        } else {
            scoreList = context.getResources().getIntArray(R.array.skip_junior_scores);
            if (gender == 1) {
                standards = context.getResources().getIntArray(R.array.skip_junior_female3);
            } else {
                standards = context.getResources().getIntArray(R.array.skip_junior_male3);
            }
        }
        //分钟为单位的分值
        int minute = Math.max(1, Math.round(seconds / 60.0f));
        // The minute count is rounded to a whole number of at least 1: 20 s gives 1, 60 s gives 1
        // and 90 s gives 2 (1.5 rounds up), and each standard is multiplied by it.
        int score = 0;
        int pos = standards.length - 1;
        // Walks from the last index down to 0, overwriting score on every match, so the lowest
        // matching index decides the score; with no match the score stays 0.
        while (pos >= 0) {
            if (num >= standards[pos] * minute) {
                score = scoreList[pos];
            }

            pos--;
        }
        // Stars: under 60 gives 1, under the pass mark gives 2, under 90 gives 3, otherwise 4. A
        // score of 78 gives 2 stars for grade 3 (pass 80) but 3 stars for grade 7 (pass 75).
        if (score < 60) {
            pointNum = 1;
        } else if (score < passScore) {
            pointNum = 2;
        } else if (score < 90) {
            pointNum = 3;
        }
        return new int[]{pointNum, score};
    }

    private String buildClassCommand() {
        // The class id, fixed to 4 digits, is built into the command, unlike buildCommand.
        return cmdHelper.buildUuid(1, currentState, targetCount, warmupSeconds, durationSeconds, cooldownSeconds, 0, FormatUtils.fixedDigits(classInfo.getId(), 4));
    }

    private void sendCommand(String cmd) {
        sendCommandWithTimeout(cmd, 15000);
    }

    private void sendCommandWithTimeout(String cmd, long timeoutMs) {
        // Ends the previous advertisement before starting the new one, so only one command is on
        // air at a time.
        stopScanning();
        sendTime = System.currentTimeMillis();
        bleHelper.startAdvertisingWithData(cmd, cmdHelper.getCmdCode(), cmdHelper.getProtocolLevel());
        // Removing the pending stop first means only the latest command's timeout applies, and
        // each new command restarts the advertising window.
        handler.removeCallbacks(stopScanTask);
        handler.postDelayed(stopScanTask, timeoutMs);
    }

    private Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {
            stopScanning();
        }
    };

    public void setTicks(int ticks) {
        this.ticks = ticks;
    }

    public void startBluetoothService() {
        Intent serviceIntent = new Intent(activity, BTScanService.class);
        serviceIntent.putExtra("flag", 7);
        serviceIntent.putExtra("devId", cmdHelper.getDisplayModel());
        // Android O and later forbid startService from the background, so a foreground service is
        // used there; ProtectBgScanService is started only in the foreground path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !ActivityStackManager.isAppForeground(activity)) {
            activity.startForegroundService(serviceIntent);
        } else {
            activity.startService(serviceIntent);
            Intent protectIntent = new Intent(activity, ProtectBgScanService.class);
            activity.startService(protectIntent);
        }
        activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Set as soon as the bind is requested, before onServiceConnected runs, so
        // stopBluetoothServices will unbind even if the connection never arrived.
        serviceBound = true;
    }

    public void startCountdown() {
        this.currentState = 6;
        sendCommand(buildCommand());
    }

    /**
     * Calls one member's rope by MAC with state 7 and returns false when the call is refused. It
     * is refused before the countdown ends (except subtype 4), for an already finished member, or
     * during the first minWaitSeconds after the countdown while more than threshold members are
     * unfinished. With target 60, elapsed 75 and 20 of 50 unfinished (threshold 5), 15 s is under
     * 30, so it shows the toast.
     */
    public boolean startMemberTurn(StudentClassMember member, long timeoutMs) {
        if (!this.started && testSubType != 4) {
            return false;
        } else if (this.elapsedSeconds - this.targetCount < this.minWaitSeconds && memberCount - finishedCount > threshold) {
            activity.showToast("请稍候再点名");
            return false;
        } else if (member.state == 1) {
            return false;
        } else {
            // Restarting pollCount at 1 means the every-fifth-poll rotation in startPolling counts
            // from this call.
            pollCount = 1;
            // A previous target still marked as called (2) is moved to 3 before the new target
            // becomes 2; a finished target keeps state 1.
            if (currentTarget != null && currentTarget.state == 2) {
                currentTarget.state = 3;
            }
            currentTarget = member;
            currentTarget.state = 2;
            cmdHelper.setMacAddress(currentTarget.ropeMacAddr);
            currentState = 7;
            sendCommandWithTimeout(this.cmdHelper.buildCmdByType(1, currentState, targetCount, warmupSeconds, durationSeconds, cooldownSeconds, 0), timeoutMs);
            this.activity.onConnectState(false, 0);
            return true;
        }
    }

    /**
     * Starts the per-second polling task once per session, forcing started on and adding the task
     * to the existing tick timer if there is one. Its first run comes after durationSeconds
     * seconds.
     */
    public void startPolling() {
        if (!pollingStarted) {
            pollingStarted = true;
            started = true;
            if (timer == null) {
                timer = new Timer();
            }
            timer.schedule(new TimerTask() {
                public void run() {
                    displayMembers = getActiveMembers();
                    // A copy is needed because displayMembers is cleared and refilled on the next
                    // call to getActiveMembers.
                    final List<StudentClassMember> active = new ArrayList<>(displayMembers);
                    int total = displayMembers.size();
                    // No unfinished member is left, so the test ends and polling stops.
                    if (total == 0) {
                        finished = true;
                        cancel();
                        return;
                    }
                    // && binds tighter than ||: with no current target it keeps waiting for fewer
                    // than minWaitSeconds after the countdown, or under twice that while at least
                    // threshold members are active. With minWait 30, threshold 5, 10 active and 45
                    // s elapsed, 45 < 60 keeps it waiting. Every 30th poll in this phase
                    // re-advertises state 6 for 60 s.
                    if (currentTarget == null && (total >= threshold && elapsedSeconds - targetCount < minWaitSeconds * 2 || elapsedSeconds - targetCount < minWaitSeconds)) {
                        if (pollCount > 0 && pollCount % 30 == 0) {
                            currentState = 6;
                            sendCommandWithTimeout(buildCommand(), 60000);
                        }
                    } else {
                        // Returning here also skips ++pollCount, so the poll count stays put while
                        // paused.
                        if (paused) {
                            return;
                        }
                        // Moves on when nobody is called, when the called member has finished, or
                        // on every fifth poll; rotateIndex advances even when startMemberTurn
                        // refuses the member.
                        if (currentTarget == null || currentTarget != null && currentTarget.state == 1 || (pollCount % 5 == 0)) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    startMemberTurn(active.get(rotateIndex % active.size()), 3000);
                                    ++rotateIndex;
                                }
                            });
                        }
                    }

                    ++pollCount;
                }
            }, durationSeconds * 1000, 1000);
        }

    }

    public void stopTimer() {
        cancelTimer();
    }

    /**
     * State 5 sent after replacing the per-member MAC from startMemberTurn with the value
     * configured in initData.
     */
    public void startReset() {
        currentState = 5;
        cmdHelper.setMacAddress("00000000");
        sendCommand(buildCommand());
    }

    /**
     * Refuses a null member, an empty rope MAC or a MAC already used in the class (compared
     * case-insensitively). Otherwise it adds the member locally and to pendingMembers before the
     * join request, so joinSuccess can attach the server id.
     */
    public boolean addMember(StudentClassMember member) {
        if (member != null && !StringUtils.isEmpty(member.ropeMacAddr)) {
            if (members.size() > 0) {
                for (StudentClassMember item : members) {
                    if (member.ropeMacAddr.equalsIgnoreCase(item.ropeMacAddr)) {
                        activity.showToast(R.string.tip_mac_reuse);
                        return false;
                    }
                }
            }

            members.add(member);

            activity.onConnectState(false, 0);
            pendingMembers.add(member);
            classModel.joinByTeacher(member);
            memberCount = members.size();
            return true;
        }
        return false;
    }

    public void removeMember(int position) {
        // position indexes the members list, the same list getMembers returns.
        StudentClassMember member = getMembers().get(position);
        classModel.quitStudentFromClass(member.getId());
        getMembers().remove(position);
        memberCount = members.size();
    }

    public StudentClassInfo getClassInfo() {
        return classInfo;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
    }

    @Override
    public void addRecordSuccess() {
        // Clearing testState makes restoreState return false afterwards, so a finished test is not
        // resumed.
        SpUtils.put(context, "skiprope_quiz", "testState", 0);
        //跳转到考试成绩页
        activity.closeProgressDialog();
        Intent intent = new Intent(activity, TeacherQuizScoreActivity.class);
        intent.putExtra("classInfo", classInfo);
        intent.putExtra("testId", testId);
        activity.startActivity(intent);
        activity.finish();
    }

    public void clearPending() {
    }

    @Override
    public void addFail(String data) {
    }

    @Override
    public void joinSuccess() {
    }

    @Override
    public void quitSuccess() {
    }

    @Override
    public void deleteSuccess() {
    }

    @Override
    public void readRecordSuccess(SkipRopeQuiz.QuizResponse response) {
    }

    @Override
    public void readRecordDetailSuccess(SkipRopeQuiz.QuizDetailResponse response) {
    }

    @Override
    public void deleteMemberSuccess() {}

    @Override
    public void exportSuccess() {}

    @Override
    public void readRankRes(StudentClassRes.ClazzRes data) {
    }

    @Override
    public void release() {
        cancelTimer();
        stopBluetoothServices();
        try {
            // unregisterReceiver throws if registerBluetoothReceiver never ran, and that is
            // ignored here.
            context.unregisterReceiver(bluetoothStateReceiver);
        } catch (Exception ignored) {
        }
        super.release();
    }

    public int getMemberCount() {
        return memberCount;
    }


    public List<StudentClassMember> getMembers() {
        return members;
    }

    public int getCurrentState() {
        return currentState;
    }

    public int getCooldownSeconds() {
        return cooldownSeconds;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public int getWarmupSeconds() {
        return warmupSeconds;
    }

    public int getTestSubType() {
        return testSubType;
    }

    @Override
    public void joinSuccess(StudentClassRes.JoinClassRes data) {
        // Takes the oldest pending member; if nothing is pending, the reply is dropped.
        StudentClassMember joined = pendingMembers.isEmpty() ? null : pendingMembers.remove(0);
        if (data.data != null && joined != null) {
            joined.setId(data.data.getId());
            DataObjectDao.getInstance().add(joined);
        }
    }

    @Override
    public void addSuccess(StudentClassRes.ClassAddRes data) {
    }

    @Override
    public void updateSuccess(SkipRopeQuiz data) {
        // Keeps the server id from the first save so later saveTest calls with status 1 and 2 use
        // the same test.
        if (data != null && data.getId() > 0) {
            testId = data.getId();
        }
    }

    @Override
    public void requestError(String msg) {
        activity.showToast(msg);
        activity.closeProgressDialog();
    }

    /**
     * state -1 means the default state for the subtype. The same state is resent only after 5 s,
     * while a different state is always sent: resending state 2 after 3 s is ignored, after 6 s it
     * goes out.
     */
    public void setTestParams(int state, int preTime, int duration, int cooldown) {
        if (state == -1) {
            state = defaultState;
        }
        if (state != currentState || SystemClock.elapsedRealtime() - lastChangeTime >= 5000) {
            lastChangeTime = SystemClock.elapsedRealtime();
            currentState = state;
            warmupSeconds = preTime;
            this.durationSeconds = duration;
            cooldownSeconds = cooldown;
            cmdHelper.setMacAddress("00000000");
            sendCommand(buildCommand());
            ticks = 1;
        }
    }

    public void initData() {
        // cmdHelper is created here, so every command-building method needs initData to have run
        // first.
        cmdHelper = SkipRopeCmdHelper.getInstance(activity);
        cmdHelper.configure(App.getUserId(), deviceCode, "12", "00000000");
        testType = activity.getIntent().getIntExtra("testType", 206);
        testSubType = activity.getIntent().getIntExtra("testSubType", 1);
        classInfo = (StudentClassInfo) activity.getIntent().getSerializableExtra("classInfo");
        if (classInfo != null) {
            // Members come from the local database first; readRes later merges the server list
            // into them.
            List<StudentClassMember> storedMembers = (List<StudentClassMember>) DataObjectDao.getInstance().listByColumn("classId", String.valueOf(classInfo.getId()), StudentClassMember.class);
            members = storedMembers;
        }
        // The scan service starts before the classInfo check, so it runs even when the method
        // returns early on missing data.
        if (BlePermissionHelper.ensureBluetoothPermission(activity)) {
            startBluetoothService();
        }
        if (classInfo == null) {
            activity.showToast(R.string.error_data_restart);
            return;
        }
        // Subtype 2 uses defaultState 1 with target 100, subtype 1 uses 2 with 120 and subtype 3
        // uses 2 with 60; other subtypes keep the current values.
        if (testSubType == 2) {
            defaultState = 1;
            targetCount = 100;
        } else if (testSubType == 1) {
            defaultState = 2;
            targetCount = 120;
        } else if (testSubType == 3) {
            defaultState = 2;
            targetCount = 60;
        }
        memberCount = members.size();
        // For the three listed class ids only searchStudentMembers runs, and membersLoaded is set
        // so readRes does not chain a second search; any other class searches members first and
        // readRes then calls searchStudentMembers.
        if (classInfo.getId() != 1552130262045036544L && classInfo.getId() != 1552845022654992384L && classInfo.getId() != 1574242596406276096L) {
            activity.showProgressDialog();
            classModel.searchMembers(classInfo.getId(), "0");
        } else {
            membersLoaded = true;
            activity.showProgressDialog();
            classModel.searchStudentMembers(classInfo.getId());
        }
        // Math.round rounds half up, so 25 local members give 2.5 and a threshold of 3; readRes
        // recomputes it once the server list arrives.
        threshold = Math.round((float) memberCount * 0.1F);
    }

    public void initBleHelper() {
        bleHelper = BLEDeviceHelper.getInstance(activity);
    }

    public boolean isRecording() {
        return recording;
    }

    public void restartTest() {
        // Sends the default state for the subtype before startQuiz begins the countdown, and
        // registers the Bluetooth receiver here, which release later unregisters.
        currentState = defaultState;
        sendCommand(buildCommand());
        startQuiz();
        registerBluetoothReceiver();
        quizResponse = null;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setTargetCount(int target) {
        targetCount = target;
    }

    /**
     * Advertises the class command with state 10 at once and again every 15 s, each with a 15 s
     * timeout, so the broadcast continues without gaps until startQuiz cancels the timer.
     * pollingStarted is reset so the next countdown can start polling, and the test is saved with
     * status 0.
     */
    public void startSession() {
        currentState = 10;
        sendCommandWithTimeout(buildClassCommand(), 15000);
        pollingStarted = false;
        cancelTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                currentState = 10;
                sendCommandWithTimeout(buildClassCommand(), 15000);
            }
        }, 15000L, 15000L);
        quizModel.saveTest(testId, 0, classInfo.getId(), classInfo.member.getId(), 100, testSubType, targetCount);
    }

    @Override
    public void setAbNormal() {
    }

    public BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // These are BluetoothAdapter's EXTRA_STATE values: 12 is STATE_ON and 10 is STATE_OFF.
            int blueState = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 0);
            if (12 == blueState) {
                // Restarts the scan services at most once every 20 s when Bluetooth comes back on,
                // waiting 1.5 s before starting them again.
                if (Math.abs(System.currentTimeMillis() - lastBluetoothRestart) > 20000) {
                    lastBluetoothRestart = System.currentTimeMillis();
                    stopBluetoothServices();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            startBluetoothService();
                        }
                    }, 1500L);
                }
            } else if (10 == blueState && bleHelper != null) {
                bleHelper.resetBluetooth();
            }

        }
    };

    public void registerBluetoothReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        context.registerReceiver(bluetoothStateReceiver, filter);
    }

    /**
     * Matches by id only, so the same student returned by both searches is added once.
     */
    private boolean containsMember(StudentClassMember member) {
        for (StudentClassMember item : members) {
            if (item.getId() == member.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Synchronized and reusing one list, so the polling task and any other caller never rebuild it
     * at the same time; members with state 1 (finished) are left out.
     */
    public synchronized List<StudentClassMember> getActiveMembers() {
        if (displayMembers == null) {
            displayMembers = new ArrayList();
        } else {
            displayMembers.clear();
        }
        for (StudentClassMember member : members) {
            if (member.state != 1) {
                displayMembers.add(member);
            }
        }
        return displayMembers;
    }

    /**
     * 处理读取后台数据
     */
    @Override
    public void readRes(StudentClassRes response) {
        if (response.data != null) {
            // For the three listed class ids a non-empty reply replaces the local list instead of
            // merging into it.
            if (response.data.size() > 0 && (classInfo.getId() == 1552130262045036544L
                    || classInfo.getId() == 1552845022654992384L || classInfo.getId() == 1574242596406276096L)) {
                members.clear();
            }
            for (StudentClassRes.TeacherClassData data : response.data) {
                if (data.userAccount != null) {
                    // Copies the head image and nickname from the account onto the student before
                    // it is added.
                    data.student.headUrl = data.userAccount.headUrl;
                    data.student.nickName = data.userAccount.nickName;
                }
                // 本地已有或两次查询都返回的学生只保留一份
                if (!containsMember(data.student)) {
                    members.add(data.student);
                }
            }
            activity.onConnectState(false, 0);
            memberCount = members.size();
            // Same ten-percent rule as initData, now applied to the merged count.
            threshold = Math.round(memberCount * 0.1F);
        }
        // The first reply triggers the second search; when membersLoaded was already set, no
        // further search follows.
        if (!membersLoaded) {
            membersLoaded = true;
            classModel.searchStudentMembers(classInfo.getId());
        }
        activity.closeProgressDialog();
    }

    /**
     * 点名开始监听，蓝牙广播中返回的蓝牙数据
     */
    @Override
    public synchronized void setData(BluetoothDeviceC device) {
        // Synchronized because scan callbacks can overlap with the timer thread. A broadcast
        // within 2 ms of the last accepted one is dropped; elapsedRealtime is in milliseconds.
        if (!finished &&
                SystemClock.elapsedRealtime() - lastDataTime >= 2L) {
            SkipRopeCmdHelper.ParsedBleData data = cmdHelper.parseDevice(device);
            if (data == null) {
                return;
            }
            // During recording only broadcasts whose user id equals this command code count, so
            // other ropes nearby are ignored.
            if (recording && !cmdHelper.getCmdCode().equals(data.userId)) {
                return;
            }
            lastDataTime = SystemClock.elapsedRealtime();
            // Before recording, a broadcast marks the matching member connected. After the
            // countdown it marks the member finished and records the count. During the countdown
            // it only refreshes counts.
            if (!recording) {
                boolean updated = false;
                boolean allConnected = true;
                for (StudentClassMember member : members) {
                    if (StringUtils.isNotEmpty(member.ropeMacAddr) && member.ropeMacAddr.equalsIgnoreCase(data.macAddress)) {
                        if (!member.connected) {
                            ++connectedCount;
                            member.connected = true;
                            updated = true;
                            // Once an unconnected member has been seen, allConnected is already
                            // false, so the rest of the list need not be checked.
                            if (!allConnected) {
                                break;
                            }
                        }
                    } else if (!member.connected) {
                        allConnected = false;
                    }
                }
                if (updated) {
                    activity.onConnectState(allConnected, connectedCount);
                }
            } else if (started) {
                boolean updated = false;
                boolean allFinished = true;
                int usedSeconds = 0;
                for (StudentClassMember member : members) {
                    if (StringUtils.isNotEmpty(member.ropeMacAddr) && member.ropeMacAddr.equalsIgnoreCase(data.macAddress)) {
                        if (member.state != 1) {
                            ++finishedCount;
                            member.state = 1;
                            updated = true;
                        }
                        // paramF is taken as the jump count and paramE as the duration, the same
                        // pair submitResults scores.
                        if (member.num != data.paramF) {
                            member.num = data.paramF;
                            member.duration = data.paramE;
                            updated = true;
                        }
                    } else if (member.state != 1) {
                        allFinished = false;
                    }
                }

                if (updated) {
                    if (allFinished) {
                        finished = true;
                        // One extra second is taken off the tick count: with target 60 and
                        // elapsedSeconds 95, usedSeconds is 34.
                        usedSeconds = elapsedSeconds - targetCount - 1;
                    }

                    // Sorts by StudentClassMember's own ordering so the display follows the new
                    // counts.
                    Collections.sort(members);
                    activity.onSyncState(allFinished, usedSeconds);
                    if (!allFinished) {
                        activity.showSyncProgress(finishedCount, memberCount - finishedCount, elapsedSeconds - targetCount - 1);
                    }
                }
            } else {
                boolean updated = false;
                for (StudentClassMember member : members) {
                    if (StringUtils.isNotEmpty(member.ropeMacAddr) && member.ropeMacAddr.equalsIgnoreCase(data.macAddress)
                            && member.num != data.paramF) {
                        member.num = data.paramF;
                        member.duration = data.paramE;
                        updated = true;
                    }
                }
                if (updated) {
                    Collections.sort(members);
                    // -1 signals a count update during the countdown rather than a finish time.
                    activity.onSyncState(false, -1);
                }
            }
        }

    }

    public void onSessionEnd() {
    }

    public void saveState(int state) {
        SpUtils.put(context, "skiprope_quiz", "classInfo", FormatUtils.toJson(classInfo));
        SpUtils.put(context, "skiprope_quiz", "members", FormatUtils.toJson(getMembers()));
        SpUtils.put(context, "skiprope_quiz", "testType", testType);
        SpUtils.put(context, "skiprope_quiz", "testSubType", testSubType);
        SpUtils.put(context, "skiprope_quiz", "testState", state);
        SpUtils.put(context, "skiprope_quiz", "startTime", startTime);
        // The stop key holds started, and restoreState reads it back into started.
        SpUtils.put(context, "skiprope_quiz", "stop", started);
    }

    /**
     * Returns true only for a saved, unfinished test with class info and at least one member;
     * state 5 also marks the test finished so broadcasts are ignored.
     */
    public boolean restoreState() {
        testState = (int) SpUtils.get(context, "skiprope_quiz", "testState", 0);
        if (testState > 0) {
            activity.setQuizStatus(testState);
            if (testState == 5) {
                finished = true;
            }
            classInfo = (StudentClassInfo) JsonUtils.fromJson((String) SpUtils.get(context, "skiprope_quiz", "classInfo", ""), StudentClassInfo.class);
            members = FormatUtils.asList((String) SpUtils.get(context, "skiprope_quiz", "members", ""), StudentClassMember.class);
            testType = (int) SpUtils.get(context, "skiprope_quiz", "testType", 0);
            testSubType = (int) SpUtils.get(context, "skiprope_quiz", "testSubType", 0);
            startTime = (long) SpUtils.get(context, "skiprope_quiz", "startTime", 0l);
            started = (boolean) SpUtils.get(context, "skiprope_quiz", "stop", false);
            if (classInfo != null && members != null && members.size() > 0) {
                return true;
            }
        }

        return false;
    }

    public void submitResults() {
        // Sends state 5 and stops the scan services, then waits 2 s before building the records.
        startReset();
        activity.showProgressDialog();
        stopBluetoothServices();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Status 2 marks the saved test as ended before the records are uploaded.
                quizModel.saveTest(testId, 2, classInfo.getId(), classInfo.member.getId(), 100, testSubType, targetCount);

                quizResponse = new SkipRopeQuiz.QuizResponse();
                quizResponse.classId = classInfo.getId();
                quizResponse.testId = testId;
                quizResponse.records = new ArrayList<>();
                for (StudentClassMember member : members) {
                    SkipRopeQuiz.SkipRopeQuizItem item = new SkipRopeQuiz.SkipRopeQuizItem();
                    // Scaled by 100 here and divided back in calculateRating, so both use the same
                    // stored duration.
                    item.duration = member.duration * 100;
                    item.num = member.num;
                    // Calories come from the count with a fixed weight argument of 50, multiplied
                    // by 1000 and rounded to an int.
                    item.calorie = Math.round(SportCalculator.jumpCaloriesByCount(item.num, 50.0F) * 1000.0F);
                    // The start and end times are both the moment of submission.
                    item.endTime = DateUtils.getCurrentTime();
                    item.startTime = DateUtils.getCurrentTime();
                    item.jumpType = testSubType;
                    // Completion uses the stored duration directly, not the scaled item.duration.
                    item.isComplete = isTargetReached(item.num, member.duration) ? 1 : 0;
                    item.gender = member.gender;
                    item.headUrl = member.headUrl;
                    item.classStudentId = member.getId();
                    item.name = member.name;
                    item.userId = member.userId;
                    item.studentNumber = member.studentNumber;
                    item.testId = testId;
                    int[] rating = calculateRating(item.duration, item.num, classInfo.grade, member.gender, context);
                    item.rateStar = rating[0];
                    item.score = rating[1];
                    quizResponse.records.add(item);
                }
                quizModel.saveRopeTest(quizResponse);
            }
        }, 2000);
    }
}
