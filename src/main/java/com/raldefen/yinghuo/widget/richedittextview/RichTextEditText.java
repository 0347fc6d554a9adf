/*
 * Provides an EditText whose input connection turns a soft-keyboard single-character backspace
 * into real key down/up events. Many input methods report backspace only as a text deletion, so
 * without this, key listeners on the field would never see it. onCreateInputConnection wraps the
 * framework connection in the inner DelKeyInputConnection.
 */
package com.raldefen.yinghuo.widget.richedittextview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class RichTextEditText extends EditText {
    public RichTextEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // mutable set to true lets the wrapper's target be swapped later through setTarget.
        return new DelKeyInputConnection(connection, true);
    }

    public RichTextEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichTextEditText(Context context) {
        super(context);
    }

    public class DelKeyInputConnection extends InputConnectionWrapper {
        public DelKeyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // 单字符退格时改为发送删除键事件，以便触发OnKeyListener
            if(beforeLength == 1 && afterLength == 0){
                // The up event is sent only if the down event succeeded, because of the
                // short-circuit &&. Any other deletion, such as a selection or a forward delete,
                // passes through unchanged.
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 67))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 67));
            }
            else{  return super.deleteSurroundingText(beforeLength, afterLength);
            }
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            boolean res = super.sendKeyEvent(event);
            return res;
        }
    }
}
