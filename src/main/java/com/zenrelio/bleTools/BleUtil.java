/*
 * Holds no members, and its private constructor blocks instantiation.
 */
package com.zenrelio.bleTools;

/**
 * 蓝牙工具类
 */
public final class BleUtil {

    private BleUtil() {
    }
}
