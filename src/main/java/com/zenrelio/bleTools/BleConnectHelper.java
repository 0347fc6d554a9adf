/*
 * Wraps the shared BleManager so callers can connect to, read from, subscribe to and write to one
 * remembered BLE device, and hear about all of it through a single BleConnectCallback. setDevice
 * or setDeviceInfo stores the device and normalizes its service, notify and write UUIDs, and the
 * no-argument methods then act on that device. Connect, read, notify and write requests each pass
 * BleManager an anonymous callback that forwards results to connectCallback. So setConnectCallback
 * has to be called first, or those methods return false without doing anything.
 */
package com.zenrelio.bleTools;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.text.TextUtils;

import com.zenrelio.bleTools.bluetooth.BleManager;
import com.zenrelio.bleTools.data.ConnectState;
import com.zenrelio.bleTools.data.ConnectStateType;
import com.zenrelio.bleTools.exception.BleException;

import callback.BleConnectCallback;
import callback.BleGattCallback;
import callback.NotifyCallback;
import callback.ReadCallback;
import callback.WriteCallback;

import device.BleDevice;

import utils.HexUtil;
import utils.UuidUtils;

public class BleConnectHelper {

    /**
     * Created lazily by getInstance; the public constructor can still build further instances.
     */
    private static BleConnectHelper instance;

    /**
     * Target of every no-argument variant; stays null until setDevice or setDeviceInfo runs.
     */
    private BleDevice currentDevice;// 当前设备

    /**
     * The only listener; connectInternal, readCharacteristic, enableNotify and writeCharacteristic
     * return false and send nothing while it is null.
     */
    private BleConnectCallback connectCallback;

    /**
     * Each construction calls BleManager init with the given context.
     */
    public BleConnectHelper(Context context) {
        BleManager.getInstance().init(context);
    }

    /**
     * Only the first caller's context is used; later contexts are ignored once the instance
     * exists.
     */
    public static BleConnectHelper getInstance(Context context) {
        if (instance == null) instance = new BleConnectHelper(context);

        return instance;
    }

    // 连接当前connectHelper的device
    public boolean connect() {
        return connect(currentDevice);
    }

    public boolean connect(BleDevice bleDevice) {
        // No callback is attached here, so connectCallback hears nothing from this connection,
        // even when one is set.
        return BleManager.getInstance().connect(bleDevice);//连接
    }

    // 连接-但不启动notify
    public boolean connectWithoutNotify() {
        // UUIDs are passed as null because with iNotify false they are never read.
        return connectInternal(currentDevice, null, null, false);
    }

    // 设置device并连接-但不启动notify
    public boolean setDeviceAndConnect(BleDevice bleDevice) {
        setDeviceInfo(bleDevice);
        // bleDevice is the same object setDeviceInfo just normalized, so its UUIDs are already
        // normalized here.
        return connectInternal(bleDevice, null, null, false);
    }

    // 连接并启动notify
    public boolean connectAndNotify() {
        // Throws NullPointerException if no device has been set, because its fields are read
        // directly.
        return connectInternal(currentDevice, currentDevice.serviceUuid, currentDevice.notifyUuid, true);
    }

