/*
 * A settings dialog for the skip-rope competition mode that shows break, sleep and send times and
 * sends quiz commands to the activity that opened it. onCreate inflates the layout, fills the
 * three text fields from the constructor values and routes every action button through one shared
 * click listener. That listener parses the fields, maps the clicked button to a mode code and
 * calls sendQuizCommand on TeacherQuizActivity or TeacherQuizLandActivity, whichever the held
 * context is; any other context sends nothing. The call toggle button instead flips callStarted
 * and reports 0 or 1 to the activity.
 */
package com.raldefen.yinghuo.activity.skiprope;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;
import com.raldefen.yinghuo.utils.JsonUtils;
import com.raldefen.yinghuo.utils.ToastUtils;
import com.raldefen.yinghuo.utils.FormatUtils;

//跳绳竞赛模式 设置对话框
public class SkipQuizSettingDialog extends Dialog {
    /**
     * Kept so the listener can cast it to one of the two teacher activities; those casts are the
     * only way commands leave this dialog.
     */
    private Context context;

    /**
     * The three times as passed in; sureClickListener compares them with the parsed text to decide
     * whether the sure button may just close. They stay 0 with the one-argument constructor.
     */
    private int breakTime;
    private int sleepTime;
    private int sendTime;

    /**
     * Flipped each time the call toggle is pressed under one of the two activity types; it also
     * picks the toggle's first label.
     */
    private boolean callStarted;
    /**
     * Overwritten on every non-toggle click before a command is sent, so the initial 10 only
     * matters until the first click.
     */
    private int mode = 10;

    private int extraValue;

    private Button readyButton;
    private Button startButton;
    private Button syncButton;
    private Button stopButton;

    private TextView breakTimeText;
    private TextView sleepTimeText;

    private TextView sendTimeText;

    private Button startStopCallButton;

    public SkipQuizSettingDialog(@NonNull Context context) {
        super(context, R.style.dialog3);
        this.context=context;
    }

    public SkipQuizSettingDialog(@NonNull Context context, int breakTime, int sleepTime, int sendTime, int extraValue, int mode, boolean callStarted) {
        super(context, R.style.dialog3);
        this.context=context;

        this.breakTime=breakTime;
        this.sleepTime=sleepTime;
        this.sendTime=sendTime;
        this.extraValue=extraValue;

        this.mode=mode;
        this.callStarted=callStarted;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent and then set as the content view before the listeners are
        // attached.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_quiz_set, null);
        readyButton = view.findViewById(R.id.btn_ready);
        startButton = view.findViewById(R.id.btn_start);
        syncButton = view.findViewById(R.id.btn_sync);
        stopButton = view.findViewById(R.id.btn_stop);
        breakTimeText = view.findViewById(R.id.tv_break_time);
        sleepTimeText = view.findViewById(R.id.tv_sleep_time);
        sendTimeText = view.findViewById(R.id.tv_send_time);

        startStopCallButton = view.findViewById(R.id.btn_start_stop_call);

        // Values of 0 or less leave the layout's own text in place.
        if (breakTime > 0) {
            breakTimeText.setText(String.valueOf(breakTime));
        }
        if (sleepTime > 0) {
            sleepTimeText.setText(String.valueOf(sleepTime));
        }
        if (sendTime > 0) {
            sendTimeText.setText(String.valueOf(sendTime));
        }
        // true shows label_start_call, false shows label_stop_call.
        startStopCallButton.setText(callStarted ? R.string.label_start_call : R.string.label_stop_call);

        setContentView(view);
        view.findViewById(R.id.btn_close).setOnClickListener(closeClickListener);
        view.findViewById(R.id.dialog_btn_sure).setOnClickListener(sureClickListener);

        // The ready, start, sync, stop, toggle and sure buttons share one listener, which tells
        // them apart by view id.
        readyButton.setOnClickListener(sureClickListener);
        startButton.setOnClickListener(sureClickListener);
        syncButton.setOnClickListener(sureClickListener);
        stopButton.setOnClickListener(sureClickListener);
        startStopCallButton.setOnClickListener(sureClickListener);
    }

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    private View.OnClickListener sureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // All three fields are parsed on every click, before knowing which button fired, so
            // the values serve both the unchanged check and sendQuizCommand.
            int inputBreakTime = FormatUtils.parseInt(breakTimeText.getText().toString(), 2);
            int inputSleepTime = FormatUtils.parseInt(sleepTimeText.getText().toString(), 10);
            int inputSendTime = FormatUtils.parseInt(sendTimeText.getText().toString(), 15);
            // Only the sure button short-circuits: when all three values equal the constructor
            // values it closes without sending. E.g. opened with 2, 10, 15 and left untouched,
            // sure just dismisses; change sleep to 12 and sure sends a command with mode -1, then
            // dismisses at the end.
            if (breakTime == inputBreakTime &&
                    sleepTime == inputSleepTime &&
                    sendTime == inputSendTime &&
                    view.getId() == R.id.dialog_btn_sure) {
                dismiss();
                return;
            }

