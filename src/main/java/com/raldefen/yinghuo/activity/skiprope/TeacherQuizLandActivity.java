package com.raldefen.yinghuo.activity.skiprope;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.adapter.student.BaseClassMemberAdapter;
import com.raldefen.yinghuo.adapter.student.ClassMemberAdapter;
import com.raldefen.yinghuo.bean.health.FamilyMemberInfo;
import com.raldefen.yinghuo.bean.student.StudentClassMember;
import com.raldefen.yinghuo.dialog.CWheelPickerDialog;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogWheelClickListener;
import com.raldefen.yinghuo.helper.ImageLoaderHelper;
import com.raldefen.yinghuo.helper.SoundPlayer;
import com.raldefen.yinghuo.presenter.student.SkipRopeQuizPresenter2;
import com.raldefen.yinghuo.utils.DateUtils;
import com.raldefen.yinghuo.utils.FormatUtils;
import com.raldefen.yinghuo.utils.SpUtils;
import com.raldefen.yinghuo.utils.StringUtils;

import app.dao.DataObjectDao;

import java.util.Timer;
import java.util.TimerTask;

public class TeacherQuizLandActivity extends BaseActivity {
    private SkipRopeQuizPresenter2 presenter;//业务处理
    private AbsListView memberList;
    private TextView classNameText;
    private TextView testTypeLabel;
    private TextView dateText;
    private Button syncButton;
    private Button startButton;

    private BaseClassMemberAdapter memberAdapter;
    private JoinClassDialog joinClassDialog;
    private int selectedPosition;

    private SkipQuizSettingDialog settingDialog;
    private TextView timeRemainText;
    private ScrollView scrollView;

    private View menuLine;
    private View infoBasic;

    private int countDown = 3;
    private TextView valueText;
    private Animation scaleAnimation;
    private CWheelPickerDialog wheelPickerDialog;
    private int quizState;
    private SoundPlayer soundPlayer;
    private int orientation;
    private Handler handler;

    private void exitQuiz() {
        if (presenter.isStarted()) {
            showMessageDialog(getString(R.string.tip_quiz_save), getString(R.string.label_quit), getString(R.string.button_cancel), new DialogClickListener() {
                @Override
                public void doLeft() {
                    SpUtils.putInt(getBaseContext(), "skiprope_quiz", "testState", 0);
                    TeacherQuizLandActivity.this.finish();
                }

                @Override
                public void doRight() {
                    TeacherQuizLandActivity.this.closeMessageDialog();
                }

                @Override
                public void doMiddle() {

                }
            });
        } else {
            SpUtils.putInt(getBaseContext(), "skiprope_quiz", "testState", 0);
            this.finish();
        }
    }

    private void initWheelPicker() {
        wheelPickerDialog = null;
        wheelPickerDialog = new CWheelPickerDialog(this, new DialogWheelClickListener() {
            @Override
            public void OnValue(int requestCode, CWheelPickerDialog.PickerType pickerType, String id, int index, int[] value) {
                if (requestCode == 1) {
                    int testValue = value[0] * 10000 + value[1] * 1000 + value[2] * 100 + value[3] * 10 + value[4];
                    headComponent.setTitle(getString(R.string.skiprope_mode1) + "：" + String.valueOf(testValue) + getString(R.string.unit_ge));
                    presenter.setTestLimit(testValue);
                } else if (requestCode == 2) {
                    int hour = value[1];
                    int minutes = value[2];
                    int seconds = value[0] * 3600 + hour * 60 + minutes;
                    if (presenter.getTestSubType() == 4) {
                        headComponent.setTitle("最大连跳(" + DateUtils.formatSeconds(seconds) + "内)");
                    } else {
                        headComponent.setTitle(getString(R.string.skiprope_mode3) + "：" + DateUtils.formatSeconds(seconds));
                    }
                    presenter.setTestLimit(seconds);
                }
            }

            @Override
            public void OnCancel() {

            }
        });
    }

