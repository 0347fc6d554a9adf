package com.zenrelio.bleTools.scanner;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描结果回调：每收到一条广播调用一次，scanRecord 为原始广播数据（广播包后接扫描应答）
 */
public abstract class ScanCallback2 {

    public abstract void onScanResult(BluetoothDevice device, String name, int rssi, byte[] scanRecord);

    public void onScanFailed(int errorCode) {
    }
}
