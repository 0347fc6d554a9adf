/*
 * Abstract listener for the steps of one connection attempt: its start, failure, success with the
 * gatt handle, and disconnection; subclasses implement all four.
 */
package callback;

import android.bluetooth.BluetoothGatt;

import com.zenrelio.bleTools.exception.BleException;

import device.BleDevice;

/**
 * 连接过程回调（在主线程调用）
 */
public abstract class BleGattCallback {

    public abstract void onStartConnect();

    public abstract void onConnectFail(BleDevice bleDevice, BleException exception);

    // 连接成功且服务已发现
    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    // isActiveDisConnected：是否由本机主动断开
    public abstract void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);
}
