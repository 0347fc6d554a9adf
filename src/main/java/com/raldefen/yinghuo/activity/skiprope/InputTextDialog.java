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
import com.raldefen.yinghuo.utils.StringUtils;
import com.raldefen.yinghuo.utils.ToastUtils;

/**
 * 输入一行文字的对话框。确定时把输入的文字设为 dialog_btn_join 按钮的 tag，再把该按钮交给调用方的监听，
 * 调用方按 view id（R.id.dialog_btn_join）识别并用 getTag() 取得文字。
 * 未指定提示时用于输入接收导出数据的邮箱。
 */
public class InputTextDialog extends Dialog {
    private Context context;
    private View.OnClickListener confirmListener;
    private String hint;
    private String text;
    private EditText inputView;

    public InputTextDialog(@NonNull Context context, View.OnClickListener confirmListener) {
        this(context, confirmListener, context.getString(R.string.hint_input_email));
    }

    public InputTextDialog(@NonNull Context context, View.OnClickListener confirmListener, String hint) {
        super(context, R.style.dialog3);
        this.context = context;
        this.confirmListener = confirmListener;
        this.hint = hint;
    }

    /**
     * 修改已有文字
     */
    public InputTextDialog(@NonNull Context context, String text, View.OnClickListener confirmListener) {
        this(context, confirmListener, context.getString(R.string.hint_input_name));
        this.text = text;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_input_text, null);
        setContentView(rootView);
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(hint);
        inputView = rootView.findViewById(R.id.et_input);
        inputView.setHint(hint);
        if (StringUtils.isNotEmpty(text)) {
            inputView.setText(text);
            inputView.setSelection(text.length());
        }
        rootView.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rootView.findViewById(R.id.dialog_btn_join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String value = inputView.getText().toString().trim();
                if (value.length() == 0) {
                    ToastUtils.show(context, hint);
                    return;
                }
                view.setTag(value);
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(view);
                }
            }
        });
    }
}
