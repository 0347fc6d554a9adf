/*
 * Converts between Date values and the app's date text, and builds short Chinese labels for
 * weekdays and durations. Formatting and parsing with the shared DateFormat constants, or with a
 * format passed in by the caller, goes through copy, so the constants are never used directly.
 * Parsing reports failure as null, and formatting turns a null date into an empty string; the
 * two-argument formatDate(format, text) relies on this to chain parseDateTime into formatDate and
 * fall back to the input text. getDayStart and getDayEnd work on a cloned Calendar, while
 * clearTimeOfDay changes the calendar it is given.
 */
package com.raldefen.yinghuo.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间的格式化与解析。
 * 接口与数据库中的时间文本一律为 "yyyy-MM-dd HH:mm:ss"（DATE_TIME_FORMAT），日期为 "yyyy-MM-dd"（DATE_FORMAT）；
 * formatDateTime 的结果可由 parseDateTime 读回。共享的格式对象在使用前复制一份，可在多个线程中调用。
 * 时长文本 "mm:ss" 见 FormatUtils.formatMinutesSeconds。
 */
public final class DateUtils {

    /** 日期 "yyyy-MM-dd" */
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    /** 日期时间 "yyyy-MM-dd HH:mm:ss" */
    public static final DateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /** 时分 "HH:mm"，如实时排名的统计时段 "10:20-10:30" */
    public static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");
    /** 活动起止时间的显示 */
    public static final DateFormat activityTimeFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
    /** 直播记录时间的显示 */
    public static final DateFormat recordTimeFormat = new SimpleDateFormat("HH:mm:ss");
    /** 选择器 "MM-dd HH:mm" 前加上年份后的解析格式 */
    public static final String dateTimePattern = "yyyy-MM-dd HH:mm";

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, because Calendar numbers Sunday as 1 through
     * Saturday as 7.
     */
    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private DateUtils() {
    }

    /**
     * SimpleDateFormat keeps a working Calendar inside it while it formats or parses. Two threads
     * using one instance at once can garble each other's results, so each call gets its own clone.
     */
    private static DateFormat copy(DateFormat format) {
        return (DateFormat) format.clone();
    }

    /**
     * 当前时间 "yyyy-MM-dd HH:mm:ss"
     */
    public static String getCurrentTime() {
        return copy(DATE_TIME_FORMAT).format(new Date());
    }

    /**
     * 今天 "yyyy-MM-dd"
     */
    public static String getCurrentDate() {
        return copy(DATE_FORMAT).format(new Date());
    }

    /**
     * 文件名用的时间戳，如 "20240507_093015123"
     */
    public static String getTimeFileName() {
        // A fresh instance is made on each call, so no copy is needed. The millisecond field tells
        // apart names made within the same second.
        return new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());
    }

    /**
     * 解析 "yyyy-MM-dd HH:mm:ss"；为 null 或不符时返回 null
     */
    public static Date parseDateTime(String dateTime) {
        return parseDate(dateTime, DATE_TIME_FORMAT);
    }

    /**
     * 按给定格式解析；为 null 或不符时返回 null
     */
    public static Date parseDate(String text, DateFormat format) {
        if (text == null || format == null) {
            return null;
        }
        try {
            // DateFormat.parse(String) only needs the start of the text to match the pattern, so
            // extra characters after a match do not produce null.
            return copy(format).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * "yyyy-MM-dd HH:mm:ss"；date 为 null 时返回 ""
     */
    public static String formatDateTime(Date date) {
        return formatDate(date, DATE_TIME_FORMAT);
    }

    public static String formatDate(Date date, DateFormat format) {
        if (date == null) {
            return "";
        }
        return copy(format).format(date);
    }

    /**
     * 把 "yyyy-MM-dd HH:mm:ss" 文本改用 format 显示；null 返回 ""，无法解析时原样返回
     */
    public static String formatDate(DateFormat format, String dateTime) {
        if (dateTime == null) {
            return "";
        }
        Date date = parseDateTime(dateTime);
        // Text that is not in DATE_TIME_FORMAT comes back unchanged rather than as an empty
        // string, so an unexpected value is still shown.
        return date == null ? dateTime : formatDate(date, format);
    }

    /**
     * 记录列表中的日子："yyyy-MM-dd HH:mm:ss" → "07日"
     */
    public static String formatDay(String dateTime) {
        return formatDate(new SimpleDateFormat("dd日"), dateTime);
    }

    /**
     * 星期："周一" 等；date 为 null 时返回 ""
     */
    public static String getWeekDay(Date date) {
        if (date == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * calendar 所在日的 00:00:00.000，不改动 calendar
     */
    public static Date getDayStart(Calendar calendar) {
        // The calendar is cloned first so the caller's calendar keeps its time; clearTimeOfDay
        // then zeroes the four time fields of the copy.
        Calendar c = (Calendar) calendar.clone();
        clearTimeOfDay(c);
        return c.getTime();
    }

    /**
     * calendar 所在日的 23:59:59.999，不改动 calendar
     */
    public static Date getDayEnd(Calendar calendar) {
        Calendar c = (Calendar) calendar.clone();
        // The fields are set to their maximum values on the copy, which gives the last millisecond
        // of the same day in the calendar's own time zone.
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return c.getTime();
    }

    /**
     * 把 calendar 设为当日 0 点
     */
    public static void clearTimeOfDay(Calendar calendar) {
        // HOUR_OF_DAY (0–23) is set rather than HOUR, so the result is midnight whatever the AM/PM
        // field holds.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * 秒数的中文时长：60 → "1分钟"，90 → "1分30秒"，3600 → "1小时"，45 → "45秒"，0 → "0秒"
     */
    public static String formatSeconds(int seconds) {
        // Negative values are treated the same as zero.
        if (seconds <= 0) {
            return "0秒";
        }
        int hours = seconds / 3600;
        // The minutes are the remainder after whole hours, divided by 60. For 3725: hours 1, 125 /
        // 60 = 2 minutes, and 3725 % 60 = 5 seconds, giving "1小时2分5秒".
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        StringBuilder sb = new StringBuilder();
        if (hours > 0) {
            sb.append(hours).append("小时");
        }
        if (minutes > 0) {
            // "分钟" is used only when minutes is the only nonzero unit, e.g. 120 → "2分钟". When
            // hours or seconds are also present the shorter "分" is used, e.g. 3660 → "1小时1分".
            sb.append(minutes).append(hours == 0 && secs == 0 ? "分钟" : "分");
        }
        if (secs > 0) {
            sb.append(secs).append("秒");
        }
        return sb.toString();
    }
}
