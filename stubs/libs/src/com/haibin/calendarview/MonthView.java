/*
 * Stand-in for com.haibin.calendarview.MonthView (the CalendarView library by huanghaibin, not served by Maven Central).
 * Written for this project from its callers: lays out one month as 6 rows of 7 days (Sunday first, days of the
 * neighbouring months fill the first and last rows) and draws each day through the hooks subclasses override.
 * Used as it is, it draws a plain month.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public class MonthView extends BaseView {

    private static final int LINE_COUNT = 6;

    private int mYear;
    private int mMonth;

    public MonthView(Context context) {
        super(context);
    }

    @Override
    int getLineCount() {
        return LINE_COUNT;
    }

    int getYear() {
        return mYear;
    }

    int getMonth() {
        return mMonth;
    }

    /** Shows the given month (1..12). */
    void setup(int year, int month, Calendar selected) {
        mYear = year;
        mMonth = month;
        java.util.Calendar today = java.util.Calendar.getInstance();
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        c.add(java.util.Calendar.DAY_OF_MONTH, -(c.get(java.util.Calendar.DAY_OF_WEEK) - 1));
        mItems.clear();
        for (int i = 0; i < LINE_COUNT * 7; i++) {
            Calendar day = Calendar.from(c, today);
            day.setCurrentMonth(day.getYear() == year && day.getMonth() == month);
            mItems.add(day);
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        setSelectedDay(selected);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateItemWidth();
        onPreviewHook();
        for (int i = 0; i < LINE_COUNT; i++) {
            for (int j = 0; j < 7; j++) {
                int d = i * 7 + j;
                if (d >= mItems.size()) {
                    return;
                }
                int x = j * mItemWidth + getPaddingLeft();
                int y = i * mItemHeight;
                onLoopStart(x, y);
                drawDay(canvas, mItems.get(d), x, y, d == mCurrentItem);
            }
        }
    }

    private void drawDay(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected) {
        boolean hasScheme = calendar.hasScheme();
        if (hasScheme) {
            boolean drawScheme = !isSelected;
            if (isSelected) {
                drawScheme = onDrawSelected(canvas, calendar, x, y, true);
            }
            if (drawScheme) {
                mSchemePaint.setColor(calendar.getSchemeColor() != 0 ? calendar.getSchemeColor() : 0xFF50CFA4);
                onDrawScheme(canvas, calendar, x, y);
            }
        } else if (isSelected) {
            onDrawSelected(canvas, calendar, x, y, false);
        }
        onDrawText(canvas, calendar, x, y, hasScheme, isSelected);
    }

    /** Called for each cell before it is drawn; x, y is the cell's top left corner. */
    protected void onLoopStart(int x, int y) {
    }

    /**
     * Draws the selection of a cell.
     * @return true when the scheme should still be drawn on the selected cell
     */
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f, Math.min(mItemWidth, mItemHeight) * 0.4f, mSelectedPaint);
        return true;
    }

    /** Draws the mark of a day that has a scheme. */
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight - mItemHeight / 8f, mItemHeight / 20f, mSchemePaint);
    }

    /** Draws the day number. */
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        float cx = x + mItemWidth / 2f;
        canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + y,
                isSelected ? mSelectTextPaint : calendar.isCurrentDay() ? mCurDayTextPaint
                        : !calendar.isCurrentMonth() ? mOtherMonthTextPaint
                        : hasScheme ? mSchemeTextPaint : mCurMonthTextPaint);
    }
}
