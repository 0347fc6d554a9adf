package com.zenrelio.bleTools.scanner;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 扫描管理：为每个 ScanCallback2 开一路系统BLE扫描，按过滤条件把收到的广播交给它
 */
@SuppressLint("MissingPermission")
public class ScanManager {
    private static final String TAG = ScanManager.class.getSimpleName();
    private static ScanManager instance;

    private final Map<ScanCallback2, ScanEntry> scans = new LinkedHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private static class ScanEntry {
        List<BleScanFilter> filters;
        ScanCallback systemCallback;// 系统扫描回调
        BluetoothLeScanner scanner;
        Runnable timeout;// 到扫描时长后停止
    }

    private ScanManager() {
    }

    public static synchronized ScanManager getInstance() {
        if (instance == null) {
            instance = new ScanManager();
        }
        return instance;
    }

    /**
     * 开始扫描；同一回调重复开始时先停掉前一次
     */
    public void startScan(List<BleScanFilter> filters, BleScanSettings settings, final ScanCallback2 callback) {
        if (callback == null) {
            return;
        }
        stopScan(callback);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            Log.d(TAG, "蓝牙未开启，无法扫描");
            callback.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            return;
        }
        final ScanEntry entry = new ScanEntry();
        entry.filters = filters;
        entry.scanner = scanner;
        entry.systemCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                deliver(callback, entry, result);
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult result : results) {
                    deliver(callback, entry, result);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                stopScan(callback);
                callback.onScanFailed(errorCode);
            }
        };
        try {
            scanner.startScan(null, new ScanSettings.Builder().setScanMode(settings.getScanMode()).build(), entry.systemCallback);
        } catch (RuntimeException e) {// 无权限或蓝牙刚关闭
            Log.d(TAG, "扫描失败: " + e.getMessage());
            callback.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            return;
        }
        synchronized (scans) {
            scans.put(callback, entry);
        }
        if (settings.getScanPeriod() > 0) {
            entry.timeout = new Runnable() {
                @Override
                public void run() {
                    stopScan(callback);
                }
            };
            handler.postDelayed(entry.timeout, settings.getScanPeriod());
        }
    }

    public void stopScan(ScanCallback2 callback) {
        ScanEntry entry;
        synchronized (scans) {
            entry = scans.remove(callback);
        }
        if (entry == null) {
            return;
        }
        if (entry.timeout != null) {
            handler.removeCallbacks(entry.timeout);
        }
        try {
            entry.scanner.stopScan(entry.systemCallback);
        } catch (RuntimeException e) {// 蓝牙已关闭时系统会抛出异常，扫描已随之停止
            Log.d(TAG, "停止扫描: " + e.getMessage());
        }
    }

    /**
     * 空中收到一条广播：交给所有正在扫描且过滤条件相符的回调（系统扫描之外的广播来源，如设备替身，从这里送入）
     */
    public void dispatch(BluetoothDevice device, String name, int rssi, byte[] scanRecord) {
        List<Map.Entry<ScanCallback2, ScanEntry>> list;
        synchronized (scans) {
            list = new ArrayList<>(scans.entrySet());
        }
        for (Map.Entry<ScanCallback2, ScanEntry> item : list) {
            deliver(item.getKey(), item.getValue(), device, name, rssi, scanRecord);
        }
    }

    private void deliver(ScanCallback2 callback, ScanEntry entry, ScanResult result) {
        ScanRecord record = result.getScanRecord();
        deliver(callback, entry, result.getDevice(), record == null ? null : record.getDeviceName(), result.getRssi(),
                record == null ? null : record.getBytes());
    }

    private void deliver(ScanCallback2 callback, ScanEntry entry, BluetoothDevice device, String name, int rssi, byte[] scanRecord) {
        if (entry.filters != null && !entry.filters.isEmpty()) {
            boolean matched = false;
            for (BleScanFilter filter : entry.filters) {
                matched |= filter.matches(device);
            }
            if (!matched) {
                return;
            }
        }
        callback.onScanResult(device, name, rssi, scanRecord);
    }
}
