/*
 * Stand-in for com.haibin.calendarview.WeekView (the CalendarView library by huanghaibin, not served by Maven Central).
 * Written for this project from its callers: lays out one week (Sunday first) in a single row and draws each day
 * through the hooks subclasses override. Used as it is, it draws a plain week.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public class WeekView extends BaseView {

    public WeekView(Context context) {
        super(context);
    }

    @Override
    int getLineCount() {
        return 1;
    }

    /** First day (Sunday) of the week shown. */
    Calendar getFirstDay() {
        return mItems.isEmpty() ? null : mItems.get(0);
    }

    /** Shows the week that contains the given day. */
    void setup(Calendar dayInWeek, Calendar selected) {
        java.util.Calendar today = java.util.Calendar.getInstance();
        java.util.Calendar c = dayInWeek.toJavaCalendar();
        c.add(java.util.Calendar.DAY_OF_MONTH, -(c.get(java.util.Calendar.DAY_OF_WEEK) - 1));
        mItems.clear();
        for (int i = 0; i < 7; i++) {
            Calendar day = Calendar.from(c, today);
            day.setCurrentMonth(true);
            mItems.add(day);
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        setSelectedDay(selected);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateItemWidth();
        onPreviewHook();
        for (int i = 0; i < mItems.size(); i++) {
            int x = i * mItemWidth + getPaddingLeft();
            Calendar calendar = mItems.get(i);
            boolean isSelected = i == mCurrentItem;
            boolean hasScheme = calendar.hasScheme();
            if (hasScheme) {
                boolean drawScheme = !isSelected;
                if (isSelected) {
                    drawScheme = onDrawSelected(canvas, calendar, x, true);
                }
                if (drawScheme) {
                    mSchemePaint.setColor(calendar.getSchemeColor() != 0 ? calendar.getSchemeColor() : 0xFF50CFA4);
                    onDrawScheme(canvas, calendar, x);
                }
            } else if (isSelected) {
                onDrawSelected(canvas, calendar, x, false);
            }
            onDrawText(canvas, calendar, x, hasScheme, isSelected);
        }
    }

    /**
     * Draws the selection of a cell; x is the cell's left edge.
     * @return true when the scheme should still be drawn on the selected cell
     */
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        canvas.drawCircle(x + mItemWidth / 2f, mItemHeight / 2f, Math.min(mItemWidth, mItemHeight) * 0.4f, mSelectedPaint);
        return true;
    }

    /** Draws the mark of a day that has a scheme. */
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
        canvas.drawCircle(x + mItemWidth / 2f, mItemHeight - mItemHeight / 8f, mItemHeight / 20f, mSchemePaint);
    }

    /** Draws the day number. */
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2f, mTextBaseLine,
                isSelected ? mSelectTextPaint : calendar.isCurrentDay() ? mCurDayTextPaint
                        : hasScheme ? mSchemeTextPaint : mCurMonthTextPaint);
    }
}
