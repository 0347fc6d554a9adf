/*
 * Sends rope commands as BLE advertisements through one process-wide instance wrapping
 * BleAdvertisingHelper. Each send stops the running advertisement before starting the next, and
 * passes MAX_ADVERTISE_MS as the limit for how long it stays on air. resetBluetooth stops
 * advertising and tries to switch the adapter back on.
 */
package com.raldefen.yinghuo.helper;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.zenrelio.bleTools.BleAdvertisingHelper;

/**
 * 跳绳指令的发送：以蓝牙广播发出，调用方到时调用 stopAdvertising（可在计时线程中调用）
 */
public class BLEDeviceHelper {

    private static final int MAX_ADVERTISE_MS = 60000;// 广播时长上限，调用方通常更早停止

    private static BLEDeviceHelper instance;
    private final Context context;
    private final BleAdvertisingHelper advertisingHelper;

    private BLEDeviceHelper(Context context) {
        // Keeps the application context, so the long-lived singleton holds no Activity.
        this.context = context.getApplicationContext();
        advertisingHelper = BleAdvertisingHelper.getInstance(this.context);
    }

    // 首次须在主线程调用（广播超时用主线程 Handler）
    public static synchronized BLEDeviceHelper getInstance(Context context) {
        // Only the first caller's context is used; later arguments are ignored.
        if (instance == null) {
            instance = new BLEDeviceHelper(context);
        }
        return instance;
    }

    /**
     * 发出指令：cmd 为 SkipRopeCmdHelper 生成的命令体（作为128位服务UUID），code 为本机识别码，level 为协议级别
     */
    public synchronized void startAdvertisingWithData(String cmd, String code, int level) {
        // Stopping first means the previous command is no longer advertised when the new one
        // starts.
        advertisingHelper.stopAdvertising();
        // ownerData supplies the owner mark and this phone's code; the empty strings leave the
        // other advertising slots unused.
        advertisingHelper.startAdvertising(cmd, "", "", "", "", SkipRopeCmdHelper.ownerData(code, level), "", MAX_ADVERTISE_MS);
    }

    public synchronized void stopAdvertising() {
        advertisingHelper.stopAdvertising();
    }

    /**
     * 蓝牙被关闭后：停止广播并重新打开蓝牙
     */
    @SuppressLint("MissingPermission")
    public void resetBluetooth() {
        stopAdvertising();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        try {
            // enable is attempted only when an adapter exists and is switched off.
            if (adapter != null && !adapter.isEnabled()) {
                adapter.enable();
            }
        } catch (SecurityException e) {// 无连接权限时由用户手动打开
            e.printStackTrace();
        }
    }
}
