/*
 * Static helpers that turn raw numbers, durations and dates into display strings, parse text into
 * numbers or Gson objects with fallback values, build label arrays for pickers, turn objects into
 * request parameters by reflection, and look up fixed pace rows. The class keeps no per-call
 * state. It shares only the DecimalFormat instances and pace tables built in the static
 * initializer, plus three label arrays that are built on first request and then reused. Many
 * public methods just delegate: the clock-style formatters go through pad2, the "OrZero" parsers
 * call their defaulting versions, and several aliases forward to one implementation. No call order
 * is needed.
 */
package com.raldefen.yinghuo.utils;

import android.content.Context;
import android.media.RingtoneManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raldefen.yinghuo.bean.common.MusicBean;
import com.raldefen.yinghuo.info.AppConstants;
import com.raldefen.yinghuo.models.http.BasicNameValuePair;
import com.raldefen.yinghuo.models.http.NameValuePair;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormatUtils {
    public static final float ONE_FLOAT = 1.0f;
    private static int retryLimit;
    /**
     * Lazily filled by hourLabels, secondLabels and minuteLabels, and handed out directly, so a
     * caller that writes into a returned array changes what later callers see.
     */
    private static String[] hourLabelsCache;
    private static String[] secondLabelsCache;
    private static String[] minuteLabelsCache;
    /**
     * Shared formats: "###0.0" always shows one fraction digit, "00.00" pads the integer part to
     * two digits (5.3 -> "05.30"), and "###0.##" drops trailing fraction zeros (2.50 -> "2.5", 3.0
     * -> "3"). All use DecimalFormat's default half-even rounding.
     */
    public static final DecimalFormat oneDecimalFormat;
    public static final DecimalFormat twoDecimalFormat;
    public static final DecimalFormat zeroPadTwoDecimalFormat;
    public static final DecimalFormat flexDecimalFormat;
    private static final DecimalFormat twoDigitFormat;
    private static final DecimalFormat oneDigitFormat;
    public static final DecimalFormat integerFormat;
    /**
     * Rows returned by getPaceTable. Each row holds 19 values: a six-value block repeated three
     * times, then the block's first value once more.
     */
    private static int[] paceTable0;
    private static int[] paceTable1;
    private static int[] paceTable2;
    private static int[] paceTable3;
    private static int[] paceTable4;
    private static int[] paceTable5;
    private static int[] paceTable6;
    private static int[] paceTable7;
    private static int[] paceTable8;
    private static int[] paceTable9;
    private static int[] paceTable10;
    private static int[] paceTable11;
    private static int[] paceTable12;
    private static int[] paceTable13;
    private static int[] paceTable14;
    private static int[] paceTable15;
    private static int[] paceTable16;
    private static int[] paceTable17;
    private static int[] paceTable18;
    private static int[] paceTable19;
    private static int[] paceTable20;
    private static int[] paceTable21;
    private static int[] paceTable22;
    private static int[] paceTable23;
    private static int[] paceTable24;
    private static int[] paceTable25;
    private static int[] paceTable26;
    private static int[] paceTable27;
    private static int[] paceTable28;
    private static int[] paceTable29;
    private static int[] paceTable30;
    private static int[] paceTable31;
    private static int[] paceTable32;
    private static int[] paceTable33;
    private static int[] paceTable34;
    private static int[] paceTable35;
    private static int[] paceTable36;
    private static int[] paceTable37;
    private static int[] paceTable38;
    private static int[] paceTable39;
    private static int[] paceTable40;
    private static int[] paceTable41;
    private static int[] paceTable42;
    private static int[] paceTable43;
    private static int[] paceTable44;
    /**
     * Five groups of nine rows each, in table order; getPaceTable picks a group by the tens digit
     * and a row by the units digit.
     */
    private static final int[][] paceGroup0;
    private static final int[][] paceGroup1;
    private static final int[][] paceGroup2;
    private static final int[][] paceGroup3;
    private static final int[][] paceGroup4;

    static {
        // Fills every format, row and group before any static method can run, so getPaceTable and
        // formatDigits never see a null field.
        retryLimit = 5;
        oneDecimalFormat = new DecimalFormat("###0.0");
        twoDecimalFormat = new DecimalFormat("###0.00");
        zeroPadTwoDecimalFormat = new DecimalFormat("00.00");
        flexDecimalFormat = new DecimalFormat("###0.##");
        twoDigitFormat = new DecimalFormat("0.00");
        oneDigitFormat = new DecimalFormat("0.0");
        integerFormat = new DecimalFormat("0");
        paceTable0 = new int[]{30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30};
        paceTable1 = new int[]{30, 30, 30, 30, 45, 60, 30, 30, 30, 30, 45, 60, 30, 30, 30, 30, 45, 60, 30};
        paceTable2 = new int[]{30, 30, 30, 30, 30, 20, 30, 30, 30, 30, 30, 20, 30, 30, 30, 30, 30, 20, 30};
        paceTable3 = new int[]{35, 40, 35, 40, 35, 40, 35, 40, 35, 40, 35, 40, 35, 40, 35, 40, 35, 40, 35};
        paceTable4 = new int[]{35, 40, 35, 40, 50, 90, 35, 40, 35, 40, 50, 90, 35, 40, 35, 40, 50, 90, 35};
        paceTable5 = new int[]{35, 40, 35, 40, 35, 20, 35, 40, 35, 40, 35, 20, 35, 40, 35, 40, 35, 20, 35};
        paceTable6 = new int[]{40, 60, 40, 60, 40, 60, 40, 60, 40, 60, 40, 60, 40, 60, 40, 60, 40, 60, 40};
        paceTable7 = new int[]{40, 60, 40, 60, 60, 120, 40, 60, 40, 60, 60, 120, 40, 60, 40, 60, 60, 120, 40};
        paceTable8 = new int[]{40, 60, 40, 60, 40, 30, 40, 60, 40, 60, 40, 30, 40, 60, 40, 60, 40, 30, 40};
        paceTable9 = new int[]{45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45};
        paceTable10 = new int[]{45, 45, 45, 45, 60, 60, 45, 45, 45, 45, 60, 60, 45, 45, 45, 45, 60, 60, 45};
        paceTable11 = new int[]{45, 45, 45, 45, 60, 30, 45, 45, 45, 45, 60, 30, 45, 45, 45, 45, 60, 30, 45};
        paceTable12 = new int[]{50, 60, 50, 60, 50, 60, 50, 60, 50, 60, 50, 60, 50, 60, 50, 60, 50, 60, 50};
        paceTable13 = new int[]{50, 60, 50, 60, 70, 90, 50, 60, 50, 60, 70, 90, 50, 60, 50, 60, 70, 90, 50};
        paceTable14 = new int[]{50, 60, 50, 60, 60, 30, 50, 60, 50, 60, 60, 30, 50, 60, 50, 60, 60, 30, 50};
        paceTable15 = new int[]{55, 70, 55, 70, 55, 70, 55, 70, 55, 70, 55, 70, 55, 70, 55, 70, 55, 70, 55};
        paceTable16 = new int[]{55, 70, 55, 70, 80, 150, 55, 70, 55, 70, 80, 150, 55, 70, 55, 70, 80, 150, 55};
        paceTable17 = new int[]{55, 70, 55, 70, 60, 30, 55, 70, 55, 70, 60, 30, 55, 70, 55, 70, 60, 30, 55};
        paceTable18 = new int[]{60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60};
        paceTable19 = new int[]{60, 60, 45, 60, 80, 90, 60, 60, 45, 60, 80, 90, 60, 60, 45, 60, 80, 90, 60};
        paceTable20 = new int[]{60, 60, 60, 60, 45, 30, 60, 60, 60, 60, 45, 30, 60, 60, 60, 60, 45, 30, 60};
        paceTable21 = new int[]{65, 80, 65, 80, 65, 80, 65, 80, 65, 80, 65, 80, 65, 80, 65, 80, 65, 80, 65};
        paceTable22 = new int[]{65, 80, 65, 80, 90, 120, 65, 80, 65, 80, 90, 120, 65, 80, 65, 80, 90, 120, 65};
        paceTable23 = new int[]{65, 80, 65, 80, 50, 40, 65, 80, 65, 80, 50, 40, 65, 80, 65, 80, 50, 40, 65};
        paceTable24 = new int[]{70, 90, 70, 90, 70, 90, 70, 90, 70, 90, 70, 90, 70, 90, 70, 90, 70, 90, 70};
        paceTable25 = new int[]{70, 90, 70, 90, 100, 150, 70, 90, 70, 90, 100, 150, 70, 90, 70, 90, 100, 150, 70};
        paceTable26 = new int[]{70, 90, 70, 90, 60, 50, 70, 90, 70, 90, 60, 50, 70, 90, 70, 90, 60, 50, 70};
        paceTable27 = new int[]{75, 90, 75, 90, 75, 90, 75, 90, 75, 90, 75, 90, 75, 90, 75, 90, 75, 90, 75};
        paceTable28 = new int[]{75, 90, 75, 90, 110, 140, 75, 90, 75, 90, 110, 140, 75, 90, 75, 90, 110, 140, 75};
        paceTable29 = new int[]{75, 90, 75, 90, 50, 45, 75, 90, 75, 90, 50, 45, 75, 90, 75, 90, 50, 45, 75};
        paceTable30 = new int[]{80, 95, 80, 95, 80, 95, 80, 95, 80, 95, 80, 95, 80, 95, 80, 95, 80, 95, 80};
        paceTable31 = new int[]{80, 95, 80, 95, 120, 150, 80, 95, 80, 95, 120, 150, 80, 95, 80, 95, 120, 150, 80};
        paceTable32 = new int[]{80, 95, 80, 95, 60, 50, 80, 95, 80, 95, 60, 50, 80, 95, 80, 95, 60, 50, 80};
        paceTable33 = new int[]{85, 100, 85, 100, 85, 100, 85, 100, 85, 100, 85, 100, 85, 100, 85, 100, 85, 100, 85};
        paceTable34 = new int[]{85, 100, 85, 100, 130, 160, 85, 100, 85, 100, 130, 160, 85, 100, 85, 100, 130, 160, 85};
        paceTable35 = new int[]{85, 100, 85, 100, 65, 55, 85, 100, 85, 100, 65, 55, 85, 100, 85, 100, 65, 55, 85};
        paceTable36 = new int[]{90, 100, 90, 100, 90, 100, 90, 100, 90, 100, 90, 100, 90, 100, 90, 100, 90, 100, 90};
        paceTable37 = new int[]{90, 100, 90, 100, 140, 160, 90, 100, 90, 100, 140, 160, 90, 100, 90, 100, 140, 160, 90};
        paceTable38 = new int[]{90, 100, 90, 100, 75, 60, 90, 100, 90, 100, 75, 60, 90, 100, 90, 100, 75, 60, 90};
        paceTable39 = new int[]{95, 110, 95, 110, 95, 110, 95, 110, 95, 110, 95, 110, 95, 110, 95, 110, 95, 110, 95};
        paceTable40 = new int[]{95, 110, 95, 110, 150, 160, 95, 110, 95, 110, 150, 160, 95, 110, 95, 110, 150, 160, 95};
        paceTable41 = new int[]{95, 110, 95, 110, 80, 60, 95, 110, 95, 110, 80, 60, 95, 110, 95, 110, 80, 60, 95};
        paceTable42 = new int[]{100, 120, 100, 120, 100, 120, 100, 120, 100, 120, 100, 120, 100, 120, 100, 120, 100, 120, 100};
        paceTable43 = new int[]{100, 120, 100, 120, 160, 160, 100, 120, 100, 120, 160, 160, 100, 120, 100, 120, 160, 160, 100};
        paceTable44 = new int[]{100, 120, 100, 120, 85, 60, 100, 120, 100, 120, 85, 60, 100, 120, 100, 120, 85, 60, 100};
        paceGroup0 = new int[][]{paceTable0, paceTable1, paceTable2, paceTable3, paceTable4, paceTable5, paceTable6, paceTable7, paceTable8};
        paceGroup1 = new int[][]{paceTable9, paceTable10, paceTable11, paceTable12, paceTable13, paceTable14, paceTable15, paceTable16, paceTable17};
        paceGroup2 = new int[][]{paceTable18, paceTable19, paceTable20, paceTable21, paceTable22, paceTable23, paceTable24, paceTable25, paceTable26};
        paceGroup3 = new int[][]{paceTable27, paceTable28, paceTable29, paceTable30, paceTable31, paceTable32, paceTable33, paceTable34, paceTable35};
        paceGroup4 = new int[][]{paceTable36, paceTable37, paceTable38, paceTable39, paceTable40, paceTable41, paceTable42, paceTable43, paceTable44};
    }

    /**
     * The tens digit picks the group and the units digit picks the row, with units 9 clamped to
     * row 8. For example, 23 gives group 2, so paceGroup1[3] (paceTable12); 19 gives
     * paceGroup0[8]; 7 and any value of 50 or more fall through to paceGroup4, so 7 gives
     * paceTable43. The index math assumes i is not negative.
     */
    public static int[] getPaceTable(int i) {
        int tableIndex = i % 10;
        if (tableIndex > 8) {
            tableIndex = 8;
        }
        int groupIndex = i / 10;
        return groupIndex == 1 ? paceGroup0[tableIndex] : groupIndex == 2 ? paceGroup1[tableIndex] : groupIndex == 3 ? paceGroup2[tableIndex] : groupIndex == 4 ? paceGroup3[tableIndex] : paceGroup4[tableIndex];
    }

    /**
     * Omits every part that is zero: 3725 gives "1H2'5''", 3600 gives "1H", and 0 gives an empty
     * string.
     */
    public static String formatDurationShort(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        String sb = hours > 0 ? hours + "H" : "";
        if (minutes > 0) {
            sb = sb + minutes + "'";
        }
        return secs > 0 ? sb + secs + "''" : sb;
    }

    // Age in whole years for a "yyyy-MM-dd" birthday; 0 on parse failure
    public static int ageFromBirthday(String birthday) {
        int fallback = 0;
        try {
            Calendar today = Calendar.getInstance();
            Calendar birthDate = Calendar.getInstance();
            birthDate.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthday));
            int age = today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);
            LogUtil.log(birthday + "--age ---   yearNum--" + age + "--" + birthDate.get(Calendar.YEAR));
            if (today.get(Calendar.MONTH) <= birthDate.get(Calendar.MONTH)) {
                if (today.get(Calendar.MONTH) == birthDate.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) >= birthDate.get(Calendar.DAY_OF_MONTH)) {
                    return age;
                }
                int completedYears = age - 1;
                return completedYears <= 100 ? completedYears : fallback;
            }
            return age;
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Under an hour this gives padded minutes and seconds, e.g. 125 -> "02'05''". From an hour up,
     * the hours are left unpadded: 3725 -> "1H02'05''". Zero or negative input gives "0H".
     */
    public static String durationToChinese(int seconds) {
        if (seconds <= 0) {
            return "0H";
        }
        int totalMinutes = seconds / 60;
        String result;
        if (totalMinutes < 60) {
            result = pad2(totalMinutes, false) + "'" + pad2(seconds % 60, false) + "''";
        } else {
            int hours = totalMinutes / 60;
            int minutes = totalMinutes % 60;
            result = pad2(hours, true) + "H" + pad2(minutes, false) + "'" + pad2(seconds - hours * 3600 - minutes * 60, false) + "''";
        }
        return result;
    }

    /**
     * Divides by 1000 and keeps two decimals with rounding mode 4 (BigDecimal.ROUND_HALF_UP), e.g.
     * 1567 -> 1.57. Because the BigDecimal is built from a double, halfway cases are rounded by
     * their exact binary value.
     */
    public static double round(double f) {
        return new BigDecimal(f / 1000.0d).setScale(2, 4).doubleValue();
    }

    // meters / seconds converted to km/h, one decimal
    public static float computeSpeedKmh(int meters, int elapsedSeconds) {
        if (elapsedSeconds == 0) {
            return 0.0f;
        }
        // Tenths are rounded first with Math.round, then fixed to one decimal as a float. For
        // example, 1000 m over 350 s is 10.2857 km/h, which becomes 102.857, then 103, then 10.3.
        return new BigDecimal(Math.round((float) meters / elapsedSeconds * 3.6 * 10.0) / 10.0f).setScale(1, 4).floatValue();
    }

    public static String metersToKm(Double value) {
        // Rounds kilometres to two decimals through a float, so 1234 m gives "1.23" and 1000 m
        // gives "1.0". Both null and 0 give "0".
        return value == null || value == 0.0d ? "0" : "" + Math.round((value / 1000.0d) * 100.0d) / 100.0f;
    }

    public static String joinUrl(String base, String url) {
        if (url.startsWith("http://")) {
            return url;
        }
        return base + "/" + url;
    }

    public static String formatClock(int s) {
        int min = s / 60;
        int hour = min / 60;
        // Hours are not wrapped at 24 and can grow past two digits: 3725 gives "01:02:05", and
        // 360000 gives "100:00:00".
        return String.format("%1$02d:%2$02d:%3$02d", hour, min % 60, s % 60);
    }

    public static String formatHms(int dur) {
        if (dur <= 0) {
            return "00:00:00";
        }
        int min = dur / 60;
        int hour = min / 60;
        return pad2(hour, false) + ":" + pad2(min % 60, false) + ":" + pad2(dur % 60, false);
    }

    public static String weekdayName(Calendar calendar) {
        String[] weekDays = {"\u65E5", "\u4E00", "\u4E8C", "\u4E09", "\u56DB", "\u4E94", "\u516D"};
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one maps Sunday to the
        // first label.
        return weekDays[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static String getOpenId(HashMap<String, Object> hashMap) {
        // The key must be present in a non-null map, because toString is called on the looked-up
        // value directly.
        return hashMap == null ? "" : hashMap.get("openid").toString();
    }

    public static String getIdStr(HashMap<String, Object> hashMap) {
        return hashMap == null ? "" : hashMap.get("idstr").toString();
    }

    public static String getQqAvatar(HashMap<String, Object> hashMap) {
        if (hashMap == null) {
            return "";
        }
        return hashMap.get("figureurl_qq_1").toString().split("/")[5];
    }

    public static String pad2(int i) {
        // Only 0 to 9 get a leading zero: 7 -> "07", while 12 -> "12" and -3 -> "-3" are
        // unchanged.
        return (i < 0 || i >= 10) ? i + "" : "0" + Integer.toString(i);
    }

    public static String pad2(int i, boolean noLeadingZero) {
        // With noLeadingZero true, single digits are also left bare, which is how
        // durationToChinese prints hours.
        if (i >= 0 && i < 10) {
            return noLeadingZero ? Integer.toString(i) : "0" + Integer.toString(i);
        }
        return "" + i;
    }

    public static String fixedDigits(long n, int digits) {
        String str = String.valueOf(n);
        int len = str.length();
        StringBuilder sb;
        // Shorter numbers are left-padded with zeros: (42, 4) -> "0042". Longer numbers keep only
        // their last digits: (123456, 4) -> "3456".
        if (len < digits) {
            sb = new StringBuilder();
            for (int i = 0; i < digits - len; i++) {
                sb.append("0");
            }
            return sb.append(str).toString();
        } else {
            return str.substring(len - digits);
        }
    }

    public static String formatCountByType(int type, int value) {
        // Types 0 and 11 append one unit suffix. Types 1 and 10 treat the value as hundredths of a
        // second and drop the remainder before DateUtils formats whole seconds. Any other type
        // appends a second suffix.
        if (type == 0 || type == 11) {
            return value + "\u4E2A";
        }
        if (type == 1 || type == 10) {
            return DateUtils.formatSeconds(value / 100);
        }
        return value + "\u6B21";
    }

    public static String formatCountWithUnit(int type, int value) {
        return formatCountByType(type, value);
    }

    public static String formatTimestamp(long millis) {
        // SimpleDateFormat uses the device's default time zone and locale, so the same millis can
        // print differently on another device.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    public static String md5Of(String first, String second) {
        // The two parts are joined with no separator, so ("ab", "c") and ("a", "bc") hash the same
        // input.
        return DigestUtils.md5Upper(first + second);
    }

    public static String extractLastHttpUrl(String str) {
        if (str != null && str.indexOf("http://", 4) > -1) {
            return str.substring(str.lastIndexOf("http://"));
        }
        return str;
    }

    public static String[] rangeLabels(double start, double end, double step, String name) {
        float current = (float) start;
        float endValue = (float) end;
        float stepValue = (float) step;
        List<String> dataList = new ArrayList<>();
        // A step of one or more prints labels as whole numbers through integerFormat; smaller
        // steps print the float's own text, e.g. "0.5".
        dataList.add((step >= 1.0 ? formatDigits(current, 0) : Float.valueOf(current)) + name);
        // Each step is rounded to one decimal to stop float drift. The loop runs while the value
        // is below end, so the last label can pass end: 0 to 1 by 0.3 gives 0.0, 0.3, 0.6, 0.9,
        // 1.2.
        while (current < endValue) {
            current = Math.round((current + stepValue) * 10.0f) / 10.0f;
            dataList.add((step >= 1.0 ? formatDigits(current, 0) : Float.valueOf(current)) + name);
        }
        return dataList.toArray(new String[dataList.size()]);
    }

    public static String[] buildRange(double start, double end, double step, String name) {
        return rangeLabels(start, end, step, name);
    }

    public static String formatDigits(Number number, int digit) {
        // Only 2 and 0 are special: 2 gives "0.00", 0 gives "0", and any other digit count gives
        // "0.0".
        if (digit == 2) {
            return twoDigitFormat.format(number);
        } else if (digit == 0) {
            return FormatUtils.integerFormat.format(number);
        }
        return oneDigitFormat.format(number);
    }

    public static Date parseDate(String date, String pattern) {
        // A null or empty pattern falls back to "yyyy-MM-dd". A parse failure prints the stack
        // trace and returns null, so callers must check for null.
        String actualPattern = pattern == null || "".equals(pattern) ? "yyyy-MM-dd" : pattern;
        SimpleDateFormat sdf = new SimpleDateFormat(actualPattern);
        Date result = null;
        try {
            result = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String formatDate(Date date, String pattern) {
        if (pattern == null || "".equals(pattern)) {
            pattern = "yyyy-MM-dd";
        }
        if (date == null) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    // value is in hundredths of a second
    public static String formatCentiseconds(long value) {
        // Fractions under 10 get a zero after the point, so 5 hundredths prints ".05" rather than
        // ".5".
        long ms = value % 100L;
        String strMs = ms < 10L ? ".0" + ms : "." + ms;
        long seconds = value / 100L;
        // The zero string is returned whenever the whole seconds are zero, so 50 hundredths still
        // gives "00:00:00.00". As an example of a normal value, 372550 gives "01:02:05.50".
        if (seconds <= 0L) {
            return "00:00:00.00";
        }
        int totalMinutes = (int) (seconds / 60L);
        int hour = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        int secs = (int) (seconds - hour * 3600 - minutes * 60);
        return pad2(hour, false) + ":" + pad2(minutes, false) + ":" + pad2(secs, false) + strMs;
    }

    // value is in hundredths of a second
    public static String formatCentisecondsShort(long value) {
        // Any fraction is dropped, so 372599 gives "01:02:05".
        long seconds = value / 100L;
        if (seconds <= 0L) {
            return "00:00:00";
        }
        int totalMinutes = (int) (seconds / 60L);
        int hour = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        return pad2(hour, false) + ":" + pad2(minutes, false) + ":" + pad2((int) (seconds - hour * 3600 - minutes * 60), false);
    }

    public static String formatSecondsClock(long seconds) {
        if (seconds <= 0L) {
            return "00:00:00";
        }
        int minutes = (int) (seconds / 60L);
        String result;
        // Under an hour the hour field is a literal "00", e.g. 125 -> "00:02:05". From an hour up,
        // the remaining seconds are found by subtracting the hours and minutes back out.
        if (minutes < 60) {
            int secs = (int) (seconds % 60L);
            result = "00:" + pad2(minutes) + ":" + pad2(secs);
        } else {
            int hour = minutes / 60;
            int min = minutes % 60;
            result = pad2(hour) + ":" + pad2(min) + ":" + pad2((int) (seconds - hour * 3600 - min * 60));
        }
        return result;
    }

    public static String formatMinutesSeconds(int seconds) {
        if (seconds <= 0) {
            return "00:00";
        }
        // Minutes are not folded into hours, so 3725 gives "62:05".
        return pad2(seconds / 60, false) + ":" + pad2(seconds % 60, false);
    }

    public static String formatOneDecimal(Double value) {
        if (value == null) {
            return "0";
        }
        // A new DecimalFormat is made on each call instead of using the shared oneDigitFormat; the
        // output pattern is the same.
        return new DecimalFormat("0.0").format(value);
    }

    public static String formatOneDecimal(float value) {
        return new DecimalFormat("0.0").format(value);
    }

    public static String integerPart(Double value) {
        if (value == null) {
            return "0";
        }
        String text = String.valueOf(value);
        // Cuts Double's text at the dot, which truncates toward zero: 12.7 -> "12", -3.5 -> "-3".
        return text.substring(0, text.indexOf("."));
    }

    public static List<NameValuePair> toNameValuePairs(Object obj) {
        List<NameValuePair> required = new ArrayList<>();
        // getDeclaredFields returns only this class's own fields, in no guaranteed order, and
        // includes static ones; fields inherited from a superclass are not read.
        Field[] fields = obj.getClass().getDeclaredFields();
        try {
            for (Field f : fields) {
                f.setAccessible(true);
                // Null fields are skipped; every other field becomes its String.valueOf text. If
                // any reflective read throws, the loop stops and the pairs collected so far are
                // returned.
                if (f.get(obj) != null) {
                    required.add(new BasicNameValuePair(f.getName(), String.valueOf(f.get(obj))));
                }
            }
        } catch (Exception ignored) {
        }
        return required;
    }

    public static List<NameValuePair> toNameValuePairsExcluding(Object obj, String... excluded) {
        List<NameValuePair> required = new ArrayList<>();
        Field[] fields = obj.getClass().getDeclaredFields();
        try {
            for (Field f : fields) {
                f.setAccessible(true);
                // A field is also skipped when StringUtils.contains reports that its name is among
                // excluded.
                if (f.get(obj) != null && !StringUtils.contains(excluded, f.getName())) {
                    required.add(new BasicNameValuePair(f.getName(), String.valueOf(f.get(obj))));
                }
            }
        } catch (Exception ignored) {
        }
        return required;
    }

    public static Map<String, String> toParamMap(List<NameValuePair> params) {
        Map<String, String> res = new HashMap<>();
        // A null list gives null rather than an empty map. If a name repeats, the last value wins.
        if (params == null) {
            return null;
        }
        for (NameValuePair p : params) {
            res.put(p.getName(), p.getValue());
        }
        return res;
    }

    public static Map<String, String> toMap(List<NameValuePair> params) {
        return toParamMap(params);
    }

    public static String padNumber(int number, int len) {
        // Numbers above 9999 are reset to 0 before padding, so (12345, 5) gives "00000". Smaller
        // numbers are left-padded: (7, 3) -> "007".
        if (number > 9999) {
            number = 0;
        }
        String strNum = String.valueOf(number);
        int numLen = strNum.length();
        if (numLen < len) {
            StringBuilder strBuilder = new StringBuilder();
            for (int i = 0; i < len - numLen; i++) {
                strBuilder.append("0");
            }
            return strBuilder.append(strNum).toString();
        }
        return String.valueOf(number);
    }

    public static float emptyToDefault(String str, float defaultFloat) {
        // Blank input gives the default without a parse attempt. Float.parseFloat trims
        // surrounding whitespace itself, so " 1.5" parses to 1.5.
        if (isBlank(str)) {
            return defaultFloat;
        }
        try {
            return Float.parseFloat(str);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultFloat;
        }
    }

    public static boolean isEmail(String src) {
        // A quick check for '@' avoids running the regex on strings that cannot match. The pattern
        // allows only letters and digits in runs, each run optionally led by one '-' or '_', on
        // both sides of '@'. It then requires a final dot and a 2-3 letter ending, with one more
        // optional dot and two letters.
        if (!src.contains("@")) {
            return false;
        }
        Matcher m = Pattern.compile("^([-_]?[a-zA-Z0-9]++)*+@([-_]?[a-zA-Z0-9]++)++[\\.][A-Za-z]{2,3}([\\.][A-Za-z]{2})?$").matcher(src);
        return m.matches();
    }

    public static boolean isPhoneNumber(String number) {
        // Matches exactly 11 digits whose first digit is 1.
        return Pattern.matches("^1\\d{10}$", number);
    }

    public static boolean isPhoneNumberStrict(String s) {
        // Accepts any 11-character string made only of digits, whatever its first digit.
        if (s.length() != 11) return false;
        if (s.contains("@")) return false;
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(s).matches();
    }

    public static String randomDigits(int length) {
        StringBuilder randomStr = new StringBuilder();
        char[] dgts = "0123456789".toCharArray();
        for (int i = 0; i < length; i++) {
            // Each character is drawn on its own from the ten digits; a length of zero or less
            // gives an empty string.
            randomStr.append(dgts[(int) (Math.random() * dgts.length)]);
        }
        return randomStr.toString();
    }

    public static <T> T fromJson2(String json, Class<T> classOfT) {
        try {
            // Any parse or mapping error is printed and turned into null, so null can mean either
            // bad input or a JSON null.
            return new Gson().fromJson(json, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T fromJsonWithDate(String json, Class<T> classOfT) {
        // Dates are read as "yyyy-MM-dd HH:mm:ss", the same pattern toJson writes, so dates
        // survive a round trip between the two.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

        try {
            return gson.fromJson(json, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static JsonObject parseJsonObject(String json) {
        try {
            JsonParser parser = new JsonParser();
            // Malformed JSON, or valid JSON whose root is not an object, both give null.
            JsonObject object = parser.parse(json).getAsJsonObject();
            return object;
        } catch (Exception e) {
            return null;
        }
    }

    public static JsonArray parseJsonArray(String json) {
        try {
            JsonParser parser = new JsonParser();
            // Gives null unless the root is a JSON array.
            JsonArray object = parser.parse(json).getAsJsonArray();
            return object;
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> List<T> asList(String json, Class<T> classType) {
        try {
            // Passing a List<classType> type, rather than the raw List class, makes Gson build
            // classType elements instead of generic maps.
            return (List) new Gson().fromJson(json, new ListTypeToken(classType));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> String toJson(T object) {
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        try {
            return gson.toJson(object);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isNullOrZero(Number input) {
        // Uses intValue, so fractions are truncated first: 0.5 counts as zero.
        return input == null || input.intValue() == 0;
    }

    public static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }
        // Spaces are removed first, and trim then strips the remaining control whitespace, so a
        // string of spaces, tabs or newlines is blank.
        str = str.replace(" ", "");
        return "".equals(str) || str.trim().length() == 0;
    }

    public static String blankToDefault(String str, String defaultValue) {
        if (isBlank(str)) {
            return defaultValue;
        }
        return str;
    }

    public static String[] yearPlusTenRange() {
        Calendar a = Calendar.getInstance();
        // Runs from 80 years before the current year to 20 years after it, giving 101 labels.
        int minYear = a.get(Calendar.YEAR) - 80;
        int maxYear = a.get(Calendar.YEAR) + 10 + 10;

        int len = maxYear - minYear + 1;
        String[] yearsRang = new String[len];
        for (int i = 0; i < len; i++) {
            yearsRang[i] = "" + (minYear + i);
        }
        return yearsRang;
    }

    public static String[] yearTwentyPlusRange() {
        Calendar a = Calendar.getInstance();
        int minYear = a.get(Calendar.YEAR);
        // Runs from the current year to 20 years after it, giving 21 labels.
        int maxYear = a.get(Calendar.YEAR) + 10 + 10;

        int len = maxYear - minYear + 1;
        String[] yearsRang = new String[len];
        for (int i = 0; i < len; i++) {
            yearsRang[i] = "" + (minYear + i);
        }
        return yearsRang;
    }

    public static int emptyToDefault(String s, int defaultInt) {
        if (isBlank(s)) {
            return defaultInt;
        }
        try {
            // Unlike the float version, Integer.parseInt does not trim, so " 5" fails and gives
            // the default.
            return Integer.parseInt(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultInt;
    }

    public static int parseHex(String str) {
        int num = 0;
        try {
            // Accepts an optional sign and hex digits of either case, e.g. "ff" -> 255. A failure
            // gives 0, which callers cannot tell apart from a real "0".
            Integer i = Integer.parseInt(str, 16); // 将16进制的字符串转换成整型
            return i.intValue();
        } catch (Exception ignored) {
        }
        return num;
    }

    public static String toHex2(int value) {
        StringBuilder builder = new StringBuilder();
        String hex = Integer.toHexString(value);
        // Pads only a single digit, in lowercase: 10 -> "0a". A negative value prints all 8
        // two's-complement digits.
        if (hex.length() == 1) {
            builder.append('0');
        }
        return builder.append(hex).toString();
    }

    public static String toHexPadded(int value, int width) {
        StringBuilder builder = new StringBuilder();
        String hex = Integer.toHexString(value);
        if (hex.length() != width) {
            // Takes the missing zeros from a zero string of the full width: for 255 with width 4,
            // "0000".substring(2, 4) gives "00", so the result is "00ff". The width must be at
            // least the hex length.
            builder.append(String.format("%0" + width + "d", 0).substring(hex.length(), width));
        }
        return builder.append(hex).toString();
    }

    public static long parseLongOrZero(String str) {
        // Input that StringUtils.isEmpty treats as empty gives 0 without a parse attempt.
        // Unparseable text, or text outside long range, prints the error and also gives 0.
        if (StringUtils.isEmpty(str)) return 0;
        try {
            return Long.valueOf(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int parseIntOrZero(String str) {
        return parseInt(str, 0);
    }

    public static int parseInt(String str, int defaultValue) {
        // The three defaulting parsers share one shape: input that StringUtils.isEmpty accepts, or
        // a parse failure, gives defaultValue. Only the float and double parsers tolerate
        // surrounding whitespace.
        if (StringUtils.isEmpty(str)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static float parseFloatOrZero(String str) {
        return parseFloat(str, 0.0f);
    }

    public static float parseFloat(String str, float defaultValue) {
        if (StringUtils.isEmpty(str)) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(str);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static double parseDoubleOrZero(String str) {
        return parseDouble(str, 0.0);
    }

    public static double parseDouble(String str, double defaultValue) {
        if (StringUtils.isEmpty(str)) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(str);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static int sum(int[] values) {
        int total = 0;
        // A null or empty array gives 0. The total is plain int addition and wraps on overflow.
        if (values != null && values.length > 0) {
            for (int value : values) {
                total += value;
            }
        }
        return total;
    }

    public static String[] hourLabels() {
        String[] cache = hourLabelsCache;
        // Built on first call as "00" to "23", each followed by one suffix; the same array is
        // returned on every later call.
        if (cache == null || cache.length != 24) {
            hourLabelsCache = new String[24];
            for (int i = 0; i < 24; i++) {
                String hour = i < 10 ? "0" + i : "" + i;
                hourLabelsCache[i] = hour + "\u65F6";
            }
        }
        return hourLabelsCache;
    }

    // Built once; later calls return the cached labels regardless of suffix
    public static String[] minuteLabels(String suffix) {
        String[] cache = minuteLabelsCache;
        // Rebuilt only when the cache is missing or shorter than 60 entries.
        if (cache == null || cache.length < 60) {
            minuteLabelsCache = new String[60];
            for (int i = 0; i <= 59; i++) {
                String number = i < 10 ? "0" + i : "" + i;
                minuteLabelsCache[i] = number + suffix;
            }
        }
        return minuteLabelsCache;
    }

    // Built once; later calls return the cached labels regardless of suffix
    public static String[] secondLabels(String suffix) {
        String[] cache = secondLabelsCache;
        if (cache == null || cache.length < 60) {
            secondLabelsCache = new String[60];
            for (int i = 0; i <= 59; i++) {
                String number = i < 10 ? "0" + i : "" + i;
                secondLabelsCache[i] = number + suffix;
            }
        }
        return secondLabelsCache;
    }

    // 获取所有月份（01-12）
    public static String[] monthLabels() {
        String[] months = new String[12];
        for (int j = 0; j < 12; j++) {
            String month = (j + 1) + "";
            if ((j + 1) < 10) {
                month = "0" + month;
            }
            months[j] = month;
        }
        return months;
    }

    // 获取指定年份指定月份的天数
    public static int daysInMonth(int year, int month) {
        Calendar a = Calendar.getInstance();
        // Setting the day to 1 first keeps a lenient Calendar from rolling over: if today were the
        // 31st, switching to a 30-day month would otherwise land in the next month. Month is
        // 1-based here and converted to Calendar's 0-based value, so February of a leap year gives
        // 29.
        a.set(Calendar.DAY_OF_MONTH, 1);
        a.set(Calendar.YEAR, year);
        a.set(Calendar.MONTH, month - 1);
        return a.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static String[] dayLabels(int year, int month) {
        int days = daysInMonth(year, month);

        // 从1号到n号。统计那n天的名称
        String[] res = new String[days];
        // Labels run from "01" to the month's last day; days from 10 up are not padded.
        for (int i = 0; i < days; i++) {
            res[i] = (i + 1) + "";
            if ((i + 1) < 10) {
                res[i] = "0" + res[i];
            }
        }
        return res;
    }

    public static String[] dayLabelsWithSuffix(int year, int month) {
        int days = daysInMonth(year, month);
        String[] res = new String[days];
        for (int i = 0; i < days; i++) {
            String day = (i + 1) + "";
            if ((i + 1) < 10) {
                day = "0" + day;
            }
            res[i] = day + "\u65E5";
        }
        return res;
    }

    public static String[] numberLabels(String current, int max, int min) {
        // The first parameter is appended after each number from min to max inclusive; a reversed
        // range gives an empty array.
        if (max < min)
            return new String[0];
        String[] d = new String[max - min + 1];
        for (int i = 0; i < d.length; i++) {
            d[i] = String.valueOf(i + min) + current;
        }
        return d;
    }

    public static String[] numberedLabels(String current, int max, int min) {
        return numberLabels(current, max, min);
    }

    public static int index(String current, String[] numbers) {
        // Returns 0 both for a missing value and for a match at position 0, so callers cannot tell
        // them apart.
        if (current == null || "".equals(current))
            return 0;
        for (int i = 0; i < numbers.length; i++) {
            if (numbers[i].equals(current)) {
                return i;
            }
        }
        return 0;
    }

    public static int indexOf(String[] values, String current) {
        if (values == null) {
            return 0;
        }
        if (current == null || "".equals(current))
            return 0;
        for (int i = 0; i < values.length; i++) {
            // Calling equals on current lets null entries in values be skipped without an
            // exception.
            if (current.equals(values[i])) {
                return i;
            }
        }
        return 0;
    }

    public static List<MusicBean> mergeLocalRemoteMusic(List<MusicBean> localMusicList, List<MusicBean> remoteMusicList) {
        List<MusicBean> result = new ArrayList<>();
        Map<String, MusicBean> lmr = new HashMap<>(localMusicList.size());
        for (MusicBean local : localMusicList) {
            // Local entries are keyed by resUrl, so if two local entries share a URL, the later
            // one is used.
            lmr.put(local.resUrl, local);
        }
        for (MusicBean remote : remoteMusicList) {
            MusicBean findedLocal = null;
            // A remote entry that has a local match gets the local download status, path and
            // selection copied onto it in place, and is then left out of the result. Only remote
            // entries with no local match are returned.
            if ((findedLocal = lmr.get(remote.resUrl)) != null) {
                remote.downloadStatus = findedLocal.downloadStatus;
                remote.localPath = findedLocal.localPath;
                remote.curSelect = findedLocal.curSelect;
            } else {
                result.add(remote);
            }
        }
        return result;
    }

    public static void playNotificationSound(Context context) {
        try {
            // Any exception, including one from a missing ringtone, is swallowed so playing the
            // sound cannot break the caller.
            RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).play();
        } catch (Exception ignored) {
        }
    }

    public static String toFullResUrl(String path) {
        // Unlike joinUrl, this accepts both schemes and adds no slash, so a relative path must
        // already carry any separator that appBaseUrl lacks.
        if (path.startsWith("http:") || path.startsWith("https:")) {
            return path;
        }
        return AppConstants.ApiUrls.appBaseUrl + path;
    }

    public static String mealName(int meal) {
        // Codes 1, 2 and 3 map to their own labels, and every other code, including 0, maps to the
        // fourth label.
        switch (meal) {
            case 1:
                return "早餐";
            case 2:
                return "中餐";
            case 3:
                return "晚餐";
            default:
                return "加餐";
        }
    }

    // List<elementType> type handed to Gson for generic list parsing
    public static class ListTypeToken implements ParameterizedType {
        /**
         * Set once by the constructor and reported as the list's only type argument.
         */
        public Class elementType;

        public ListTypeToken(Class elementType) {
            this.elementType = elementType;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{elementType};
        }

        @Override
        public Type getRawType() {
            return List.class;
        }

        @Override
        public Type getOwnerType() {
            // List is a top-level type, so it has no owner type.
            return null;
        }
    }
}
