/*
 * Stand-in for com.haibin.calendarview.CalendarView (the CalendarView library by huanghaibin, not served by Maven
 * Central). Written for this project from its callers: a bar of weekday names above a month view or a week view.
 * Tapping a day selects it; a horizontal swipe shows the next or previous month (or week) and selects its first day
 * (today when it is in view). Selections are reported to the OnCalendarSelectListener.
 * The views drawn can be chosen in the layout with the attributes month_view / week_view (class names with a
 * constructor taking a Context) and calendar_show_mode (both_month_week_view, only_week_view, only_month_view).
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

public class CalendarView extends LinearLayout {

    private static final String TAG = "CalendarView";
    private static final int MIN_YEAR = 1971;
    private static final int MAX_YEAR = 2055;

    public interface OnCalendarSelectListener {
        /** A day outside the supported range was tapped. */
        void onCalendarOutOfRange(Calendar calendar);

        /** A day was selected, by a tap (isClick) or by paging. */
        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    private final MonthView mMonthView;
    private final WeekView mWeekView;
    private final boolean mWeekOnly;
    private final boolean mMonthOnly;
    private boolean mWeekMode;
    private Calendar mSelectedCalendar;
    private OnCalendarSelectListener mListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        String monthViewClass = null;
        String weekViewClass = null;
        String showMode = null;
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("month_view".equals(name)) {
                    monthViewClass = attrs.getAttributeValue(i);
                } else if ("week_view".equals(name)) {
                    weekViewClass = attrs.getAttributeValue(i);
                } else if ("calendar_show_mode".equals(name)) {
                    showMode = attrs.getAttributeValue(i);
                }
            }
        }
        mWeekOnly = "only_week_view".equals(showMode) || "1".equals(showMode);
        mMonthOnly = "only_month_view".equals(showMode) || "2".equals(showMode);
        mWeekMode = mWeekOnly;

        addView(new WeekBar(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mMonthView = createView(context, monthViewClass, MonthView.class);
        mWeekView = createView(context, weekViewClass, WeekView.class);
        mMonthView.mCalendarView = this;
        mWeekView.mCalendarView = this;
        addView(mMonthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mWeekView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mSelectedCalendar = Calendar.from(java.util.Calendar.getInstance(), java.util.Calendar.getInstance());
        mMonthView.setup(mSelectedCalendar.getYear(), mSelectedCalendar.getMonth(), mSelectedCalendar);
        mWeekView.setup(mSelectedCalendar, mSelectedCalendar);
        updateMode();
    }

    @SuppressWarnings("unchecked")
    private static <T extends BaseView> T createView(Context context, String className, Class<T> defaultClass) {
        if (className != null && className.length() > 0) {
            try {
                Class<?> cls = Class.forName(className);
                if (defaultClass.isAssignableFrom(cls)) {
                    return (T) cls.getConstructor(Context.class).newInstance(context);
                }
                Log.w(TAG, className + " is not a " + defaultClass.getSimpleName());
            } catch (Exception e) {
                Log.w(TAG, "cannot create " + className, e);
            }
        }
        try {
            return defaultClass.getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        this.mListener = listener;
    }

    boolean isWeekMode() {
        return mWeekMode;
    }

    /** Shows the week of the selected day (not in only_month_view mode). */
    void showWeekView() {
        if (!mMonthOnly && !mWeekMode) {
            mWeekMode = true;
            mWeekView.setup(mSelectedCalendar, mSelectedCalendar);
            updateMode();
        }
    }

    /** Shows the month of the selected day (not in only_week_view mode). */
    void showMonthView() {
        if (!mWeekOnly && mWeekMode) {
            mWeekMode = false;
            mMonthView.setup(mSelectedCalendar.getYear(), mSelectedCalendar.getMonth(), mSelectedCalendar);
            updateMode();
        }
    }

    private void updateMode() {
        mMonthView.setVisibility(mWeekMode ? GONE : VISIBLE);
        mWeekView.setVisibility(mWeekMode ? VISIBLE : GONE);
    }

    private static boolean isInRange(Calendar calendar) {
        return calendar.getYear() >= MIN_YEAR && calendar.getYear() <= MAX_YEAR;
    }

    void onDayClicked(Calendar calendar) {
        if (!isInRange(calendar)) {
            if (mListener != null) {
                mListener.onCalendarOutOfRange(calendar);
            }
            return;
        }
        select(calendar, true);
    }

    /** Pages one month (or week in week mode) forward (1) or back (-1). */
    void onSwipe(int direction) {
        java.util.Calendar today = java.util.Calendar.getInstance();
        java.util.Calendar c;
        if (mWeekMode) {
            c = mWeekView.getFirstDay().toJavaCalendar();
            c.add(java.util.Calendar.DAY_OF_MONTH, 7 * direction);
            java.util.Calendar end = (java.util.Calendar) c.clone();
            end.add(java.util.Calendar.DAY_OF_MONTH, 7);
            if (!today.before(c) && today.before(end)) {
                c = today;
            }
        } else {
            c = java.util.Calendar.getInstance();
            c.clear();
            c.set(mMonthView.getYear(), mMonthView.getMonth() - 1, 1);
            c.add(java.util.Calendar.MONTH, direction);
            if (c.get(java.util.Calendar.YEAR) == today.get(java.util.Calendar.YEAR)
                    && c.get(java.util.Calendar.MONTH) == today.get(java.util.Calendar.MONTH)) {
                c = today;
            }
        }
        Calendar calendar = Calendar.from(c, today);
        if (isInRange(calendar)) {
            select(calendar, false);
        }
    }

    private void select(Calendar calendar, boolean isClick) {
        BaseView view = mWeekMode ? mWeekView : mMonthView;
        if (mWeekMode) {
            mWeekView.setup(calendar, calendar);
        } else {
            mMonthView.setup(calendar.getYear(), calendar.getMonth(), calendar);
        }
        // report the day as the view shows it (with its current-month flag)
        mSelectedCalendar = view.mItems.get(view.mCurrentItem);
        if (mListener != null) {
            mListener.onCalendarSelect(mSelectedCalendar, isClick);
        }
    }

    /** Row of weekday names, Sunday first. */
    private static class WeekBar extends View {
        private static final String[] NAMES = {"日", "一", "二", "三", "四", "五", "六"};
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int height;

        WeekBar(Context context) {
            super(context);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(0xFF666666);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()));
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float baseLine = height / 2f - (metrics.ascent + metrics.descent) / 2f;
            for (int i = 0; i < 7; i++) {
                canvas.drawText(NAMES[i], getPaddingLeft() + cellWidth * i + cellWidth / 2f, baseLine, paint);
            }
        }
    }
}
