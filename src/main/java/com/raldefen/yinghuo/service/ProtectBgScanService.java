/*
 * Started service that holds a partial wake lock from its first start until it is destroyed,
 * keeping the CPU running with the screen off. It does not support binding.
 */
package com.raldefen.yinghuo.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

/**
 * 后台扫描保护：运行期间持有部分唤醒锁，息屏后扫描与计时照常进行
 */
public class ProtectBgScanService extends Service {

    private PowerManager.WakeLock wakeLock;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start creates and acquires the lock; later starts reuse it.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "yinghuo:bgscan");
            wakeLock.acquire();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Released only while still held, then cleared.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
        super.onDestroy();
    }
}
