/*
 * Week-row renderer for the calendar library's WeekView. It draws the same circle-and-number cells
 * as the month view, but in a single row, so there is no y offset and only x moves. Scheme markers
 * turn white on the selected day so they show over the selection circle. One particular scheme
 * color gets a drawable icon in place of the dot.
 */
package com.raldefen.yinghuo.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;
import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.utils.AppUtils;

/**
 * 简单模式下的WeekView
 */
public class SimpleWeekView extends WeekView {

    private int radius;
    private Paint paint = new Paint();

    public SimpleWeekView(Context context) {
        super(context);

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        // The color is replaced on every scheme draw, so this initial red is only a starting
        // value.
        paint.setColor(Color.RED);
        dotOffset = AppUtils.dpToPx(3, getContext());
        dotRadius = AppUtils.dpToPx(2, context);
    }

    private int dotOffset;
    private float dotRadius;

    @Override
    public void onPreviewHook() {
        radius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
        mSchemePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
        // The paint is shared between cells, so its color is set on every call.
        if (isSelected(calendar)) {
            paint.setColor(Color.WHITE);
        } else {
            paint.setColor(calendar.getSchemeColor());
        }

        int cx = x + mItemWidth / 2;
        int cy = mItemHeight;
        // Days whose scheme color equals exactly this value get the sm_xing bitmap, placed 10 px
        // left of center and five dotOffsets above the bottom. Other days get a dot three
        // dotOffsets up.
        if (calendar.getSchemeColor() == Color.parseColor("#478EF7")) {
            canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.sm_xing), cx - 10, cy - dotOffset * 5, paint);
        } else {
            canvas.drawCircle(cx, cy - dotOffset * 3, dotRadius, paint);
        }
    }

    @Override
    public boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2, radius, mSelectedPaint);
        return false;
    }

    @Override
    public void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        final float baseLine = mTextBaseLine;
        int cx = x + mItemWidth / 2;

        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, mSelectTextPaint);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() ? mSchemeTextPaint : mSchemeTextPaint);

        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, calendar.isCurrentDay() ? mCurDayTextPaint :
                    calendar.isCurrentMonth() ? mCurMonthTextPaint : mCurMonthTextPaint);
        }
    }
}
