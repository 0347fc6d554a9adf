package com.zenrelio.bleTools.scanner;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描过滤条件：设备地址（为空时不参与比较）
 */
public class BleScanFilter {
    private String address;

    public BleScanFilter setAddress(String address) {
        this.address = address;
        return this;
    }

    public boolean matches(BluetoothDevice device) {
        return address == null || (device != null && address.equalsIgnoreCase(device.getAddress()));
    }
}
