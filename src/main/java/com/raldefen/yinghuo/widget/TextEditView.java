/*
 * EditText that tells a listener when the back key is released while the input method is active,
 * which is how the soft keyboard is usually dismissed.
 */
package com.raldefen.yinghuo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 文本编辑view
 * 增加软件键盘隐藏事件。
 */

public class TextEditView extends EditText {
    //软件盘隐藏监听事件
    public TextEditView.OnKeyBoardHideListener keyHideListener;

    public TextEditView(Context context) {
        super(context);
    }

    public TextEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * 重写该事件，判断键盘是否隐藏
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release of back counts, so one press reports once. super runs first and false
        // is returned, leaving the event unconsumed so the input method still handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            super.onKeyPreIme(keyCode, event);

            if (keyHideListener != null) {
                keyHideListener.onKeyHide(keyCode, event);
            }
            return false;
        } else
            return super.onKeyPreIme(keyCode, event);
    }

    /**
     * 软件盘隐藏监听事件
     */
    public void setOnKeyBoardHideListener(TextEditView.OnKeyBoardHideListener listener) {
        // Only one listener is kept: a new call replaces it, and null stops notifications.
        keyHideListener = listener;
    }

    public interface OnKeyBoardHideListener {
        public void onKeyHide(int keyCode, KeyEvent event);
    }
}