    // 退出全屏
    private void exitFullscreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    // 全屏
    private void enterFullscreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void startCountDown() {
        if (timer != null) {
            timer.cancel();
        }
        if (scaleAnimation == null) {
            scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_animation);
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                countDown--;
                if (countDown >= 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (countDown == 0) {
                                hideView(findViewById(R.id.start_count_down));
                                beginQuiz();
                                return;
                            }
                            valueText.setText(String.valueOf(countDown));
                            valueText.startAnimation(scaleAnimation);
                        }
                    });
                } else {
                    this.cancel();
                }
            }
        }, 1000, 1000);
    }

    private void beginQuiz() {
        presenter.resumeTest();
        startButton.setText(R.string.quiz_stop);
        startButton.setBackgroundResource(R.drawable.btn_round_red_25);
        quizState = 3;
    }

    private void startCountDownAnimation() {
        View countDownView = findViewById(R.id.start_count_down);
        countDownView.setVisibility(View.VISIBLE);
        startCountDown();
        // 播放开始音频
        soundPlayer.playVoice(R.raw.go321);
    }

    public void onMemberJoined(StudentClassMember memberInfo) {
        if (presenter.addMember(memberInfo)) {
            joinClassDialog.dismiss();
        }
    }

    public void hideAddButton() {
        View button = findViewById(R.id.btn_add);
        hideView(button);
    }

    public void onSyncFinished(boolean success, int totalCount) {
        if (success) {
            startButton.setText(R.string.quiz_save);
            if (totalCount > 0) {
                timeRemainText.setText(String.format(getString(R.string.label_sync_complete1), DateUtils.formatSeconds(totalCount)));
            } else {
                timeRemainText.setText(R.string.label_sync_complete);
            }
            quizState = 5;
        }
        if (totalCount != -1) {
            memberAdapter.setMode(1);
        }
        memberAdapter.notifyDataSetChanged();
    }

    public void showSyncState(int finished, int total, int useTime) {
        timeRemainText.setText(Html.fromHtml(String.format(getString(R.string.tip_quiz_sync_state), String.valueOf(finished), String.valueOf(total), DateUtils.formatSeconds(useTime))));
    }

    public void showRemainTime(int remain) {
        showView(timeRemainText);
        if (remain == 0 && presenter.getTestSubType() != 2) {
            timeRemainText.setText(R.string.tip_quiz_time_out);
        } else if (presenter.getTestSubType() == 2) {
            timeRemainText.setText(Html.fromHtml(String.format(getString(R.string.tip_quiz_use_time), DateUtils.formatSeconds(presenter.getElapsedSeconds()))));
        } else {
            timeRemainText.setText(Html.fromHtml(String.format(getString(R.string.tip_quiz_remain_time), DateUtils.formatSeconds(remain))));
        }
    }

    public void onConnectState(boolean finished, int total) {
        if (finished) {
            timeRemainText.setText(R.string.label_connect_complete);
        } else if (total > 0 && quizState == 1) {
            showView(timeRemainText);
            hideAddButton();
            timeRemainText.setText(R.string.label_connect_state1);
        }
        memberAdapter.notifyDataSetChanged();
    }

    public void changeTestMode(int type, int subType, int testParams, int speedParam) {
        presenter.changeTestMode(type, subType, testParams, speedParam);
    }

    /**
     * 设置对话框发出的跳绳指令（状态、sleep、send、break 依次对应 speedParam、waitSeconds、levelParam）
     */
    public void sendQuizCommand(int mode, int sleep, int send, int brk) {
        presenter.changeTestMode(mode, sleep, send, brk);
    }

    public void switchMode(int mode) {
        if (mode == 0) {
            presenter.pause();
        } else {
            presenter.resume();
        }
    }

    public void setQuizState(int state) {
        quizState = state;
        if (state == 1) {
            // 准备状态
            startButton.setText(R.string.quiz_start);
            startButton.setBackgroundResource(R.drawable.btn_round_green_25);
        } else if (state == 3 || state == 4) {
            // 测试状态
            startButton.setText(R.string.quiz_stop);
            startButton.setBackgroundResource(R.drawable.btn_round_red_25);
            timeRemainText.setText(R.string.tip_quiz_time_out);
        } else if (state == 5) {
            // 上传状态
            startButton.setText(R.string.quiz_save);
            startButton.setBackgroundResource(R.drawable.btn_round_red_25);
            timeRemainText.setText(R.string.label_sync_complete);
        } else if (state == 2) {
            startButton.setText(R.string.quiz_start);
            startButton.setBackgroundResource(R.drawable.btn_round_green_25);
            timeRemainText.setText(R.string.label_connect_complete);
        }
    }

    public void onTestState(int flag) {
        if (flag == 1) {
            quizState = 4;
        }
        memberAdapter.setMode(flag);
    }

    public void onTimeUp() {
        quizState = 4;
        memberAdapter.setMode(1);
        memberAdapter.notifyDataSetChanged();
        showMessageDialog("  测试时间已到，测试结束！", "", getString(R.string.button_sure), new DialogClickListener() {
            @Override
            public void doRight() {
                closeMessageDialog();
            }

            @Override
            public void doLeft() {

            }

            @Override
            public void doMiddle() {

            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeMessageDialog();
            }
        }, 3500);
    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.view_to_top:
                if (scrollView != null) {
                    scrollView.smoothScrollTo(0, 0);
                } else {
                    memberList.smoothScrollToPosition(0);
                }
                break;
            case R.id.btn_header_left:
                exitQuiz();
                break;
            case R.id.btn_header_right:
                if (menuLine.getVisibility() == View.VISIBLE) {
                    hideView(menuLine);
                } else {
                    showView(menuLine);
                }
                break;
            case R.id.btn_turnoff:
                hideView(menuLine);
                showSetDialog(null);
                break;
            case R.id.btn_sync://参数
                showSetDialog(null);
                break;
            case R.id.label_test_type:
            case R.id.txt_header:
                if (presenter.getTestSubType() == 3 || presenter.isStarted()) {
                    return;
                }
                initWheelPicker();
                if (presenter.getTestSubType() == 2) {
                    wheelPickerDialog.setRequestCode(1);
                    wheelPickerDialog.setIntegerRange(10, 59999, 100);
                    wheelPickerDialog.setTitleText(getString(R.string.tip_skip_set_count));
                } else if (presenter.getTestSubType() == 1 || presenter.getTestSubType() == 4) {
                    wheelPickerDialog.setRequestCode(2);
                    wheelPickerDialog.setThreeColumnText(FormatUtils.buildRange(0, 2, 1, getString(R.string.unit_hour)),
                            FormatUtils.buildRange(0, 59, 1, getString(R.string.unit_minute)),
                            FormatUtils.buildRange(0, 59, 1, getString(R.string.unit_second)),
                            0, 2, 0);
                    wheelPickerDialog.setTitleText(getString(R.string.tip_skip_set_time));
                }
                wheelPickerDialog.show();
                break;
            case R.id.btn_test_records://测试记录
                hideView(menuLine);
                Intent intent = new Intent(this, TeacherQuizRecordsActivity.class);
                intent.putExtra("classInfo", presenter.getClassInfo());
                startActivity(intent);
                break;
            case R.id.btn_change:
                if (presenter.isStarted()) {
                    showToast("测试正在进行中不能切换");
                    return;
                }
                if (orientation == 1) {//这个时候是要切换成竖屏的
                    orientation = 0;
                    getIntent().putExtra("orientation", orientation);
                    // 重建页面，onCreate 按 orientation 设置方向和布局并重新绑定控件
                    recreate();
                } else {//这个时候是要切换成横屏的
                    orientation = 1;
                    getIntent().putExtra("orientation", orientation);
                    recreate();
                }
                break;
        }
    }

    @Override
    public void initParams() {
        presenter = new SkipRopeQuizPresenter2(this);
        presenter.setContext(this);
    }

    @Override
    public void releaseResources() {
        presenter.release();
    }

    @Override
    public int getLayoutId() {
        if (orientation == 1) {
            return R.layout.skiprope_class_quiz_limit_count_land;
        }
        return R.layout.skiprope_class_quiz;
    }

    @Override
    public void initData() {
        presenter.init();
        soundPlayer = SoundPlayer.getInstance(this);
        if (presenter.getClassInfo() != null) {
            if (StringUtils.isNotEmpty(presenter.getClassInfo().headUrl)) {
                ImageLoaderHelper.displayWithGreyDefault(presenter.getClassInfo().headUrl, (ImageView) findViewById(R.id.img_class));
            }
            classNameText.setText(String.format(getString(R.string.param_class_name), String.valueOf(presenter.getClassInfo().grade), presenter.getClassInfo().getDisplayName()));
            dateText.setText(DateUtils.getCurrentDate());
        }
        if (orientation == 1) {
            memberAdapter = new BaseClassMemberAdapter(this, presenter.getMembers());
        } else {
            // 初始化适配器
            memberAdapter = new ClassMemberAdapter(this, presenter.getMembers());
        }
        memberList.setAdapter(memberAdapter);
        if (presenter.getTestSubType() == 2) {
            headComponent.setTitleWithIcon(getString(R.string.skiprope_mode1) + "：100" + getString(R.string.unit_ge), R.drawable.down);
        } else if (presenter.getTestSubType() == 1) {
            headComponent.setTitleWithIcon(getString(R.string.skiprope_mode3) + "：2分钟", R.drawable.down);
        } else if (presenter.getTestSubType() == 3) {
            headComponent.setTitle(getString(R.string.label_one_minute_test));
        } else if (presenter.getTestSubType() == 4) {
            headComponent.setTitleWithIcon("最大连跳(1小时内)", R.drawable.down);
        }
        memberList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                showMessageDialog("确定删除学生" + presenter.getMembers().get(position).name + "吗?", getString(R.string.button_cancel), getString(R.string.button_sure), new DialogClickListener() {
                    @Override
                    public void doLeft() {
                        closeMessageDialog();
                    }

                    @Override
                    public void doRight() {
                        closeMessageDialog();
                        DataObjectDao.getInstance().deleteById(presenter.getMembers().get(selectedPosition).getId(), StudentClassMember.class);
                        presenter.removeMember(selectedPosition);
                        memberAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void doMiddle() {

                    }
                });
                return false;
            }
        });
        handler = new Handler();
    }

    @Override
    public void initListeners() {
        syncButton.setOnClickListener(this);
        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StudentClassMember member = presenter.getMembers().get(position);
                boolean success = presenter.selectMember(member, 4000);
                if (success) {
                    presenter.setSendCount(1);
                }
            }
        });

        findViewById(R.id.btn_test_records).setOnClickListener(this);
        findViewById(R.id.btn_turnoff).setOnClickListener(this);
        findViewById(R.id.view_to_top).setOnClickListener(this);
        findViewById(R.id.btn_change).setOnClickListener(this);
        memberList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem > 0) {
                    showView(findViewById(R.id.view_to_top));
                } else {
                    hideView(findViewById(R.id.view_to_top));
                }
            }
        });
    }

    @Override
    public void initViews() {
        int btnRightId = R.drawable.hd_more_edit;
        registerHeadComponent(getString(R.string.label_quiz), this, 0, getString(R.string.back), 0, this, "", btnRightId, this);

        memberList = (AbsListView) findViewById(R.id.list_member);
        classNameText = (TextView) findViewById(R.id.tv_classname);
        dateText = (TextView) findViewById(R.id.tv_date);
        testTypeLabel = (TextView) findViewById(R.id.label_test_type);
        startButton = (Button) findViewById(R.id.btn_join);
        syncButton = (Button) findViewById(R.id.btn_sync);
        timeRemainText = (TextView) findViewById(R.id.tv_time_remain);
        valueText = (TextView) findViewById(R.id.text_value);
        menuLine = findViewById(R.id.line_menu);
        infoBasic = findViewById(R.id.info_basic);
        scrollView = findViewById(R.id.scrollView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 3) {
            if (resultCode == RESULT_OK && data != null) {
                FamilyMemberInfo.FamilyMemberBindInfo bindInfo = (FamilyMemberInfo.FamilyMemberBindInfo) data.getSerializableExtra("bindData");
                if (bindInfo != null) {
                    joinClassDialog.setRopeMacAddr(bindInfo.bindValue);
                }
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                presenter.startScanService();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        orientation = getIntent().getIntExtra("orientation", 0);
        if (orientation == 1) {
            enterFullscreen();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            exitFullscreen();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        presenter.release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (findViewById(R.id.start_count_down).getVisibility() == View.VISIBLE) {
                // 倒计时中不响应返回
            } else {
                exitQuiz();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.saveState(quizState);
    }

    @Override
    public void onPermissionGranted() {
        super.onPermissionGranted();
        presenter.initBleHelper();
    }

    public void showSetDialog(View view) {
        settingDialog = new SkipQuizSettingDialog(TeacherQuizLandActivity.this, presenter.getGroupMode(), presenter.getSpeedParam(), presenter.getWaitSeconds(), quizState, presenter.getTestState(), presenter.isPaused());
        settingDialog.show();
    }

    public void addMember(View view) {
        if (joinClassDialog == null) {
            joinClassDialog = new JoinClassDialog(TeacherQuizLandActivity.this, presenter.getClassInfo(), 1, true);
        }
        joinClassDialog.show();
    }

    /**
     * 点击事件
     *
     * @param v 按钮
     */
    public void startTest(View v) {
        if (quizState == 0) {//刚开始启动
            //启动测试
            presenter.startWaitingPhase();
            memberAdapter.setMode(2);
            memberAdapter.notifyDataSetChanged();
            startButton.setText(R.string.quiz_start);
            startButton.setBackgroundResource(R.drawable.btn_round_green_25);
            quizState = 1;
        } else if (quizState == 1) {//准备状态，确认后开始倒计时
            showMessageDialog("现在是否开始跳绳测试？", getString(R.string.label_yes), getString(R.string.label_no), new DialogClickListener() {
                @Override
                public void doLeft() {
                    presenter.stopTimer();
                    startCountDownAnimation();
                    memberAdapter.setMode(3);
                    memberAdapter.notifyDataSetChanged();
                    closeMessageDialog();
                    headComponent.hideTitleIcon();
                }

                @Override
                public void doRight() {
                    closeMessageDialog();
                }

                @Override
                public void doMiddle() {

                }
            });
        } else if (quizState == 2) {//这个点击就不需要有多余的动作了直接启动测试
            beginQuiz();
            memberAdapter.setMode(3);
            memberAdapter.notifyDataSetChanged();
        } else if (quizState == 3) {//正在测试
            exitQuiz();
        } else if (quizState == 4) {//测试完成，但是还未成功上传数据
            showMessageDialog("还未收集所有测试数据，是否保存？", getString(R.string.label_yes), getString(R.string.label_no), new DialogClickListener() {
                @Override
                public void doLeft() {
                    presenter.submitResult();
                    closeMessageDialog();
                }

                @Override
                public void doRight() {
                    closeMessageDialog();
                }

                @Override
                public void doMiddle() {

                }
            });
        } else if (quizState == 5) {//已经测试完了，下一步提交数据
            presenter.submitResult();
        }
    }

}