    /**
     * Returns true as soon as the request is handed to BleManager, not once connected; the outcome
     * arrives through connectCallback.
     */
    public boolean connectInternal(BleDevice iDevice, String iServiceUuid, String iCharactUuid,
                                   final boolean iNotify) {
        boolean res = false;
        if (connectCallback != null) {
            // Final locals let the anonymous callback capture the arguments.
            final BleDevice device = iDevice;
            final String serviceUuid = iServiceUuid;
            final String charactUuid = iCharactUuid;
            BleManager.getInstance().connect(device, new BleGattCallback() {

                @Override
                public void onStartConnect() {
                    connectCallback.onConnectStateChanged(ConnectState.CONNECTSTATE_CONNECTING, null, null, 0);
                }

                @Override
                public void onConnectFail(BleDevice bleDevice, BleException exception) {
                    connectCallback.onFailure(ConnectStateType.CONNECTTYPE_CONNECT,
                            bleDevice, exception);
                }

                @Override
                public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                    // With notify requested, CONNECTED is never reported: the listener sees
                    // CONNECTING, then NOTIFY or a NOTIFY-type failure from enableNotify.
                    if (iNotify) enableNotify(bleDevice, serviceUuid, charactUuid); else connectCallback.onConnectStateChanged(
                            ConnectState.CONNECTSTATE_CONNECTED, bleDevice, gatt, status);// 不需要订阅则以connect为结果
                }

                @Override
                public void onDisConnected(boolean isActiveDisConnected, BleDevice device,
                                           BluetoothGatt gatt, int status) {
                    // isActiveDisConnected is dropped, so the listener cannot tell a requested
                    // disconnect from a lost link.
                    connectCallback.onConnectStateChanged(ConnectState.CONNECTSTATE_DISCONNECT, device, gatt,
                            status);
                }

            });
            res = true;
        }
        return res;
    }

    public void disconnect() {
        disconnect(currentDevice);
    }

    public void disconnect(BleDevice bleDevice) {
        BleManager.getInstance().disconnect(bleDevice);
    }

    public BluetoothGatt getGatt() {
        return getGatt(currentDevice);
    }

    public BluetoothGatt getGatt(BleDevice bleDevice) {
        return BleManager.getInstance().getBluetoothGatt(bleDevice);
    }

    public BleDevice getDevice() {
        return currentDevice;
    }

    public BleManager getManager() {
        return BleManager.getInstance();
    }

    public boolean isConnected() {
        return isConnected(currentDevice);
    }

    public boolean isConnected(BleDevice bleDevice) {
        return BleManager.getInstance().isConnected(bleDevice);
    }

    // -------------------------------read-----------------------------
    public boolean readCharacteristic() {
        // Reads the characteristic named by notifyUuid, since the device holds no separate read
        // UUID.
        return readCharacteristic(currentDevice, currentDevice.serviceUuid, currentDevice.notifyUuid);
    }

    public boolean readCharacteristic(BleDevice bleDevice, String serviceUuid,
                                      String charactUuid) {
        boolean res = false;
        if (connectCallback != null) {
            BleManager.getInstance().read(bleDevice, serviceUuid, charactUuid, new ReadCallback() {

                @Override
                public void onReadSuccess(byte[] res) {
                    connectCallback.onReadData(res);
                }

                @Override
                public void onReadFailure(BleException exception) {
                    // Read, notify and write failures carry a null device, unlike connect
                    // failures.
                    connectCallback.onFailure(ConnectStateType.CONNECTTYPE_READ, null,
                            exception);
                }

            });
            res = true;
        }
        return res;
    }

    // -------------------------------subscribe-------------------------------

    public boolean enableNotify() {
        return enableNotify(currentDevice, currentDevice.serviceUuid, currentDevice.notifyUuid);
    }

    public void setConnectCallback(BleConnectCallback iConnectCallback) {
        this.connectCallback = iConnectCallback;
    }

    public boolean enableNotify(BleDevice bleDevice, String serviceUuid,
                                String charactUuid) {
        boolean res = false;
        if (connectCallback != null) {
            BleManager.getInstance().startNotify(bleDevice, serviceUuid, charactUuid, new NotifyCallback() {
                @Override
                public void onNotifySuccess() {
                    // NOTIFY is reported with null device and gatt and status 0, like CONNECTING.
                    connectCallback.onConnectStateChanged(ConnectState.CONNECTSTATE_NOTIFY, null, null, 0);
                }

                @Override
                public void onCharacteristicChanged(byte[] buf) {
                    connectCallback.onNotifyData(buf);
                }

                @Override
                public void onNotifyFailure(BleException exception) {
                    connectCallback.onFailure(ConnectStateType.CONNECTTYPE_NOTIFY, null, exception);
                }
            });
            res = true;
        }
        return res;
    }

    public void setDevice(BluetoothDevice device,
                          String notifyServiceUuid, String notifyUuid, String writeUuid) {
        // Replaces currentDevice with a new object, normalizing each UUID first.
        currentDevice = new BleDevice(device, UuidUtils.normalize(notifyServiceUuid),
                UuidUtils.normalize(notifyUuid), UuidUtils.normalize(writeUuid));
    }

    public void setDeviceInfo(BleDevice iDevice) {
        // Keeps the caller's object and normalizes its UUID fields in place, so the caller sees
        // the change; a null argument throws.
        currentDevice = iDevice;
        currentDevice.serviceUuid = UuidUtils.normalize(currentDevice.serviceUuid);
        currentDevice.notifyUuid = UuidUtils.normalize(currentDevice.notifyUuid);
        currentDevice.writeUuid = UuidUtils.normalize(currentDevice.writeUuid);
    }

    // 取消订阅
    public void unsubscribe() {
        unsubscribe(currentDevice, currentDevice.serviceUuid, currentDevice.notifyUuid);
    }

    public void unsubscribe(BleDevice bleDevice, String serviceUuid,
                            String charactUuid) {
        // Needs no connectCallback; nothing is reported back.
        BleManager.getInstance().stopNotify(bleDevice, serviceUuid, charactUuid);
    }

    // -------------------------------write---------------------------
    public boolean writeCharacteristic(BleDevice bleDevice, String serviceUuid,
                                       String charactUuid, String data) {
        boolean res = false;
        if (connectCallback != null) {
            // data is hex text converted to bytes by HexUtil before sending.
            BleManager.getInstance().write(bleDevice, serviceUuid, charactUuid, HexUtil.hexStringToBytes(data),
                    new WriteCallback() {
                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            // current, total and the bytes just written are forwarded unchanged
                            // for progress tracking.
                            connectCallback.onWriteData(current, total, justWrite);

                        }

                        @Override
                        public void onWriteFailure(BleException exception) {
                            connectCallback.onFailure(ConnectStateType.CONNECTTYPE_WRITE, null,
                                    exception);
                        }
                    });
            res = true;
        }
        return res;
    }

    public boolean write(String data) {
        boolean res = false;
        // Null or empty data, or no device set, returns false before any write is attempted.
        if (!TextUtils.isEmpty(data) && currentDevice != null) {
            // Writes to writeUuid under the same serviceUuid used for notify.
            res = writeCharacteristic(currentDevice, currentDevice.serviceUuid, currentDevice.writeUuid, data);
        }
        return res;
    }
}
