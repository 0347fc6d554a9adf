/*
 * Shows a join form for an activity, with rows for name, phone, password and a team picker. Its
 * ActivitySetting decides which rows appear: each row is hidden when its flag is 0. Submitting
 * checks that every visible field is filled in, copies the values onto the clicked button as keyed
 * tags, and hands that view to the caller's listener. The caller therefore reads the results by
 * view id. A click on the team row goes to the same listener, so the caller can open a picker and
 * write the choice back with setTeamName.
 */
package com.raldefen.yinghuo.activity.hd;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.bean.hd.ActivityInfo;
import com.raldefen.yinghuo.utils.ToastUtils;

public class JoinHdDialog extends Dialog {
    private ActivityInfo.ActivitySetting setting;
    private TextView nameView;
    private TextView phoneView;
    private TextView orgView;
    private TextView passwordView;
    private TextView teamView;
    private Context context;
    private View rootView;
    private View.OnClickListener confirmListener;
    private View passwordContainer;
    private View nameContainer;
    private View phoneContainer;
    private View noContainer;
    private boolean submitted;
    private boolean ready;

    public static int defaultType = 1;

    public JoinHdDialog(@NonNull Context context) {
        super(context, R.style.dialog3);
        this.context = context;
        this.setting = new ActivityInfo.ActivitySetting();
    }

    public JoinHdDialog(@NonNull Context context, ActivityInfo.ActivitySetting setting, View.OnClickListener confirmListener) {
        super(context, R.style.dialog3);
        this.context = context;
        this.setting = setting;
        this.confirmListener = confirmListener;
    }

    /**
     * Has no effect until onCreate has inflated the layout, because teamView is null before then.
     */
    public void setTeamName(String name) {
        if (teamView != null) {
            teamView.setText(name);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_join_hd, null);
        nameView = rootView.findViewById(R.id.tv_name);
        phoneView = rootView.findViewById(R.id.tv_phone);
        orgView = rootView.findViewById(R.id.tv_zuzhi);
        passwordView = rootView.findViewById(R.id.tv_password);
        passwordContainer = rootView.findViewById(R.id.ll_input_password);
        phoneContainer = rootView.findViewById(R.id.view_phone);
        noContainer = rootView.findViewById(R.id.view_no);
        nameContainer = rootView.findViewById(R.id.view_name);
        teamView = rootView.findViewById(R.id.tv_team);
        // A flag of 0 hides both the row and its separator line; any other value leaves both
        // shown.
        if (setting.requiredPhone == 0) {
            phoneContainer.setVisibility(View.GONE);
            rootView.findViewById(R.id.line_phone).setVisibility(View.GONE);
        }
        if (setting.requiredPasswd == 0) {
            passwordContainer.setVisibility(View.GONE);
            rootView.findViewById(R.id.line_input_password).setVisibility(View.GONE);
        }
        // Whether the team row appears depends on orgTemplateId being non-zero, not on a required
        // flag.
        if (setting.orgTemplateId == 0) {
            noContainer.setVisibility(View.GONE);
            rootView.findViewById(R.id.line_no).setVisibility(View.GONE);
        }
        if (setting.requiredName == 0) {
            nameContainer.setVisibility(View.GONE);
            rootView.findViewById(R.id.line_name).setVisibility(View.GONE);
        }
        setContentView(rootView);
        rootView.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        teamView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the team view itself, so it can tell this click from a
                // submit by the view id.
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });
        rootView.findViewById(R.id.dialog_btn_join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirmListener != null) {
                    // Fields are checked in the order name, phone, password, team. The first empty
                    // one shows a toast and returns, leaving the dialog open. Only visible rows
                    // are checked: with requiredName 1 and requiredPhone 0, just the name is
                    // required and only the tv_name tag is set.
                    if (nameContainer.getVisibility() == View.VISIBLE) {
                        if (nameView.getText().length() == 0) {
                            ToastUtils.show(context, "请输入姓名");
                            return;
                        }
                        // Each value is stored using the id of its own input view as the tag key,
                        // so the listener can read it with view.getTag(R.id.tv_name) and similar
                        // calls.
                        view.setTag(R.id.tv_name, nameView.getText().toString());
                    }
                    if (phoneContainer.getVisibility() == View.VISIBLE) {
                        if (phoneView.getText().length() == 0) {
                            ToastUtils.show(context, "请输入手机号");
                            return;
                        }
                        view.setTag(R.id.tv_phone, phoneView.getText().toString());
                    }
                    if (passwordContainer.getVisibility() == View.VISIBLE) {
                        if (passwordView.getText().length() == 0) {
                            ToastUtils.show(context, "请输入密码");
                            return;
                        }
                        view.setTag(R.id.tv_password, passwordView.getText().toString());
                    }
                    if (noContainer.getVisibility() == View.VISIBLE) {
                        // The team must already have been filled in through setTeamName, because
                        // this check reads teamView's text.
                        if (teamView.getText().length() == 0) {
                            ToastUtils.show(context, "请选择参赛团队");
                            return;
                        }
                        view.setTag(R.id.tv_team, teamView.getText().toString());
                    }
                    confirmListener.onClick(view);
                }
                // Reached after a successful submit. It is also reached straight away when no
                // listener was given, and then nothing is checked.
                dismiss();
            }
        });
    }
}
