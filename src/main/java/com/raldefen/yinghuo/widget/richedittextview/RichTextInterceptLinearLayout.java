/*
 * Makes a LinearLayout whose touch interception can be forced on. After setIntercept(true), every
 * touch event is taken by this layout and its children stop receiving them. Otherwise,
 * LinearLayout's default decision applies.
 */
package com.raldefen.yinghuo.widget.richedittextview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class RichTextInterceptLinearLayout extends LinearLayout {
    public RichTextInterceptLinearLayout(Context context) {
        super(context);
    }

    public RichTextInterceptLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichTextInterceptLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean intercept = false;
    public void setIntercept(boolean intercept){
        this.intercept = intercept;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The expression simply yields true whenever the flag is set.
        return intercept ? intercept : super.onInterceptTouchEvent(ev);
    }
}
