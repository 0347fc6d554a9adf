/*
 * Single listener for a connection helper's user, gathering connection state changes, failures and
 * the data read, notified or written into five methods.
 */
package callback;

import android.bluetooth.BluetoothGatt;

import com.zenrelio.bleTools.data.ConnectState;
import com.zenrelio.bleTools.data.ConnectStateType;
import com.zenrelio.bleTools.exception.BleException;

import device.BleDevice;

/**
 * BleConnectHelper 的使用方回调：连接状态、失败、读到/通知/写出的数据
 */
public interface BleConnectCallback {

    void onConnectStateChanged(ConnectState state, BleDevice device, BluetoothGatt gatt, int status);

    void onFailure(ConnectStateType type, BleDevice device, BleException exception);

    void onReadData(byte[] data);

    void onNotifyData(byte[] data);

    void onWriteData(int current, int total, byte[] justWrite);
}
