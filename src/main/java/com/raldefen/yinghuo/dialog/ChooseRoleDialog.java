/*
 * A role-choice dialog that builds its view in onCreate from the layout. Tapping the student or
 * teacher option closes the dialog first and then passes the tapped view to the caller's listener,
 * which can tell the options apart by view id. The close button only dismisses and does not notify
 * the listener.
 */
package com.raldefen.yinghuo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.raldefen.yinghuo.R;

public class ChooseRoleDialog extends Dialog {

    private Context context;
    private View.OnClickListener listener;
    private boolean dismissPending;
    private TextView studentView;
    private TextView teacherView;
    public ChooseRoleDialog(@NonNull Context context, View.OnClickListener listener) {
        super(context, R.style.dialog3);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context)
                .inflate(R.layout.layout_dialog_choose_role, null);
        studentView = (TextView) view.findViewById(R.id.role_student);
        teacherView = (TextView) view.findViewById(R.id.role_teacher);
        setContentView(view);
        // Both options share the same listener, so the caller must check v.getId() to know which
        // role was chosen.
        teacherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClick(v);
            }
        });
        studentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClick(v);
            }
        });
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
