/*
 * Keeps scan filters, period, mode and one ScanCallback2, then turns them into a BleScanSettings
 * and starts a scan on the shared ScanManager. Each start stops any scan on the current callback
 * first. Results go straight to the callback set by setScanCallback.
 */
package com.zenrelio.bleTools;

import android.content.Context;

import com.zenrelio.bleTools.scanner.BleScanFilter;
import com.zenrelio.bleTools.scanner.BleScanSettings;
import com.zenrelio.bleTools.scanner.ScanCallback2;
import com.zenrelio.bleTools.scanner.ScanManager;

import java.util.List;

/**
 * 扫描Helper
 */
public class BleScanHelper {

    private static BleScanHelper instance;

    private ScanCallback2 scanCallback;

    private List<BleScanFilter> filters = null;

    /**
     * Passed unchanged to setScanPeriod unless setScanOptions overrides it.
     */
    private int scanPeriod = 0;

    private int scanMode = 2;

    private Context context;

    public BleScanHelper(Context c) {
        this.context = c;
    }

    public static BleScanHelper getInstance(Context context) {
        if (instance == null) instance = new BleScanHelper(context);

        return instance;
    }

    // 设置过滤条件
    public void setFilters(List<BleScanFilter> iFilters) {
        this.filters = iFilters;
    }

    /**
     * 设置扫描参数
     *
     * @param iScanPeriod 扫描时间
     * @param iScanMode   扫描模式
     */
    public void setScanOptions(int iScanPeriod, int iScanMode) {
        scanPeriod = iScanPeriod;
        scanMode = iScanMode;
    }

    /**
     * 开始扫描
     */
    public boolean startScan() {
        if (utils.HexUtil.isBluetoothReady(context)) {
            // Stopping first ends any scan already running on this callback before the new one
            // starts.
            stopScan();
            BleScanSettings settings = new BleScanSettings.Builder()
                    .setScanMode(scanMode) //扫描模式
                    .setLocationRequired(false) //不依赖定位服务
                    .setScanPeriod(scanPeriod) //设置最大扫描时间
                    .setBackgroundScan(false) //没使用后台扫描
                    .build();

            // filters may still be null if setFilters was never called.
            ScanManager.getInstance().startScan(filters, settings, scanCallback);
            return true;
        }
        return false;
    }

    /**
     * 停止扫描
     */
    public void stopScan() {
        // Stops whatever callback is set now; replacing the callback after startScan means the
        // earlier scan is not the one stopped.
        ScanManager.getInstance().stopScan(scanCallback);
    }

    public void setScanCallback(ScanCallback2 iScanCallback) {
        this.scanCallback = iScanCallback;
    }

}
