package device;

import android.bluetooth.BluetoothDevice;

/**
 * 要连接的设备及其服务、通知、写入特征的UUID
 */
public class BleDevice {
    public BluetoothDevice device;
    public String serviceUuid;
    public String notifyUuid;
    public String writeUuid;

    public BleDevice(BluetoothDevice device, String serviceUuid, String notifyUuid, String writeUuid) {
        this.device = device;
        this.serviceUuid = serviceUuid;
        this.notifyUuid = notifyUuid;
        this.writeUuid = writeUuid;
    }

    public String getMac() {
        return device == null ? null : device.getAddress();
    }
}
