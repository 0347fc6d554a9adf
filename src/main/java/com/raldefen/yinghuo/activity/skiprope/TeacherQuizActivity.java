package com.raldefen.yinghuo.activity.skiprope;

import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.adapter.student.ClassMemberAdapter;
import com.raldefen.yinghuo.bean.health.FamilyMemberInfo;
import com.raldefen.yinghuo.bean.student.StudentClassMember;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;
import com.raldefen.yinghuo.helper.SoundPlayer;
import com.raldefen.yinghuo.presenter.student.SkipRopeQuizPresenter;
import com.raldefen.yinghuo.utils.DateUtils;
import com.raldefen.yinghuo.utils.SpUtils;

import app.dao.DataObjectDao;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 班级跳绳测试（竖屏，SkipRopeQuizPresenter 驱动）。extra classInfo、testType、testSubType。
 * 流程与 TeacherQuizLandActivity 相同：准备（状态10）→ 倒计时开始 → 测试 → 点名同步 → 提交成绩
 */
public class TeacherQuizActivity extends BaseActivity {
    private SkipRopeQuizPresenter presenter;
    private ListView memberList;
    private Button startButton;
    private TextView timeRemainText;
    private TextView valueText;
    private View menuLine;
    private ClassMemberAdapter memberAdapter;
    private JoinClassDialog joinClassDialog;
    private SoundPlayer soundPlayer;
    private Handler handler;
    // 0-未开始 1-准备 3-测试中 4-时间到未同步完 5-同步完成待提交
    private int quizState;
    private int countDown = 3;
    private int selectedPosition;

    @Override
    public int getLayoutId() {
        return R.layout.skiprope_class_quiz;
    }

    @Override
    public void initParams() {
        presenter = new SkipRopeQuizPresenter(this);
        presenter.setContext(this);
    }

    @Override
    public void initViews() {
        registerHeadComponent(getString(R.string.label_quiz), 0, getString(R.string.back), 0, this, "", R.drawable.hd_more_edit, this);
        memberList = findViewById(R.id.list_member);
        startButton = findViewById(R.id.btn_join);
        timeRemainText = findViewById(R.id.tv_time_remain);
        valueText = findViewById(R.id.text_value);
        menuLine = findViewById(R.id.line_menu);
        // 本页只有竖屏
        hideView(findViewById(R.id.btn_change));
    }

    @Override
    public void initData() {
        handler = new Handler();
        presenter.initData();
        soundPlayer = SoundPlayer.getInstance(this);
        if (presenter.getClassInfo() != null) {
            ((TextView) findViewById(R.id.tv_classname)).setText(String.format(getString(R.string.param_class_name),
                    String.valueOf(presenter.getClassInfo().grade), presenter.getClassInfo().getDisplayName()));
            ((TextView) findViewById(R.id.tv_date)).setText(DateUtils.getCurrentDate());
        }
        memberAdapter = new ClassMemberAdapter(this, presenter.getMembers());
        memberList.setAdapter(memberAdapter);
        if (presenter.getTestSubType() == 2) {
            headComponent.setTitle(getString(R.string.skiprope_mode1) + "：100" + getString(R.string.unit_ge));
        } else if (presenter.getTestSubType() == 3) {
            headComponent.setTitle(getString(R.string.label_one_minute_test));
        } else {
            headComponent.setTitle(getString(R.string.skiprope_mode3) + "：2分钟");
        }
    }

