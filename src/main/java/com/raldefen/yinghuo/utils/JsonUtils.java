/*
 * Small helpers that turn JSON, picker values, bytes and flag text into the forms the app uses.
 * fromJson and byteToHex pass their work to FormatUtils; the other helpers compute their results
 * themselves.
 */
package com.raldefen.yinghuo.utils;

/**
 * JSON 解析与蓝牙广播字节的小工具。数字解析、小数格式化与 JSON 序列化在 FormatUtils 中。
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * Gson 解析；json 为空或格式不符时返回 null
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        return FormatUtils.fromJson2(json, classOfT);
    }

    /**
     * 选择器的日期/时间值补足两位："5" → "05"，"12" → "12"
     */
    public static String formatDateField(String value) {
        if (value != null && value.length() == 1) {
            return "0" + value;
        }
        return value;
    }

    /**
     * 一个字节的两位小写十六进制，如 (byte) 0x0A → "0a"，(byte) 0xFF → "ff"
     */
    public static String byteToHex(byte b) {
        // Masking with 0xFF first turns a negative byte such as -1 into 255 instead of a
        // sign-extended -1.
        return FormatUtils.toHex2(b & 0xFF);
    }

    /**
     * 无符号值 0..255
     */
    public static int byteToInt(byte b) {
        return b & 0xFF;
    }

    /**
     * 二进制文本，左补 0 到 width 位：toBinaryString(5, 8) → "00000101"
     */
    public static String toBinaryString(int value, int width) {
        // Integer.toBinaryString treats negative values as unsigned 32-bit. Text already longer
        // than width is not cut, so toBinaryString(300, 8) gives "100101100".
        StringBuilder sb = new StringBuilder(Integer.toBinaryString(value));
        while (sb.length() < width) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /**
     * 标志位文本转 int：非 0 的数字或 "true" 为 1，其余为 0
     */
    public static int toBoolean(String value) {
        if (value == null) {
            return 0;
        }
        value = value.trim();
        if ("true".equalsIgnoreCase(value)) {
            return 1;
        }
        // Only plain digit strings count. "007" gives 1 and "000" gives 0, while "-1" or "1.0"
        // fail the pattern and give 0.
        if (value.matches("\\d+")) {
            for (int i = 0; i < value.length(); i++) {
                if (value.charAt(i) != '0') {
                    return 1;
                }
            }
        }
        return 0;
    }
}
