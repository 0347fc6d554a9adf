/*
 * Foreground service that runs a BLE scan through BleScanHelper and passes each parsed
 * advertisement to one listener. onStartCommand posts the notification, reads the scan type and
 * model code from the intent, then starts scanning. Each result is parsed, filtered when the type
 * is the rope type, and delivered on the main thread. A client binds, gets the service through
 * BTScanBinder, and sets a DataCallBack. A failure to start or a scan failure reaches that
 * listener as setAbNormal. onDestroy stops the scan and drops the listener and any queued posts.
 */
package com.raldefen.yinghuo.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.bean.common.BluetoothDeviceC;
import com.raldefen.yinghuo.helper.BlePermissionHelper;
import com.zenrelio.bleTools.BleScanHelper;
import com.zenrelio.bleTools.scanner.ScanCallback2;

/**
 * 跳绳广播扫描服务（前台服务）：Intent 参数 flag（7 跳绳）、devId（型号码，只收该型号的广播）；
 * 绑定后用 setDataCallBack 接收解析过的设备数据，回调在主线程
 */
public class BTScanService extends Service {

    /**
     * Value of the "flag" extra that turns on filtering by isWantedRope.
     */
    public static final int SCAN_TYPE_ROPE = 7;
    private static final String CHANNEL_ID = "bt_scan";
    private static final int NOTIFICATION_ID = 7001;

    public interface DataCallBack {
        void setData(BluetoothDeviceC device);

        // 扫描无法进行（蓝牙未开或扫描失败）
        void setAbNormal();
    }

    public class BTScanBinder extends Binder {
        public BTScanService getService() {
            return BTScanService.this;
        }
    }

    private final BTScanBinder binder = new BTScanBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each posted runnable reads this once into a local, so a concurrent reset to null cannot
     * break a call already under way.
     */
    private volatile DataCallBack dataCallBack;
    private BleScanHelper scanHelper;
    private int scanType;
    private String devId;

    private final ScanCallback2 scanCallback = new ScanCallback2() {
        @Override
        public void onScanResult(BluetoothDevice device, String name, int rssi, byte[] scanRecord) {
            final BluetoothDeviceC deviceC = new BluetoothDeviceC(device, rssi, scanRecord);
            // An absent name becomes the empty string.
            deviceC.deviceName = name == null ? "" : name;
            BlePermissionHelper.parseScanRecord(deviceC, scanRecord);
            // Filtering comes after parseScanRecord because isWantedRope relies on the devType it
            // fills in.
            if (scanType == SCAN_TYPE_ROPE && !isWantedRope(deviceC)) {
                return;
            }
            // Results may arrive off the main thread, and runOnMain keeps listener calls on it.
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    DataCallBack callBack = dataCallBack;
                    if (callBack != null) {
                        callBack.setData(deviceC);
                    }
                }
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            notifyAbnormal();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        scanHelper = BleScanHelper.getInstance(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs first on every start. A service started in the foreground must call this promptly.
        startForeground(NOTIFICATION_ID, buildNotification());
        if (intent != null) {
            // A missing flag keeps the previous scan type and a missing devId keeps the previous
            // code. A sticky restart with a null intent therefore reuses both.
            scanType = intent.getIntExtra("flag", scanType);
            if (intent.hasExtra("devId")) {
                devId = intent.getStringExtra("devId");
            }
        }
        scanHelper.setScanCallback(scanCallback);
        // A false return is reported as abnormal. If no listener is set yet, the report is
        // dropped.
        if (!scanHelper.startScan()) {
            notifyAbnormal();
        }
        // With START_STICKY the system may recreate the service after killing it and call this
        // with a null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // The scan stops first so no new results are posted, then the listener and any pending
        // posts are cleared.
        scanHelper.stopScan();
        dataCallBack = null;
        handler.removeCallbacksAndMessages(null);
        stopForeground(true);
        super.onDestroy();
    }

    public void setDataCallBack(DataCallBack dataCallBack) {
        this.dataCallBack = dataCallBack;
    }

    // 跳绳广播：已按 parseScanRecord 解析出设备类型，且型号码（字节5-6）与 devId 相符
    private boolean isWantedRope(BluetoothDeviceC device) {
        // Advertisements the parser could not type are rejected.
        if (device.devType == null) {
            return false;
        }
        // Without a four-character devId, any typed device passes. Otherwise bytes 5 and 6 of the
        // raw record are written as hex and compared ignoring case: bytes 0x1A and 0x03 give
        // "1A03".
        if (devId == null || devId.length() != 4) {
            return true;
        }
        byte[] record = device.scanRecordStr;
        return devId.equalsIgnoreCase(String.format("%02X%02X", record[5] & 0xFF, record[6] & 0xFF));
    }

    private void notifyAbnormal() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                DataCallBack callBack = dataCallBack;
                if (callBack != null) {
                    callBack.setAbNormal();
                }
            }
        });
    }

    private void runOnMain(Runnable runnable) {
        // Runs inline when already on the main thread, otherwise posts to the main-thread handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    private Notification buildNotification() {
        Notification.Builder builder;
        // API 26 and later need a channel. Low importance keeps the ongoing notification quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "跳绳连接", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("正在接收跳绳数据")
                .setOngoing(true)
                .build();
    }
}
