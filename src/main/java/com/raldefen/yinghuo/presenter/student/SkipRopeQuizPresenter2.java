/*
 * Runs a class skip-rope test from the teacher's screen: it gathers the class roster, sends
 * commands to the ropes as BLE advertisements, and turns the scan results it receives into
 * per-student counts, states and final scores. init() must run first, because it creates
 * cmdHelper, reads the test type, loads the members and starts the scan service. start() then runs
 * a one-second countdown Timer. When time runs out the presenter is marked stopped and a roll-call
 * task on the same Timer calls unfinished students' ropes one by one, until setData has synced
 * every member. submitResult() then builds graded records, and saveState/restoreState keep the
 * test in preferences so it can survive a restart.
 */
package com.raldefen.yinghuo.presenter.student;

import android.bluetooth.BluetoothAdapter;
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

import app.dao.DataObjectDao;
import base.BasePresenter;
import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.skiprope.TeacherQuizLandActivity;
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

public class SkipRopeQuizPresenter2 extends BasePresenter
        implements SkipRopeQuizModel.CallBack, SkipRopeClassModel.CallBack, SkipRopeClassModel.ExtraCallBack,
        BTScanService.DataCallBack {
    /**
     * The screen that receives every UI callback; it also serves as the Context for services,
     * resources and preferences.
     */
    private TeacherQuizLandActivity activity;
    /**
     * Only set when the constructor or initBleHelper runs with Bluetooth permission;
     * sendCommandWithTimeout needs it to be set before any command can be advertised.
     */
    private BLEDeviceHelper bleHelper;
    /**
     * Filled in when the bind succeeds. Its data callback is pointed at this presenter, so scan
     * results arrive in setData.
     */
    private BTScanService scanService;
    /**
     * Set to true by startScanService straight after bindService. stopScanServices checks it so it
     * only unbinds a connection it made.
     */
    private boolean serviceBound;
    /**
     * The no-argument Handler uses the looper of the constructing thread. Posts made from Timer
     * threads therefore run there, and so does the delayed advertising reset.
     */
    private Handler handler;
    /**
     * Saves test progress (updateSuccess returns the test id) and the final records
     * (addRecordSuccess opens the score screen).
     */
    private SkipRopeQuizModel quizModel;

    // 定时器
    private Timer timer;
    // 测试方式：1计数，2计时
    private int mode;
    // 设备编号
    private String deviceCode = "0765";
    /**
     * Passed into every command built by cmdHelper; changeTestMode can replace it.
     */
    private int speedParam = 10;
    // 间隔时间
    private int waitSeconds = 10;
    /**
     * Passed into every command; getGroupMode exposes it.
     */
    private int levelParam = 2;
    // 测试类型
    private int testType = 100;
    // 测试子类型
    private int testSubType;

    // 班级信息
    private StudentClassInfo classInfo;
    // 学生列表
    private List<StudentClassMember> members = new ArrayList<>();
    // 等待加入结果的学生
    private final List<StudentClassMember> pendingMembers = new ArrayList<>();

    /**
     * A single list that getWaitingMembers clears and refills on each call, so callers that keep
     * it see it change.
     */
    public List<StudentClassMember> waitingMembers;
    // 成员个数
    private int memberCount;
    // 当前测试状态
    private int testState;
    // 测试限制
    private int testLimit;
    // 最小成功个数阈值
    private int minSuccessThreshold = 10;
    // 下次点名的时间间隔
    private int retryDelay = 30;

    // 是否已加载班级学生
    private boolean classLoaded;
    // 成功人数
    private int successCount;
    // 是否完成
    private boolean finished;

    // 开始时间记录
    private long startTime;
    // 跳绳指令
    private SkipRopeCmdHelper cmdHelper;
    // 本次测试是否已经结束
    private boolean stopped;
    // 当前点名的学生
    private StudentClassMember currentTarget;
    // 测试活动的 id
    private long testId;
    // 提交的测试结果
    public static SkipRopeQuiz.QuizResponse quizResponse;
    // 点名计时
    private int tickCount;
    // 轮流点名的下标
    private int rotateIndex;
    /**
     * Reset to 0 on each advertising reset and set to 1 by changeTestMode.
     */
    private int sendCount;
    /**
     * Members whose state became 1 in setData. It feeds the sync display and the selectMember
     * roll-call throttle.
     */
    private int finishedCount;
    /**
     * Time (from elapsedRealtime) of the last changeTestMode that actually sent a command; used
     * for its 5 s debounce.
     */
    private long lastChangeTime;
    /**
     * Wall-clock time at which the latest advertisement started.
     */
    private long lastSendTime;
    // 已连接数量
    private int connectedCount;
    // 是否已经开始测试
    private boolean started;
    // 是否暂停点名
    private boolean paused;
    /**
     * Handles the roster requests (search, join, quit); its responses come back through readRes
     * and joinSuccess.
     */
    private SkipRopeClassModel classModel;
    // 开始算起的秒数
    private int elapsedSeconds;

    /**
     * Connects to BTScanService so that scanned devices are delivered to setData.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        // 与扫描服务连接成功时调用
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to BTScanBinder, so the bound service must return that type.
            scanService = ((BTScanService.BTScanBinder) (service)).getService();
            scanService.setDataCallBack(SkipRopeQuizPresenter2.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Once the service connection drops, scan data stops arriving until startScanService
            // binds again.
            scanService = null;
        }
    };
    /**
     * The test state read back by restoreState; the value 5 marks the saved test as already
     * finished.
     */
    private int savedTestState;
    /**
     * Time (from elapsedRealtime) of the last packet that passed every filter in setData; used for
     * its 2 ms throttle.
     */
    private long lastSetDataTime;
    /**
     * Wall-clock time of the last service restart triggered by Bluetooth turning on; restarts
     * closer together than 20 s are skipped.
     */
    private long lastBtStateTime;
    /**
     * Makes startRollCallTimer schedule its task only once. startWaitingPhase clears it so roll
     * call can be scheduled again.
     */
    private boolean timerScheduled;
    /**
     * Posted after each advertisement with that command's timeout, so every broadcast stops by
     * itself.
     */
    private Runnable resetBleRunnable = new Runnable() {
        public void run() {
            resetBleScan();
        }
    };

    /**
     * Wires both models to report back to this presenter. The BLE helper is only created if
     * Bluetooth permission is already granted; otherwise initBleHelper must be called later.
     */
    public SkipRopeQuizPresenter2(TeacherQuizLandActivity activity) {
        this.activity = activity;
        this.context = activity;
        setContext(this.context);
        quizModel = new SkipRopeQuizModel(this);
        classModel = new SkipRopeClassModel(this);
        classModel.setExtraCallBack(this);
        handler = new Handler();
        if (BlePermissionHelper.ensureBluetoothPermission(activity)) {
            initBleHelper();
        }
    }

    /**
     * Task ticks first after 1.1 s, then every second; each tick advances elapsedSeconds and acts
     * on one of three phases: counting down, time up, or waiting for sync after stopping.
     */
    private void startTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                elapsedSeconds++;
                // cancel() only stops later runs. The rest of this tick still runs.
                if (finished) {
                    cancel();
                }
                // 如果停下来了，就显示等待状态
                if (stopped) {
                    if (!finished) {
                        // 刷新同步界面
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.showSyncState(finishedCount, memberCount - finishedCount,
                                        elapsedSeconds - testLimit);
                            }
                        });
                    }
                    // Starts roll call three seconds after the limit, for example at elapsed 63
                    // when testLimit is 60. Later ticks call it again, but timerScheduled makes
                    // those calls return at once.
                    if (elapsedSeconds >= testLimit + 3) {
                        // 主动点名
                        startRollCallTimer();
                    }
                } else if (elapsedSeconds > testLimit && testSubType != 2) {
                    if (!stopped) {
                        stopped = true;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.onTimeUp();
                            }
                        });
                    }
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!finished) {
                                activity.showRemainTime(testLimit - elapsedSeconds);
                            }
                        }
                    });
                    // Subtypes 2 and 4 re-send the start command every 15 elapsed seconds. It
                    // advertises for 8 s each time, so ropes that joined late still receive it.
                    if (testSubType == 2 || testSubType == 4) {
                        if (elapsedSeconds % 15 == 0) {
                            testState = 6;
                            sendCommandWithTimeout(buildStartCommand(), 8000L);
                        }
                    }
                }
            }
        }, 1100, 1000);
    }

    /**
     * Stops the current advertisement and clears sendCount; any exception while stopping is caught
     * and ignored.
     */
    private void resetBleScan() {
        try {
            sendCount = 0;
            if (bleHelper != null) {
                bleHelper.stopAdvertising();
            }
        } catch (Exception e) {
        }
    }

    private void addTestMembers() {
        new Thread() {
            public void run() {
                if (members.size() > 0) {
                    // 删除测试数据
                    for (StudentClassMember member : members) {
                        classModel.quitStudentFromClass(member.getId());
                        try {
                            sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    DataObjectDao.getInstance().deleteByColumn("classId",
                            String.valueOf(classInfo.getId()), StudentClassMember.class);
                    return;
                } else {
                    String[] macs = new String[]{"3B4C3BF9", "3B4C3DF5", "3B4C410B", "3B4C44F5", "3B4C46B0", "3B4C4D5E",
                            "3B4C5340", "3B4C550D", "3B4C5624", "3B4C5762", "3B4C5BF5", "3B4C5EEF", "3B4C6CB9",
                            "3B4C6DA3", "3B4C6DF5", "3B4C706C", "3B4D17CB", "3B4C81FB", "3B4C83AC", "3B4C83EA",
                            "3B4C89E4", "3B4C8A07", "3B4C92B2", "3B4C92F7", "3B4CA8C9", "3B4CB364", "3B4CB3BC",
                            "3B4CE252", "3B4CE2BE", "3B4CEC84", "3B4D00C3", "3B4D05C8", "3B4D096F", "3B4D099F",
                            "3B4D16A2", "3B4D16C8", "3B4D1F41", "3B4D28F7", "3B4D2FEE", "3B4D304C", "3B4D3B2E",
                            "3B4D4084", "3B4D40D9", "3B4D4665", "3B4D46B1", "3B4D4744", "3B4D4AB8", "3B4D4CC9",
                            "3B4D507D", "3B4D54A2"};
                    for (int i = 1; i < 51; i++) {
                        StudentClassMember member = new StudentClassMember();
                        member.classId = classInfo.getId();
                        member.schoolId = classInfo.schoolId;
                        member.name = "测试" + i;
                        member.gender = 1;
                        member.ropeMacAddr = macs[i - 1];
                        member.studentNumber = String.valueOf(i);
                        member.memberType = 1;
                        classModel.joinByTeacher(member);
                        try {
                            sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                super.run();
            }
        }.start();
    }

    /**
     * 取消计划任务
     */
    private void cancelTimer() {
        // Timer.cancel() discards every task on this Timer, including the roll-call task. Nulling
        // the field lets startRollCallTimer and startWaitingPhase create a fresh one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    // 停止后台服务
    private void stopScanServices() {
        // Without a BLE helper nothing is stopped or unbound here.
        if (bleHelper == null) {
            return;
        }
        if (serviceBound) {
            activity.unbindService(serviceConnection);
            serviceBound = false;
            scanService = null;
        }
        activity.stopService(new Intent(activity, ProtectBgScanService.class));
        activity.stopService(new Intent(activity, BTScanService.class));
    }

    /**
     * While the test has not stopped, this raises waitSeconds to 60 before building the command.
     * The change stays, so getWaitSeconds and the first-run delay of the roll-call task both see
     * 60 afterwards.
     */
    private String buildStartCommand() {
        if (!stopped) {
            waitSeconds = 60;
        }
        return cmdHelper.buildCmdByType(1, testState, testLimit, speedParam, waitSeconds, levelParam, 0);
    }

    /**
     * Mode 1 needs count ≥ testLimit and mode 2 needs duration ≥ testLimit; any other mode counts
     * as complete. For example, mode 2 with testLimit 60 and duration 58 returns false.
     */
    private boolean isWithinTarget(int count, int duration) {
        switch (mode) {
            case 1:
                if (testLimit <= count) {
                    return true;
                }
                break;
            case 2:
                if (testLimit <= duration) {
                    return true;
                }
                break;
            default:
                return true;
        }
        return false;
    }

    /**
     * Returns {stars, score}. duration is in hundredths of a second, which is why submitResult
     * passes member.duration × 100. Grades 1–6 use pass mark 80 with their own gender-specific
     * tables. Any other grade, including 0 or 9 and above, uses the junior tables with pass mark
     * 75.
     */
    public static int[] computeGradeScore(int duration, int count, int grade, int gender,
                                          Context context) {
        int testSeconds = duration / 100;
        int[] scores = context.getResources().getIntArray(R.array.skip_grade_score);
        int[] standards;
        int passScore = 75;
        if (grade == 1) {
            if (gender == 1) {
                standards = context.getResources().getIntArray(R.array.skip_grade1_standards_female);
            } else {
                standards = context.getResources().getIntArray(R.array.skip_grade1_standards);
            }
            passScore = 80;
        } else if (grade == 2) {
            if (gender == 1) {
                standards = context.getResources().getIntArray(R.array.skip_grade2_standards_female);
            } else {
                standards = context.getResources().getIntArray(R.array.skip_grade2_standards);
            }
            passScore = 80;
        } else if (grade == 3) {
            if (gender == 1) {
                standards = context.getResources().getIntArray(R.array.skip_grade3_standards_female);
            } else {
                standards = context.getResources().getIntArray(R.array.skip_grade3_standards);
            }
            passScore = 80;
        } else if (grade == 4) {
            if (gender == 1) {
                standards = context.getResources().getIntArray(R.array.skip_grade4_standards_female);
            } else {
                standards = context.getResources().getIntArray(R.array.skip_grade4_standards);
            }
            passScore = 80;
        } else if (grade == 5) {
            if (gender == 1) {
                standards = context.getResources().getIntArray(R.array.skip_grade5_standards_female);
            } else {
                standards = context.getResources().getIntArray(R.array.skip_grade5_standards);
            }
            passScore = 80;
        } else if (grade == 6) {
            if (gender == 1) {
                standards = context.getResources().getIntArray(R.array.skip_grade6_standards_female);
            } else {
                standards = context.getResources().getIntArray(R.array.skip_grade6_standards);
            }
            passScore = 80;
        } else if (grade == 7) {
            scores = context.getResources().getIntArray(R.array.skip_junior_scores);
            if (gender == 1) {
                standards = context.getResources().getIntArray(R.array.skip_junior_female1);
            } else {
                standards = context.getResources().getIntArray(R.array.skip_junior_male1);
            }
        } else if (grade == 8) {
            scores = context.getResources().getIntArray(R.array.skip_junior_scores);
            if (gender == 1) {
                standards = context.getResources().getIntArray(R.array.skip_junior_female2);
            } else {
                standards = context.getResources().getIntArray(R.array.skip_junior_male2);
            }
        } else {
            scores = context.getResources().getIntArray(R.array.skip_junior_scores);
            if (gender == 1) {
                standards = context.getResources().getIntArray(R.array.skip_junior_female3);
            } else {
                standards = context.getResources().getIntArray(R.array.skip_junior_male3);
            }
        }
        // Thresholds are per minute and are scaled by the rounded test length in minutes, never
        // less than 1. For example, 12000 → 120 s → 2 minutes, 90 s rounds to 2, and a duration of
        // 0 still counts as 1.
        int minutes = Math.max(1, Math.round(testSeconds / 60f));
        int starCount = 0;
        int score = 0;
        // Scans from the last index down to 0, and each threshold that is met overwrites score.
        // The result is therefore the score at the lowest index whose threshold is met, or 0 if
        // none is. With standards {180,160}, scores {100,90}, 1 minute and count 170, index 1
        // gives 90 and index 0 is not met. scores must be at least as long as standards.
        int index = standards.length - 1;
        while (index >= 0) {
            if (count >= standards[index] * minutes) {
                score = scores[index];
            }
            index--;
        }
        // Stars: below 60 gives 1, below the pass mark gives 2, below 90 gives 3, otherwise 4. For
        // example, a score of 78 earns 2 stars in grades 1–6 (pass 80) but 3 stars in junior
        // grades (pass 75).
        if (score < 60) {
            starCount = 1;
        } else if (score < passScore) {
            starCount = 2;
        } else if (score < 90) {
            starCount = 3;
        } else {
            starCount = 4;
        }
        int[] result = new int[]{starCount, score};
        return result;
    }

    private String buildTestCommand() {
        // The class id is padded to four digits and included in the broadcast built by buildUuid.
        String classCode = FormatUtils.fixedDigits(classInfo.getId(), 4);
        return cmdHelper.buildUuid(1, testState, testLimit, speedParam, waitSeconds, levelParam, 0, classCode);
    }

    private void sendCommand(String beacon) {
        sendCommandWithTimeout(beacon, 15000L); // 15秒
    }

    /**
     * Stops any current advertisement first, so only one command is on air at a time. Removing the
     * pending reset means only the newest timeout applies: a 60 s send followed 10 s later by a 3
     * s send stops 3 s after the second one.
     */
    private void sendCommandWithTimeout(String command, long timeout) {
        resetBleScan();
        lastSendTime = System.currentTimeMillis();
        bleHelper.startAdvertisingWithData(command, cmdHelper.getCmdCode(), cmdHelper.getProtocolLevel());
        handler.removeCallbacks(resetBleRunnable);
        handler.postDelayed(resetBleRunnable, timeout);
    }

    /**
     * Overrides the limit that init chose from the subtype; the timer task reads it again on every
     * tick.
     */
    public void setTestLimit(int testLimit) {
        this.testLimit = testLimit;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    // 添加学生并加入班级
    public boolean addMember(StudentClassMember member) {
        if (member != null && !StringUtils.isEmpty(member.ropeMacAddr)) {
            if (members.size() > 0) {
                for (StudentClassMember other : members) {
                    if (member.ropeMacAddr.equalsIgnoreCase(other.ropeMacAddr)) {
                        activity.showToast(R.string.tip_mac_reuse);
                        return false;
                    }
                }
            }
            member.skipType = mode;
            members.add(member);
            activity.onConnectState(false, 0);
            pendingMembers.add(member);
            classModel.joinByTeacher(member);
            memberCount = members.size();
            return true;
        }
        return false;
    }

    /**
     * position must be a valid index into members. finishedCount and connectedCount are left as
     * they are.
     */
    public void removeMember(int position) {
        classModel.quitStudentFromClass(getMembers().get(position).getId());
        getMembers().remove(position);
        memberCount = members.size();
    }

    public StudentClassInfo getClassInfo() {
        return classInfo;
    }

    /**
     * Merges the roster response into members and skips any student whose id is already present.
     * For three fixed class ids a non-empty response replaces the list instead of adding to it.
     */
    @Override
    public void readRes(StudentClassRes res) {
        if (res.data != null) {
            if (res.data.size() > 0 && (classInfo.getId() == 1552130262045036544L
                    || classInfo.getId() == 1552845022654992384L || classInfo.getId() == 1574242596406276096L)) {
                members.clear();
            }
            for (StudentClassRes.TeacherClassData data : res.data) {
                if (data.userAccount != null) {
                    data.student.headUrl = data.userAccount.headUrl;
                    data.student.nickName = data.userAccount.nickName;
                }
                data.student.skipType = mode;
                // 本地已有或两次查询都返回的学生只保留一份
                if (!containsMember(data.student)) {
                    members.add(data.student);
                }
            }
            activity.onConnectState(false, 0);
            memberCount = members.size();
            // The roll-call threshold is 10% of the roster, rounded; for example, 25 members gives
            // Math.round(2.5f) = 3.
            minSuccessThreshold = Math.round(memberCount * 0.1f);
        }
        // After the first response, a second query by student members is issued once, and its
        // reply merges through this same method. init sets classLoaded beforehand for the fixed
        // class ids, so they get only one query.
        if (!classLoaded) {
            classLoaded = true;
            classModel.searchStudentMembers(classInfo.getId());
        }
        activity.closeProgressDialog();
    }

    @Override
    public void quitSuccess() {
    }

    @Override
    public void readRecordSuccess(SkipRopeQuiz.QuizResponse res) {
    }

    @Override
    public void updateSuccess(SkipRopeQuiz dataRes) {
        // A positive id returned by a save is kept, so later saveTest calls update the same test
        // record. Before that, start() sends id 0.
        if (dataRes != null && dataRes.getId() > 0) {
            testId = dataRes.getId();
        }
    }

    @Override
    public void addSuccess(StudentClassRes.ClassAddRes response) {
    }

    @Override
    public void exportSuccess() {
    }

    @Override
    public void deleteSuccess() {
    }

    @Override
    public void addFail(String message) {
    }

    @Override
    public void readRecordDetailSuccess(SkipRopeQuiz.QuizDetailResponse res) {
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
    }

    @Override
    public void addRecordSuccess() {
        // Clears the saved test state, so restoreState returns false next time, and then leaves
        // this screen for the score screen.
        SpUtils.put(context, "skiprope_quiz", "testState", 0);
        // 跳转到得分页面
        activity.closeProgressDialog();
        Intent intent = new Intent(activity, TeacherQuizScoreActivity.class);
        intent.putExtra("classInfo", classInfo);
        intent.putExtra("testId", testId);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void readRankRes(StudentClassRes.ClazzRes res) {
    }

    @Override
    public void deleteMemberSuccess() {
    }

    @Override
    public void requestError(String msg) {
        activity.showToast(msg);
        activity.closeProgressDialog();
    }

    /**
     * Cancels timers before stopping the services, so no tick tries to advertise after teardown.
     */
    @Override
    public void release() {
        cancelTimer();
        // 停止后台服务
        stopScanServices();
        try {
            // The receiver is only registered by resumeTest. Unregistering one that was never
            // registered throws, so the call is wrapped.
            context.unregisterReceiver(bluetoothStateReceiver);
        } catch (Exception e) {
        }
        super.release();
    }

    public int getMemberCount() {
        return memberCount;
    }

    public List<StudentClassMember> getMembers() {
        return members;
    }

    public int getTestState() {
        return testState;
    }

    public int getGroupMode() {
        return levelParam;
    }

    public int getWaitSeconds() {
        return waitSeconds;
    }

    public int getSpeedParam() {
        return speedParam;
    }

    public int getElapsedSeconds() {
        return elapsedSeconds;
    }

    public int getTestSubType() {
        return testSubType;
    }

    @Override
    public void setAbNormal() {
    }

    @Override
    public void joinSuccess(StudentClassRes.JoinClassRes res) {
        // An empty queue yields null, and then the response is ignored. Otherwise the oldest
        // pending member takes the server id and is stored locally.
        StudentClassMember joined = pendingMembers.isEmpty() ? null : pendingMembers.remove(0);
        if (res.data != null && joined != null) {
            joined.setId(res.data.getId());
            DataObjectDao.getInstance().add(joined);
        }
    }

    @Override
    public void joinSuccess() {
    }

    /**
     * Matches on id only, so two entries with the same id are treated as the same student.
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
     * State 1 means the member's result has synced. Members that were called (2) or called and
     * then passed over (3) still count as waiting. The filter runs over a copy of members.
     */
    public List<StudentClassMember> getWaitingMembers() {
        if (waitingMembers == null) {
            waitingMembers = new ArrayList<StudentClassMember>();
        } else {
            waitingMembers.clear();
        }
        for (StudentClassMember member : new ArrayList<>(members)) {
            if (member.state != 1) {
                waitingMembers.add(member);
            }
        }
        return waitingMembers;
    }

    // 初始化测试参数
    public void init() {
        cmdHelper = SkipRopeCmdHelper.getInstance(activity);
        cmdHelper.configure(App.getUserId(), deviceCode, "12", "00000000");
        testType = activity.getIntent().getIntExtra("testType", 206);
        testSubType = activity.getIntent().getIntExtra("testSubType", 1);
        classInfo = (StudentClassInfo) activity.getIntent().getSerializableExtra("classInfo");
        if (classInfo != null) {
            // Loads members saved locally for this class; this replaces the current list object.
            members = (List<StudentClassMember>) DataObjectDao.getInstance().listByColumn("classId",
                    String.valueOf(classInfo.getId()), StudentClassMember.class);
        }
        if (BlePermissionHelper.ensureBluetoothPermission(activity)) {
            startScanService();
        }
        if (classInfo == null) {
            activity.showToast(R.string.error_data_restart);
            return;
        }
        // Subtype 1 is timed with a limit of 120, 2 is counted to 100, 3 is timed for 60 and 4 is
        // timed for 3600. Any other value leaves mode and testLimit at their previous values, 0 on
        // a fresh presenter, so start() schedules no countdown and isWithinTarget counts everyone
        // as complete.
        switch (testSubType) {
            case 3:
                mode = 2;
                testLimit = 60;
                break;
            case 2:
                mode = 1;
                testLimit = 100;
                break;
            case 4:
                mode = 2;
                testLimit = 3600;
                break;
            case 1:
                mode = 2;
                testLimit = 120;
                break;
        }
        memberCount = members.size();
        // 加载班级的信息
        if (memberCount == 0) {
            if (classInfo.getId() == 1552130262045036544L || classInfo.getId() == 1552845022654992384L
                    || classInfo.getId() == 1574242596406276096L) {
                classLoaded = true;
                activity.showProgressDialog();
                classModel.searchStudentMembers(classInfo.getId());
            } else {
                // 从远程同步学生成员
                activity.showProgressDialog();
                classModel.searchMembers(classInfo.getId(), "0");
            }
        }
        minSuccessThreshold = Math.round(memberCount * 0.1f);
    }

    public void initBleHelper() {
        bleHelper = BLEDeviceHelper.getInstance(activity);
    }

    /**
     * Saves the test with status 1, then replaces any running Timer with a fresh countdown. No
     * countdown starts if testLimit is 0 or negative.
     */
    public void start() {
        started = true;
        quizModel.saveTest(testId, 1, classInfo.getId(),
                classInfo.member.getId(), 100, testSubType, testLimit);
        activity.hideAddButton();

        cancelTimer();
        // 启动定时器
        if (testLimit > 0) {
            startTimer();
            startTime = System.currentTimeMillis();
        }
    }

    // 继续点名
    public void resume() {
        // Only the roll-call task reads this flag; pausing stops its student selection but not its
        // periodic re-broadcast.
        paused = false;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isStopped() {
        return stopped;
    }

    public boolean isPaused() {
        return paused;
    }

    // 暂停点名
    public void pause() {
        paused = true;
    }

    // 准备开始
    public void startMeasure() {
        // Sends the start command (state 6) with the default 15 s timeout; buildStartCommand also
        // forces waitSeconds to 60 here unless the test has stopped.
        testState = 6;
        String startCmd = buildStartCommand();
        sendCommand(startCmd);
    }

    // 开始点名
    public void startRollCallTimer() {
        if (timerScheduled) {
            return;
        }
        timerScheduled = true;
        stopped = true;
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                waitingMembers = getWaitingMembers();
                final List<StudentClassMember> targets = new ArrayList<>(waitingMembers);
                int remaining = targets.size();
                if (remaining == 0) {
                    finished = true;
                    cancel();
                    return;
                }
                // Stays idle while no one is being called and either under retryDelay seconds have
                // passed since the limit, or under twice that have passed and at least the
                // threshold number of members are still waiting. Example: with testLimit 60,
                // retryDelay 30 and threshold 5, 40 waiting at elapsed 100 stays idle, but 3
                // waiting at elapsed 95 starts calling.
                if (currentTarget == null && (remaining >= minSuccessThreshold
                        && elapsedSeconds - testLimit < retryDelay * 2
                        || elapsedSeconds - testLimit < retryDelay)) {
                    // While idle, every 30th tick re-sends the start command for 60 s so that
                    // ropes still hearing it can report.
                    if (tickCount > 0 && tickCount % 30 == 0) {
                        testState = 6;
                        sendCommandWithTimeout(buildStartCommand(), 60000L);
                    }
                } else {
                    if (paused) {
                        return;
                    }
                    // A new member is picked when none is being called, when the current one has
                    // synced, or every fifth tick. Because selectMember sets tickCount back to 1,
                    // a called rope that stays silent is replaced about five ticks later.
                    if (currentTarget == null || currentTarget.state == 1 || tickCount % 5 == 0) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the UI thread using this tick's snapshot of waiting
                                // members. rotateIndex is never reset, so the modulo walks through
                                // the list in turn even as it shrinks.
                                selectMember(targets.get(rotateIndex % targets.size()), 3000L);
                                rotateIndex++;
                            }
                        });
                    }
                }
                tickCount++;
            }
        }, waitSeconds * 1000, 1000);
    }

    // 停止点名
    public void stopTimer() {
        cancelTimer();
    }

    // 重置跳绳
    public void resetRopes() {
        // State 5 is sent with the MAC set to the same fixed value that changeTestMode uses,
        // rather than one member's rope.
        testState = 5;
        cmdHelper.setMacAddress("00000000");
        String beacon = buildStartCommand();
        sendCommand(beacon);
    }

    // 提交测试结果
    public void submitResult() {
        resetRopes();
        activity.showProgressDialog();

        // 停止后台服务
        stopScanServices();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 保存状态
                quizModel.saveTest(testId, 2, classInfo.getId(), classInfo.member.getId(),
                        100, testSubType, testLimit);
                quizResponse = new SkipRopeQuiz.QuizResponse();
                quizResponse.classId = classInfo.getId();
                quizResponse.testId = testId;
                quizResponse.records = new ArrayList<>();
                for (StudentClassMember member : members) {
                    SkipRopeQuiz.SkipRopeQuizItem item = new SkipRopeQuiz.SkipRopeQuizItem();
                    item.num = member.num;
                    // Converted to hundredths of a second, which is the unit computeGradeScore
                    // divides by 100.
                    item.duration = member.duration * 100;
                    // Calories are computed from the count with 50.0 as the second argument, then
                    // multiplied by 1000 and rounded to an integer.
                    item.calorie = Math.round(SportCalculator.jumpCaloriesByCount(item.num, 50.0F) * 1000.0F);
                    item.endTime = DateUtils.getCurrentTime();
                    item.startTime = DateUtils.getCurrentTime();
                    item.jumpType = testSubType;
                    // Uses the raw member duration, not the ×100 value, when comparing with
                    // testLimit in timed mode.
                    item.isComplete = isWithinTarget(item.num, member.duration) ? 1 : 0;
                    item.gender = member.gender;
                    item.headUrl = member.headUrl;
                    item.classStudentId = member.getId();
                    item.name = member.name;
                    item.userId = member.userId;
                    item.studentNumber = member.studentNumber;
                    item.testId = testId;
                    int[] rating = SkipRopeQuizPresenter2.computeGradeScore(item.duration,
                            item.num, classInfo.grade, member.gender, context);
                    item.rateStar = rating[0];
                    item.score = rating[1];
                    quizResponse.records.add(item);
                }
                // The response also stays in the static quizResponse; resumeTest clears it.
                quizModel.saveRopeTest(quizResponse);
            }
        }, 2000L);
    }

    // 切换测试模式
    public void changeTestMode(int testState, int speedParam, int waitSeconds, int levelParam) {
        // -1 means "use the test's own mode". The same state requested again within 5 s is
        // ignored, while a different state is always sent. For example, two taps on the same mode
        // 2 s apart send once.
        if (testState == -1) {
            testState = mode;
        }
        if (testState == this.testState && SystemClock.elapsedRealtime() - lastChangeTime < 5000) {
            return;
        }
        lastChangeTime = SystemClock.elapsedRealtime();
        this.testState = testState;
        this.speedParam = speedParam;
        this.waitSeconds = waitSeconds;
        this.levelParam = levelParam;
        cmdHelper.setMacAddress("00000000");
        // buildStartCommand may overwrite the waitSeconds just set with 60 if the test has not
        // stopped.
        String beacon = buildStartCommand();
        sendCommand(beacon);
        sendCount = 1;
    }

    // 点名指定学生
    public boolean selectMember(StudentClassMember member, long delay) {
        if (!stopped && testSubType != 2 && testSubType != 4) {
            return false;
        }
        // Within retryDelay seconds after the limit, manual calls are refused while more than the
        // threshold number of members are unfinished. For example, with limit 60 at elapsed 75, 20
        // members, 10 finished and threshold 2, 10 > 2 so the call is refused.
        if (testSubType != 2 && testSubType != 4
                && elapsedSeconds - testLimit < retryDelay
                && memberCount - finishedCount > minSuccessThreshold) {
            activity.showToast("请稍候再点名");
            return false;
        }
        if (member.state == 1) {
            return false;
        }
        tickCount = 1;
        // A member who was being called and never synced is marked 3, so it is set apart from one
        // being called now.
        if (currentTarget != null && currentTarget.state == 2) {
            currentTarget.state = 3;
        }
        currentTarget = member;
        member.state = 2;
        cmdHelper.setMacAddress(member.ropeMacAddr);
        testState = 7;
        String beacon = cmdHelper.buildCmdByType(1, testState, testLimit, speedParam, waitSeconds, levelParam, 0);
        sendCommandWithTimeout(beacon, delay);
        activity.onConnectState(false, 0);
        return true;
    }

    /**
     * Handles each scanned rope packet in one of three ways: before start it tracks connections,
     * while running it tracks live counts, and after stopping it collects final results. Finished
     * tests, packets less than 2 ms apart, unparseable data, and after start any packet whose user
     * id doesn't match this device's command code are dropped.
     */
    @Override
    public void setData(BluetoothDeviceC bluetoothDevice) {
        // 测试已完成则忽略
        if (finished) {
            return;
        }
        // 限制刷新频率
        long now = SystemClock.elapsedRealtime();
        if (now - lastSetDataTime < 2) {
            return;
        }
        SkipRopeCmdHelper.ParsedBleData device = cmdHelper.parseDevice(bluetoothDevice);
        if (device == null) {
            return;
        }
        // 非本机发出的数据
        if (started && !cmdHelper.getCmdCode().equals(device.userId)) {
            return;
        }
        lastSetDataTime = SystemClock.elapsedRealtime();

        if (!started) {
            // 测试未开始，同步连接状态
            boolean allConnected = true;
            boolean changed = false;
            // A member is counted as connected once, the first time its MAC is seen. Any other
            // member not yet connected makes allConnected false.
            for (StudentClassMember member : members) {
                if (StringUtils.isNotEmpty(member.ropeMacAddr)
                        && member.ropeMacAddr.equalsIgnoreCase(device.macAddress)) {
                    if (!member.connected) {
                        connectedCount++;
                        member.connected = true;
                        changed = true;
                        // Stops early once an earlier unconnected member is known, because
                        // allConnected can no longer become true.
                        if (!allConnected) {
                            break;
                        }
                    }
                } else if (!member.connected) {
                    allConnected = false;
                }
            }
            if (changed) {
                activity.onConnectState(allConnected, connectedCount);
            }
        } else {
            // 测试已经开始
            if (stopped) {
                boolean allStop = true;
                boolean changed = false;
                // 停止后，同步次数
                for (StudentClassMember member : members) {
                    if (StringUtils.isNotEmpty(member.ropeMacAddr)
                            && member.ropeMacAddr.equalsIgnoreCase(device.macAddress)) {
                        if (member.state != 1) {
                            finishedCount++;
                            member.state = 1;
                            changed = true;
                        }
                        if (member.num != (testSubType == 4 ? device.totalCount : device.paramF)) {
                            member.num = testSubType == 4 ? device.totalCount : device.paramF;
                            member.duration = device.paramE;
                            changed = true;
                        }
                    } else if (member.state != 1) {
                        allStop = false;
                    }
                }
                if (changed) {
                    if (allStop) {
                        finished = true;
                    }

                    int remainTime;
                    if (allStop) {
                        // When everyone has synced, this reports the seconds past the limit minus
                        // one; for example, limit 60 at elapsed 95 gives 34.
                        remainTime = elapsedSeconds - testLimit - 1;
                    } else {
                        remainTime = 0;
                    }
                    // Sorted using the member type's natural order.
                    Collections.sort(members);
                    activity.onSyncFinished(allStop, remainTime);
                    if (!allStop) {
                        int remainSeconds = elapsedSeconds - testLimit - 1;
                        activity.showSyncState(finishedCount, memberCount - finishedCount, remainSeconds);
                    }
                }
            } else {
                // While running, only a change in count is handled. A device state above 10, or
                // subtype 4, marks the member done, and only state above 10 adds to successCount.
                // Subtype 4 never finishes here unless every device reports a state above 10.
                boolean changed = false;
                for (StudentClassMember member : members) {
                    if (StringUtils.isNotEmpty(member.ropeMacAddr) &&
                            member.ropeMacAddr.equalsIgnoreCase(device.macAddress)
                            && member.num != (testSubType == 4 ? device.totalCount : device.paramF)) {
                        member.num = testSubType == 4 ? device.totalCount : device.paramF;
                        member.duration = device.paramE;
                        if (device.state > 10 || testSubType == 4) {
                            if (member.state != 1) {
                                finishedCount++;
                            }
                            member.state = 1;
                            if (device.state > 10) {
                                successCount++;
                            }
                            activity.onTestState(1);
                        }
                        changed = true;
                    }
                }
                if (changed) {
                    Collections.sort(members);
                    // The test finishes early only when every member has reported a device state
                    // above 10; otherwise the screen gets -1 as its remaining time.
                    if (successCount == memberCount) {
                        finished = true;
                        activity.onSyncFinished(true, 0);
                    } else {
                        activity.onSyncFinished(false, -1);
                    }
                }
            }
        }
    }

    /**
     * Advertises the test command (state 10) at once and then every 15 s. Each send lasts 15 s, so
     * the broadcast never has a gap. This replaces every task on the Timer, including the
     * countdown, and saves the test with status 0.
     */
    public void startWaitingPhase() {
        testState = 10;
        // 立刻发送测试的指令
        sendCommandWithTimeout(buildTestCommand(), 15000L);
        // Cleared so that startRollCallTimer can schedule its task again later.
        timerScheduled = false;
        cancelTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 测试状态
                testState = 10;
                String beacon = buildTestCommand();
                // 每15秒发一次广播
                sendCommandWithTimeout(beacon, 15000L);
            }
        }, 15000, 15000);
        quizModel.saveTest(testId, 0, classInfo.getId(), classInfo.member.getId(),
                100, testSubType, testLimit);
    }

    public void registerBtReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(bluetoothStateReceiver, filter);
    }

    /**
     * Restores only the keys written by saveState; mode and testLimit keep their current values.
     * Returns true only when a saved state above 0 comes back with a class and a non-empty member
     * list.
     */
    public boolean restoreState() {
        savedTestState = (int) SpUtils.get(context, "skiprope_quiz", "testState", 0);
        if (savedTestState > 0) {
            activity.setQuizState(savedTestState);
            if (savedTestState == 5) {
                finished = true;
            }
            classInfo = JsonUtils.fromJson((String) SpUtils.get(context,
                    "skiprope_quiz", "classInfo", ""), StudentClassInfo.class);
            members = FormatUtils.asList((String) SpUtils.get(context,
                    "skiprope_quiz", "members", ""), StudentClassMember.class);
            testType = (int) SpUtils.get(context, "skiprope_quiz", "testType", 0);
            testSubType = (int) SpUtils.get(context, "skiprope_quiz", "testSubType", 0);
            startTime = (Long) SpUtils.get(context, "skiprope_quiz", "startTime", 0L);
            stopped = (boolean) SpUtils.get(context, "skiprope_quiz", "stop", false);
            if (classInfo != null && members != null && members.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the testState argument rather than the field, so the caller chooses the state that
     * restoreState later returns.
     */
    public void saveState(int testState) {
        SpUtils.put(context, "skiprope_quiz", "classInfo", FormatUtils.toJson(classInfo));
        SpUtils.put(context, "skiprope_quiz", "members", FormatUtils.toJson(getMembers()));
        SpUtils.put(context, "skiprope_quiz", "testType", testType);
        SpUtils.put(context, "skiprope_quiz", "testSubType", testSubType);
        SpUtils.put(context, "skiprope_quiz", "testState", testState);
        SpUtils.put(context, "skiprope_quiz", "startTime", startTime);
        SpUtils.put(context, "skiprope_quiz", "stop", stopped);
    }

    /**
     * Re-sends the start command using mode as the state, restarts the countdown through start(),
     * and only now begins watching Bluetooth on/off.
     */
    public void resumeTest() {
        // 恢复测试
        this.testState = mode;
        String beacon = buildStartCommand();
        sendCommand(beacon);
        start();
        // 注册蓝牙状态监听
        registerBtReceiver();
        quizResponse = null;
    }

    // 监听蓝牙开关状态
    public BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            switch (state) {
                case BluetoothAdapter.STATE_ON:
                    if (Math.abs(System.currentTimeMillis() - lastBtStateTime) > 20000L) {
                        lastBtStateTime = System.currentTimeMillis();
                        // 停止后台服务，稍候再启动
                        stopScanServices();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startScanService();
                            }
                        }, 1500L);
                    }
                    break;
                case BluetoothAdapter.STATE_OFF:
                    if (bleHelper != null) {
                        bleHelper.resetBluetooth();
                    }
                    break;
            }
        }
    };

    /**
     * The service is told flag 7 and this device's display model. On Android 8+ while the app is
     * in the background it must be started as a foreground service; otherwise it starts normally
     * along with its companion service. serviceBound is set right after the bind request, whatever
     * its outcome.
     */
    public void startScanService() {
        // 启动后台服务
        Intent intent = new Intent(activity, BTScanService.class);
        intent.putExtra("flag", 7);
        intent.putExtra("devId", cmdHelper.getDisplayModel());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                !ActivityStackManager.isAppForeground(activity)) {
            activity.startForegroundService(intent);
        } else {
            activity.startService(intent);
            activity.startService(new Intent(activity, ProtectBgScanService.class));
        }
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;
    }

    public void prepareTest() {
    }

    public void refreshState() {
    }
}
