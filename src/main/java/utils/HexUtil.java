/*
 * Static helpers that turn hexadecimal text into bytes or an int, and check that the device has a
 * Bluetooth adapter and that it is switched on. The private constructor keeps the class from being
 * instantiated.
 */
package utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * 十六进制字符串与字节的转换，及蓝牙可用检查
 */
public class HexUtil {

    private HexUtil() {
    }

    /**
     * "0A1b" -> {0x0A, 0x1B}；空串得空数组，奇数长度时末尾补0
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        hex = hex.trim();
        if (hex.length() % 2 != 0) {
            // An odd length gets a trailing 0, so "ABC" is read as "ABC0" and gives {0xAB, 0xC0}.
            hex = hex + "0";
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Each pair is parsed in base 16 and narrowed to a byte, so "FF" gives 255, stored as
            // -1. A character that is not hex throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * "8368" -> 0x8368
     */
    public static int hexStringToInt(String hex) {
        // parseInt is signed, so values above 7FFFFFFF throw NumberFormatException.
        return Integer.parseInt(hex.trim(), 16);
    }

    /**
     * 本机有蓝牙且已打开
     */
    public static boolean isBluetoothReady(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // With no manager or no adapter, the result is false instead of an exception.
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