    @Override
    public void initListeners() {
        findViewById(R.id.btn_sync).setOnClickListener(this);
        findViewById(R.id.btn_turnoff).setOnClickListener(this);
        findViewById(R.id.btn_test_records).setOnClickListener(this);
        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 手动点名
                if (presenter.startMemberTurn(presenter.getMembers().get(position), 4000)) {
                    presenter.setTicks(1);
                }
            }
        });
        memberList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (presenter.isStarted()) {
                    return false;
                }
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
                return true;
            }
        });
    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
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
            case R.id.btn_sync:
                hideView(menuLine);
                showSetDialog(v);
                break;
            case R.id.btn_test_records:
                hideView(menuLine);
                Intent intent = new Intent(this, TeacherQuizRecordsActivity.class);
                intent.putExtra("classInfo", presenter.getClassInfo());
                startActivity(intent);
                break;
        }
    }

    private void exitQuiz() {
        if (presenter.isRecording()) {
            showMessageDialog(getString(R.string.tip_quiz_save), getString(R.string.label_quit), getString(R.string.button_cancel), new DialogClickListener() {
                @Override
                public void doLeft() {
                    SpUtils.putInt(getBaseContext(), "skiprope_quiz", "testState", 0);
                    TeacherQuizActivity.this.finish();
                }

                @Override
                public void doRight() {
                    closeMessageDialog();
                }

                @Override
                public void doMiddle() {
                }
            });
        } else {
            SpUtils.putInt(getBaseContext(), "skiprope_quiz", "testState", 0);
            finish();
        }
    }

    // ---------------------------------------------------------------- 布局中的点击

    public void showSetDialog(View view) {
        new SkipQuizSettingDialog(this, presenter.getCooldownSeconds(), presenter.getWarmupSeconds(), presenter.getDurationSeconds(),
                quizState, presenter.getCurrentState(), presenter.isPaused()).show();
    }

    public void addMember(View view) {
        if (joinClassDialog == null) {
            joinClassDialog = new JoinClassDialog(this, presenter.getClassInfo(), 1, true);
        }
        joinClassDialog.show();
    }

    public void startTest(View view) {
        if (quizState == 0) {
            presenter.startSession();
            memberAdapter.setMode(2);
            memberAdapter.notifyDataSetChanged();
            setQuizStatus(1);
        } else if (quizState == 1) {
            showMessageDialog("现在是否开始跳绳测试？", getString(R.string.label_yes), getString(R.string.label_no), new DialogClickListener() {
                @Override
                public void doLeft() {
                    closeMessageDialog();
                    presenter.stopTimer();
                    presenter.startCountdown();
                    memberAdapter.setMode(3);
                    memberAdapter.notifyDataSetChanged();
                    startCountDownAnimation();
                }

                @Override
                public void doRight() {
                    closeMessageDialog();
                }

                @Override
                public void doMiddle() {
                }
            });
        } else if (quizState == 3) {
            exitQuiz();
        } else if (quizState == 4) {
            showMessageDialog("还未收集所有测试数据，是否保存？", getString(R.string.label_yes), getString(R.string.label_no), new DialogClickListener() {
                @Override
                public void doLeft() {
                    closeMessageDialog();
                    presenter.submitResults();
                }

                @Override
                public void doRight() {
                    closeMessageDialog();
                }

                @Override
                public void doMiddle() {
                }
            });
        } else if (quizState == 5) {
            presenter.submitResults();
        }
    }

    private void startCountDownAnimation() {
        showView(findViewById(R.id.start_count_down));
        countDown = 3;
        valueText.setText(String.valueOf(countDown));
        soundPlayer.playVoice(R.raw.go321);
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                countDown--;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (countDown > 0) {
                            valueText.setText(String.valueOf(countDown));
                        } else if (countDown == 0) {
                            hideView(findViewById(R.id.start_count_down));
                            presenter.restartTest();
                            setQuizStatus(3);
                        }
                    }
                });
                if (countDown <= 0) {
                    cancel();
                }
            }
        }, 1000, 1000);
    }

    // ---------------------------------------------------------------- SkipRopeQuizPresenter 回调

    public void setQuizStatus(int state) {
        quizState = state;
        if (state == 1 || state == 2) {
            startButton.setText(R.string.quiz_start);
            startButton.setBackgroundResource(R.drawable.btn_round_green_25);
        } else if (state == 3 || state == 4) {
            startButton.setText(R.string.quiz_stop);
            startButton.setBackgroundResource(R.drawable.btn_round_red_25);
        } else if (state == 5) {
            startButton.setText(R.string.quiz_save);
            startButton.setBackgroundResource(R.drawable.btn_round_red_25);
            timeRemainText.setText(R.string.label_sync_complete);
        }
    }

    public void showRemainTime(int remain) {
        showView(timeRemainText);
        if (presenter.getTestSubType() == 2) {
            timeRemainText.setText(R.string.label_in_skip);
        } else {
            timeRemainText.setText(Html.fromHtml(String.format(getString(R.string.tip_quiz_remain_time), DateUtils.formatSeconds(Math.max(remain, 0)))));
        }
    }

    public void onTimeUp() {
        quizState = 4;
        memberAdapter.setMode(1);
        memberAdapter.notifyDataSetChanged();
        timeRemainText.setText(R.string.tip_quiz_time_out);
    }

    public void showSyncProgress(int finished, int remaining, int elapsed) {
        timeRemainText.setText(Html.fromHtml(String.format(getString(R.string.tip_quiz_sync_state), String.valueOf(finished),
                String.valueOf(remaining), DateUtils.formatSeconds(Math.max(elapsed, 0)))));
    }

    public void onSyncState(boolean allFinished, int usedSeconds) {
        if (allFinished) {
            setQuizStatus(5);
            if (usedSeconds > 0) {
                timeRemainText.setText(String.format(getString(R.string.label_sync_complete1), DateUtils.formatSeconds(usedSeconds)));
            }
        }
        if (usedSeconds != -1) {
            memberAdapter.setMode(1);
        }
        memberAdapter.notifyDataSetChanged();
    }

    public void onConnectState(boolean allConnected, int connectedCount) {
        if (allConnected) {
            timeRemainText.setText(R.string.label_connect_complete);
        } else if (connectedCount > 0 && quizState == 1) {
            showView(timeRemainText);
            timeRemainText.setText(R.string.label_connect_state1);
        }
        memberAdapter.notifyDataSetChanged();
    }

    public void hideAddButton() {
        hideView(findViewById(R.id.btn_add));
    }

    public void onMemberJoined(StudentClassMember member) {
        if (presenter.addMember(member) && joinClassDialog != null) {
            joinClassDialog.dismiss();
        }
    }

    // ---------------------------------------------------------------- SkipQuizSettingDialog 回调

    /**
     * 开始/暂停点名：1 继续，0 暂停
     */
    public void onStartStopChanged(int start) {
        if (start == 1) {
            presenter.resume();
        } else {
            presenter.pause();
        }
    }

    /**
     * 发送跳绳指令：状态、准备(sleep)、持续(send)、间隔(break) 秒
     */
    public void sendQuizCommand(int mode, int sleep, int send, int brk) {
        presenter.setTestParams(mode, sleep, send, brk);
    }

    // ----------------------------------------------------------------

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 3 && resultCode == RESULT_OK && data != null && joinClassDialog != null) {
            FamilyMemberInfo.FamilyMemberBindInfo bindInfo = (FamilyMemberInfo.FamilyMemberBindInfo) data.getSerializableExtra("bindData");
            if (bindInfo != null) {
                joinClassDialog.setRopeMacAddr(bindInfo.bindValue);
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            presenter.startBluetoothService();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (findViewById(R.id.start_count_down).getVisibility() != View.VISIBLE) {
                exitQuiz();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPermissionGranted() {
        super.onPermissionGranted();
        presenter.initBleHelper();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.saveState(quizState);
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void releaseResources() {
        presenter.release();
    }
}