            // The toggle path sends no quiz command and skips the mode mapping.
            if (view.getId() == R.id.btn_start_stop_call) {
                int other = 0;
                if (context instanceof TeacherQuizActivity) {
                    // When callStarted is true the label becomes label_stop_call and 1 is
                    // reported; otherwise label_start_call and 0. The flag flips only after the
                    // activity has been told.
                    if (callStarted) {
                        startStopCallButton.setText(R.string.label_stop_call);
                        other = 1;
                    } else {
                        startStopCallButton.setText(R.string.label_start_call);
                    }
                    ((TeacherQuizActivity)context).onStartStopChanged(other);
                    callStarted = !callStarted;
                }

                else if (context instanceof TeacherQuizLandActivity) {
                    if (callStarted) {
                        startStopCallButton.setText(R.string.label_stop_call);
                        other = 1;
                    } else {
                        startStopCallButton.setText(R.string.label_start_call);
                    }

                    ((TeacherQuizLandActivity)context).switchMode(other);
                    callStarted = !callStarted;
                }
            } else {
                // Ready maps to 10, stop to 5 and sync to 6; the start button and the sure button
                // fall through to -1.
                switch (view.getId()) {
                    case R.id.btn_ready:
                        mode = 10;
                        break;
                    case R.id.btn_stop:
                        mode = 5;
                        break;
                    case R.id.btn_sync:
                        mode = 6;
                        break;
                    default:
                        mode = -1;
                        break;
                }

                if (context instanceof TeacherQuizActivity) {
                    // Stop (mode 5) switches off every member's rope, so the command waits for
                    // confirmation in the activity's message dialog; cancel only closes that
                    // dialog.
                    if (mode == 5) {
                        ((TeacherQuizActivity)context).showMessageDialog("关闭跳绳后，所有成员的跳绳会关机，确定要关闭吗？",
                                context.getString(R.string.button_cancel),
                                context.getString(R.string.button_sure),
                                new DialogClickListener() {
                                    @Override
                                    public void doLeft() {
                                        ((TeacherQuizActivity)context).closeMessageDialog();
                                    }

                                    @Override
                                    public void doRight() {
                                        ((TeacherQuizActivity)context).closeMessageDialog();
                                        ((TeacherQuizActivity) context).sendQuizCommand(mode, inputSleepTime, inputSendTime, inputBreakTime);
                                        // The toast text is the clicked button's label followed by
                                        // a sent marker.
                                        ToastUtils.show(context, ((Button)view).getText().toString()+"已发送");
                                    }

                                    @Override
                                    public void doMiddle() {

                                    }
                                });
                    } else {
                        ((TeacherQuizActivity) context).sendQuizCommand(mode, inputSleepTime, inputSendTime, inputBreakTime);
                        ToastUtils.show(context, ((Button)view).getText().toString()+"已发送");
                    }
                } else if (context instanceof TeacherQuizLandActivity) {
                    // Same confirmation flow as the portrait branch, run against
                    // TeacherQuizLandActivity.
                    if (mode == 5) {
                        ((TeacherQuizLandActivity)context).showMessageDialog("关闭跳绳后，所有成员的跳绳会关机，确定要关闭吗？",
                                context.getString(R.string.button_cancel),
                                context.getString(R.string.button_sure),
                                new DialogClickListener() {
                                    @Override
                                    public void doLeft() {
                                        ((TeacherQuizLandActivity)context).closeMessageDialog();
                                    }

                                    @Override
                                    public void doRight() {
                                        ((TeacherQuizLandActivity)context).closeMessageDialog();
                                        ((TeacherQuizLandActivity) context).sendQuizCommand(mode, inputSleepTime, inputSendTime, inputBreakTime);
                                        ToastUtils.show(context, ((Button)view).getText().toString()+"已发送");
                                    }

                                    @Override
                                    public void doMiddle() {

                                    }
                                });
                    } else {
                        ((TeacherQuizLandActivity) context).sendQuizCommand(mode, inputSleepTime, inputSendTime, inputBreakTime);
                        ToastUtils.show(context, ((Button)view).getText().toString()+"已发送");
                    }
                }
            }

            // Sure closes the dialog after sending; the other buttons leave it open for further
            // commands.
            if (view.getId() == R.id.dialog_btn_sure) {
                dismiss();
            }
        }
    };
}
