package com.zenrelio.bleTools.scanner;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描过滤条件：设备名前缀、设备地址（为空的条件不参与比较）
 */
public class BleScanFilter {
    private String namePrefix;
    private String address;

    public BleScanFilter setNamePrefix(String namePrefix) {
        this.namePrefix = namePrefix;
        return this;
    }

    public BleScanFilter setAddress(String address) {
        this.address = address;
        return this;
    }

    public boolean matches(BluetoothDevice device, String name) {
        if (namePrefix != null && (name == null || !name.startsWith(namePrefix))) {
            return false;
        }
        return address == null || (device != null && address.equalsIgnoreCase(device.getAddress()));
    }
}
