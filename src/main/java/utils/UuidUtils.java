/*
 * Builds full UUID strings from short forms using the Bluetooth base UUID tail. normalize trims,
 * expands through toUuidString and lower-cases, so the results can be compared with UUIDs the
 * system reports. toUuidString picks an expand method by the length of the input.
 */
package utils;

import java.util.Locale;

/**
 * UUID 字符串的补全与规范化（蓝牙基础UUID：0000xxxx-0000-1000-8000-00805f9b34fb）
 */
public class UuidUtils {

    private static final String BASE_UUID_TAIL = "-0000-1000-8000-00805f9b34fb";

    private UuidUtils() {
    }

    // 16位UUID "fff0" -> "0000fff0-0000-1000-8000-00805f9b34fb"
    public static String expand16BitUuid(String uuid) {
        // The input is not checked, so anything given is placed between "0000" and the tail.
        return "0000" + uuid + BASE_UUID_TAIL;
    }

    // 32位UUID "1234abcd" -> "1234abcd-0000-1000-8000-00805f9b34fb"
    public static String expand32BitUuid(String uuid) {
        return uuid + BASE_UUID_TAIL;
    }

    /**
     * 4位、8位按蓝牙基础UUID补全；32位十六进制加上连字符；其他原样返回
     */
    public static String toUuidString(String uuid) {
        if (uuid == null) {
            return null;
        }
        uuid = uuid.trim();
        switch (uuid.length()) {
            case 4:
                return expand16BitUuid(uuid);
            case 8:
                return expand32BitUuid(uuid);
            case 32:
                // 32 digits are split 8-4-4-4-12; "1234abcd00001000800000805f9b34fb" becomes
                // "1234abcd-0000-1000-8000-00805f9b34fb".
                return uuid.substring(0, 8) + "-" + uuid.substring(8, 12) + "-" + uuid.substring(12, 16) + "-"
                        + uuid.substring(16, 20) + "-" + uuid.substring(20);
            default:
                // Already-dashed 36-character UUIDs, and any other length, come back trimmed but
                // otherwise unchanged.
                return uuid;
        }
    }

    /**
     * 补全为完整UUID并转小写，便于与系统返回的UUID比较；空值原样返回
     */
    public static String normalize(String uuid) {
        // Null stays null, and blank input is returned untrimmed, because toUuidString is not
        // reached.
        if (uuid == null || uuid.trim().isEmpty()) {
            return uuid;
        }
        // Locale.US keeps lower-casing independent of the device language.
        return toUuidString(uuid).toLowerCase(Locale.US);
    }
}
