/*
 * Month grid cell renderer for the calendar library's MonthView. The base class calls these hooks
 * for each cell with the cell's top-left x and y. They draw a filled circle behind the selected
 * day, a small dot near the bottom of days with a scheme, and the day number with a paint chosen
 * by selection, scheme, today and month.
 */
package com.raldefen.yinghuo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;
import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.utils.AppUtils;

/**
 * 简单模式的MonthView
 */
public class SimpleMonthView extends MonthView {

    /**
     * Radius of the selected-day circle, set in onPreviewHook.
     */
    private int radius;
    private Paint paint = new Paint();

    public SimpleMonthView(Context context) {
        super(context);

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(getResources().getColor(R.color.main_color));
        dotOffset = AppUtils.dpToPx(3, getContext());
        dotRadius = AppUtils.dpToPx(2, context);
    }

    private int dotOffset;
    private float dotRadius;

    @Override
    public void onPreviewHook() {
        // Two fifths of the smaller cell side, with the integer division done first: a 52 px side
        // gives 52/5=10, then 20.
        radius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
        mSchemePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onLoopStart(int y, int m) {

    }

    @Override
    public void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        int cx = x + mItemWidth / 2;
        int cy = mItemHeight / 2;
        // The dot sits three dotOffsets above the cell bottom, about 9 dp, with a 2 dp radius,
        // drawn in the main color.
        canvas.drawCircle(cx, y + mItemHeight - dotOffset * 3, dotRadius, paint);
    }

    @Override
    public boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight / 2, radius, mSelectedPaint);
        return false;
    }

    @Override
    public void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        final float baseLine = mTextBaseLine + y;
        int cx = x + mItemWidth / 2;
        // Selection takes priority. Otherwise today gets its own paint, then days of the shown
        // month, then days outside it.
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, mSelectTextPaint);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, calendar.isCurrentDay() ? mCurDayTextPaint :
                    calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }

    }
}
