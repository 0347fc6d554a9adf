/*
 * Stand-in for com.haibin.calendarview.Calendar (the CalendarView library by huanghaibin, not served by Maven Central).
 * Written for this project from its callers: one day shown in a month or week view.
 */
package com.haibin.calendarview;

import java.io.Serializable;

public final class Calendar implements Serializable {

    private static final long serialVersionUID = 141315161718191143L;

    private int year;
    /** 1..12 */
    private int month;
    private int day;
    /** the day belongs to the month that is being shown */
    private boolean currentMonth;
    /** the day is today */
    private boolean currentDay;
    private String scheme;
    private int schemeColor;

    Calendar(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /** Builds the day from a java.util.Calendar, marking whether it is today. */
    static Calendar from(java.util.Calendar c, java.util.Calendar today) {
        Calendar result = new Calendar(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                c.get(java.util.Calendar.DAY_OF_MONTH));
        result.currentDay = today != null && result.isSameDay(today);
        return result;
    }

    /** The day as a java.util.Calendar at midnight. */
    java.util.Calendar toJavaCalendar() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c;
    }

    private boolean isSameDay(java.util.Calendar c) {
        return year == c.get(java.util.Calendar.YEAR) && month == c.get(java.util.Calendar.MONTH) + 1
                && day == c.get(java.util.Calendar.DAY_OF_MONTH);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public boolean isCurrentMonth() {
        return currentMonth;
    }

    void setCurrentMonth(boolean currentMonth) {
        this.currentMonth = currentMonth;
    }

    public boolean isCurrentDay() {
        return currentDay;
    }

    public int getSchemeColor() {
        return schemeColor;
    }

    boolean hasScheme() {
        return scheme != null && scheme.length() > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Calendar)) {
            return false;
        }
        Calendar other = (Calendar) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        return (year * 100 + month) * 100 + day;
    }
}
