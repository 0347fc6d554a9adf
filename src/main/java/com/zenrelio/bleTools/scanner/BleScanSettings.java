package com.zenrelio.bleTools.scanner;

/**
 * 扫描参数
 */
public class BleScanSettings {
    private int scanMode;// 0 低功耗，1 平衡，2 低延迟（同 android.bluetooth.le.ScanSettings）
    private boolean locationRequired;// 是否要求定位服务已打开
    private int scanPeriod;// 最长扫描时间（毫秒），0 为不限
    private boolean backgroundScan;// 是否后台扫描

    private BleScanSettings() {
    }

    public int getScanMode() {
        return scanMode;
    }

    public int getScanPeriod() {
        return scanPeriod;
    }

    public static class Builder {
        private final BleScanSettings settings = new BleScanSettings();

        public Builder setScanMode(int scanMode) {
            settings.scanMode = scanMode;
            return this;
        }

        public Builder setLocationRequired(boolean locationRequired) {
            settings.locationRequired = locationRequired;
            return this;
        }

        public Builder setScanPeriod(int scanPeriod) {
            settings.scanPeriod = scanPeriod;
            return this;
        }

        public Builder setBackgroundScan(boolean backgroundScan) {
            settings.backgroundScan = backgroundScan;
            return this;
        }

        public BleScanSettings build() {
            return settings;
        }
    }
}
