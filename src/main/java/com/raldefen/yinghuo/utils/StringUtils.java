/*
 * Null-tolerant string helpers: emptiness tests, an integer-format check, array membership, and
 * joining lists or int arrays with a separator.
 */
package com.raldefen.yinghuo.utils;

import java.util.List;

/**
 * 字符串工具：判空、数字判断、数组查找与拼接。
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * null 或长度为 0 时为 true（" " 不算空）
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * 整数形式的字符串，如 "12"、"-3"
     */
    public static boolean isNumber(String str) {
        // The whole string must be an optional minus sign followed by digits, so "+5", "1.5" and
        // "" fail. The number of digits is not limited, so true does not mean the value fits in an
        // int.
        return str != null && str.matches("-?\\d+");
    }

    public static boolean contains(String[] values, String value) {
        if (values == null) {
            return false;
        }
        for (String v : values) {
            // Null-safe equality, so a null value is found when the array holds a null.
            if (v == null ? value == null : v.equals(value)) {
                return true;
            }
        }
        return false;
    }

    public static String join(List<String> values, String separator) {
        StringBuilder sb = new StringBuilder();
        // A null or empty list gives "". The separator goes only before the second and later
        // items, and a null item is appended as the text "null". For example, joining 1, 2, 3 with
        // "," gives "1,2,3".
        if (values != null) {
            for (int i = 0; i < values.size(); i++) {
                if (i > 0) {
                    sb.append(separator);
                }
                sb.append(values.get(i));
            }
        }
        return sb.toString();
    }

    public static String join(int[] values, String separator) {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (i > 0) {
                    sb.append(separator);
                }
                sb.append(values[i]);
            }
        }
        return sb.toString();
    }
}
