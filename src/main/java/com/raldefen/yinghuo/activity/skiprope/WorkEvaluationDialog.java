/*
 * Shows the teacher's comment on one student's work in a dialog, editable or read-only depending
 * on editable. When editable, the submit button checks the text, stores it on the ClassDayRank and
 * passes it, with rank.id and anchorView, to a hosting StudentsWorkCompleteStateActivity. Any
 * other host only gets the change to the rank object.
 */
package com.raldefen.yinghuo.activity.skiprope;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.bean.student.StudentClassTask.ClassDayRank;
import com.raldefen.yinghuo.utils.StringUtils;
import com.raldefen.yinghuo.utils.ToastUtils;

/**
 * 作业评语：教师可编辑并提交（经 StudentsWorkCompleteStateActivity.onItemClick 提交），学生只能查看
 */
public class WorkEvaluationDialog extends Dialog {
    private Context context;
    private ClassDayRank rank;
    private boolean editable;
    // 点击的评语按钮，提交成功后更新其状态
    private View anchorView;

    public WorkEvaluationDialog(@NonNull Context context, ClassDayRank rank, boolean editable, View anchorView) {
        super(context, R.style.dialog3);
        this.context = context;
        this.rank = rank;
        this.editable = editable;
        this.anchorView = anchorView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_work_evaluation, null);
        setContentView(rootView);
        ((TextView) rootView.findViewById(R.id.tv_name)).setText(rank.name);
        final EditText commentView = rootView.findViewById(R.id.et_comment);
        View submitButton = rootView.findViewById(R.id.btn_submit);
        // An empty or missing saved comment leaves the field as it is.
        if (StringUtils.isNotEmpty(rank.teacherComm)) {
            commentView.setText(rank.teacherComm);
        }
        // Read-only mode disables the field and sets the submit button to GONE, so the button also
        // takes up no space.
        commentView.setEnabled(editable);
        submitButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input made only of spaces counts as empty and is rejected with a
                // toast while the dialog stays open.
                String comment = commentView.getText().toString().trim();
                if (comment.length() == 0) {
                    ToastUtils.show(context, context.getString(R.string.hint_input_comment));
                    return;
                }
                // Updates the caller's rank object in place before the host is called.
                rank.teacherComm = comment;
                if (context instanceof StudentsWorkCompleteStateActivity) {
                    ((StudentsWorkCompleteStateActivity) context).onItemClick(anchorView, rank.id, comment);
                }
                // The dialog closes whether or not the host is that activity.
                dismiss();
            }
        });
    }
}
