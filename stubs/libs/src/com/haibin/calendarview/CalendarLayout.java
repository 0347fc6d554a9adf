/*
 * Stand-in for com.haibin.calendarview.CalendarLayout (the CalendarView library by huanghaibin, not served by Maven
 * Central). Written for this project from its callers: a vertical container for a CalendarView and the content
 * below it; dragging up over it shrinks the calendar to the selected week, dragging down opens the month again.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;

    public CalendarLayout(Context context) {
        this(context, null);
    }

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private CalendarView findCalendarView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CalendarView) {
                return (CalendarView) child;
            }
        }
        return null;
    }

    /** Shows only the selected week. */
    private void shrink() {
        CalendarView calendarView = findCalendarView();
        if (calendarView != null) {
            calendarView.showWeekView();
        }
    }

    /** Shows the whole month. */
    private void expand() {
        CalendarView calendarView = findCalendarView();
        if (calendarView != null) {
            calendarView.showMonthView();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mDownX;
                float dy = event.getY() - mDownY;
                CalendarView calendarView = findCalendarView();
                if (calendarView != null && Math.abs(dy) > mTouchSlop * 3 && Math.abs(dy) > Math.abs(dx)) {
                    if (dy < 0 && !calendarView.isWeekMode()) {
                        shrink();
                        return true;
                    } else if (dy > 0 && calendarView.isWeekMode()) {
                        expand();
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // the rest of a drag that switched the view
        return event.getActionMasked() != MotionEvent.ACTION_DOWN || super.onTouchEvent(event);
    }
}
