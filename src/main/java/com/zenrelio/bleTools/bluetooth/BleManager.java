/*
 * Keeps one Connection per device address, and that Connection is also the BluetoothGattCallback
 * for its link, so system callbacks update the same object that the public methods read. init must
 * run before connect, and connect only starts the link. A Connection counts as connected only
 * after its services are discovered, and read, write and the notify methods need that. Each
 * Connection holds at most one pending read callback and one write in progress. A write sends its
 * packets one after another, each started from the previous packet's completion. When a link ends,
 * its gatt is closed and its entry is removed from the map.
 */
package com.zenrelio.bleTools.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.zenrelio.bleTools.exception.BleException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import callback.BleGattCallback;
import callback.NotifyCallback;
import callback.ReadCallback;
import callback.WriteCallback;
import device.BleDevice;

/**
 * GATT 连接管理：按设备地址保存连接，读、写（按20字节分包）、订阅通知；回调都在主线程
 */
@SuppressLint("MissingPermission")
public class BleManager {
    /**
     * setNotify writes this descriptor, and onDescriptorWrite reports only writes to it.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");// 通知开关描述符
    /**
     * A 45-byte payload goes out as packets of 20, 20 and 5 bytes.
     */
    private static final int PACKET_SIZE = 20;

    private static BleManager instance;
    /**
     * connect refuses to start while this is still null.
     */
    private Context context;
    /**
     * Posting through this handler brings results from the binder threads of BluetoothGattCallback
     * onto the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by getMac. The map is read and changed only while holding the BleManager lock.
     */
    private final Map<String, Connection> connections = new HashMap<>();

    private BleManager() {
    }

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    /**
     * Keeps the application context rather than the one passed, since the singleton outlives any
     * caller.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean connect(BleDevice bleDevice) {
        return connect(bleDevice, null);
    }

    /**
     * True means only that the attempt started; the outcome arrives later through the callback.
     * The invalid-input failure here is called on the caller's thread, not posted.
     */
    public synchronized boolean connect(BleDevice bleDevice, final BleGattCallback callback) {
        if (context == null || bleDevice == null || bleDevice.device == null) {
            if (callback != null) {
                callback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_OTHER, "设备为空或未初始化"));
            }
            return false;
        }
        // Closing the old gatt first releases its client before a second one is opened for the
        // same address.
        Connection old = connections.get(bleDevice.getMac());
        if (old != null && old.gatt != null) {
            old.gatt.close();
        }
        Connection connection = new Connection(bleDevice, callback);
        connections.put(bleDevice.getMac(), connection);
        if (callback != null) {
            callback.onStartConnect();
        }
        // TRANSPORT_LE makes a dual-mode device connect over LE rather than classic Bluetooth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connection.gatt = bleDevice.device.connectGatt(context, false, connection, BluetoothDevice.TRANSPORT_LE);
        } else {
            connection.gatt = bleDevice.device.connectGatt(context, false, connection);
        }
        return connection.gatt != null;
    }

    /**
     * Sets activeDisconnect so that onDisConnected can tell the caller this side closed the link.
     * The map cleanup happens later, in onConnectionStateChange.
     */
    public synchronized void disconnect(BleDevice bleDevice) {
        Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
        if (connection != null && connection.gatt != null) {
            connection.activeDisconnect = true;
            connection.gatt.disconnect();
        }
    }

    public synchronized BluetoothGatt getBluetoothGatt(BleDevice bleDevice) {
        Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
        return connection == null ? null : connection.gatt;
    }

    /**
     * connected turns true only in onServicesDiscovered, so a link whose discovery has not
     * finished reports false.
     */
    public synchronized boolean isConnected(BleDevice bleDevice) {
        Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
        return connection != null && connection.connected;
    }

    public void read(BleDevice bleDevice, String serviceUuid, String charactUuid, final ReadCallback callback) {
        Connection connection = connectionOf(bleDevice);
        BluetoothGattCharacteristic characteristic = findCharacteristic(connection, serviceUuid, charactUuid);
        if (characteristic == null) {
            fail(callback, null, null, notFound(connection));
            return;
        }
        // A new read replaces any pending read callback. If readCharacteristic refuses, the
        // previous callback is put back, so an earlier read still in flight is still answered.
        ReadCallback previous = connection.readCallback;
        connection.readCallback = callback;
        if (!connection.gatt.readCharacteristic(characteristic)) {
            connection.readCallback = previous;
            fail(callback, null, null, new BleException(BleException.ERROR_CODE_GATT, "读特征失败"));
        }
    }

    public void startNotify(BleDevice bleDevice, String serviceUuid, String charactUuid, NotifyCallback callback) {
        Connection connection = connectionOf(bleDevice);
        BluetoothGattCharacteristic characteristic = findCharacteristic(connection, serviceUuid, charactUuid);
        if (characteristic == null) {
            fail(null, callback, null, notFound(connection));
            return;
        }
        // Registered before the descriptor write so that onDescriptorWrite can find the callback.
        // It is removed again if the write could not be started.
        connection.notifyCallbacks.put(characteristic.getUuid(), callback);
        if (!setNotify(connection.gatt, characteristic, true)) {
            connection.notifyCallbacks.remove(characteristic.getUuid());
            fail(null, callback, null, new BleException(BleException.ERROR_CODE_GATT, "订阅通知失败"));
        }
    }

    public void stopNotify(BleDevice bleDevice, String serviceUuid, String charactUuid) {
        Connection connection = connectionOf(bleDevice);
        BluetoothGattCharacteristic characteristic = findCharacteristic(connection, serviceUuid, charactUuid);
        if (characteristic != null) {
            // Removing the callback first drops any later changes, and the descriptor write then
            // reports nothing, because onDescriptorWrite finds no callback.
            connection.notifyCallbacks.remove(characteristic.getUuid());
            setNotify(connection.gatt, characteristic, false);
        }
    }

    public void write(BleDevice bleDevice, String serviceUuid, String charactUuid, byte[] data, WriteCallback callback) {
        Connection connection = connectionOf(bleDevice);
        BluetoothGattCharacteristic characteristic = findCharacteristic(connection, serviceUuid, charactUuid);
        if (characteristic == null || data == null || data.length == 0) {
            fail(null, null, callback, characteristic == null ? notFound(connection)
                    : new BleException(BleException.ERROR_CODE_OTHER, "写入数据为空"));
            return;
        }
        // A non-null writeCallback marks a write in progress. It is cleared after the last packet
        // or after a failure.
        if (connection.writeCallback != null) {
            fail(null, null, callback, new BleException(BleException.ERROR_CODE_OTHER, "上一次写入尚未完成"));
            return;
        }
        connection.writeCallback = callback;
        connection.writeCharacteristic = characteristic;
        connection.writeData = data;
        connection.writeIndex = 0;
        connection.writeNextPacket();
    }

    private synchronized Connection connectionOf(BleDevice bleDevice) {
        return bleDevice == null ? null : connections.get(bleDevice.getMac());
    }

    /**
     * Tells "no connection" apart from "connected, but the service or characteristic is missing",
     * so callers get distinct error codes.
     */
    private BleException notFound(Connection connection) {
        if (connection == null || !connection.connected) {
            return new BleException(BleException.ERROR_CODE_NOT_CONNECTED, "设备未连接");
        }
        return new BleException(BleException.ERROR_CODE_NOT_FOUND, "找不到服务或特征");
    }

    /**
     * Returns null when the device is not connected or a UUID string is null. A malformed UUID
     * string makes UUID.fromString throw IllegalArgumentException.
     */
    private BluetoothGattCharacteristic findCharacteristic(Connection connection, String serviceUuid, String charactUuid) {
        if (connection == null || !connection.connected || serviceUuid == null || charactUuid == null) {
            return null;
        }
        BluetoothGattService service = connection.gatt.getService(UUID.fromString(serviceUuid));
        return service == null ? null : service.getCharacteristic(UUID.fromString(charactUuid));
    }

    /**
     * Enables delivery locally, then writes the client configuration descriptor. The result is
     * whether that write was started; completion comes in onDescriptorWrite.
     */
    private boolean setNotify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enable) {
        if (!gatt.setCharacteristicNotification(characteristic, enable)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor == null) {
            return false;
        }
        // A characteristic that supports both indicate and notify is subscribed with indications.
        boolean indicate = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
        descriptor.setValue(!enable ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                : indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return gatt.writeDescriptor(descriptor);
    }

    /**
     * Every failure, even one detected on the caller's thread, is posted, so failure callbacks
     * always arrive on the main thread. Null callbacks are skipped.
     */
    private void fail(final ReadCallback read, final NotifyCallback notify, final WriteCallback write, final BleException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (read != null) read.onReadFailure(e);
                if (notify != null) notify.onNotifyFailure(e);
                if (write != null) write.onWriteFailure(e);
            }
        });
    }

    /**
     * 一个设备的连接及其待完成的操作
     */
    private class Connection extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback gattCallback;
        BluetoothGatt gatt;
        boolean connected;
        boolean activeDisconnect;
        ReadCallback readCallback;
        WriteCallback writeCallback;
        BluetoothGattCharacteristic writeCharacteristic;
        byte[] writeData;
        /**
         * Zero-based index of the packet being written.
         */
        int writeIndex;
        final Map<UUID, NotifyCallback> notifyCallbacks = new HashMap<>();

        Connection(BleDevice device, BleGattCallback gattCallback) {
            this.device = device;
            this.gattCallback = gattCallback;
        }

        /**
         * Ceiling division: 45 bytes give (45 + 19) / 20 = 3 packets.
         */
        int packetCount() {
            return (writeData.length + PACKET_SIZE - 1) / PACKET_SIZE;
        }

        void writeNextPacket() {
            int from = writeIndex * PACKET_SIZE;
            // With 45 bytes and writeIndex 2, this copies bytes 40 up to 45, which is the 5-byte
            // last packet.
            writeCharacteristic.setValue(Arrays.copyOfRange(writeData, from, Math.min(writeData.length, from + PACKET_SIZE)));
            if (!gatt.writeCharacteristic(writeCharacteristic)) {
                WriteCallback callback = writeCallback;
                // Clearing writeCallback ends the write, so a new write call is accepted.
                writeCallback = null;
                fail(null, null, callback, new BleException(BleException.ERROR_CODE_GATT, "写特征失败"));
            }
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, int newState) {
            // The link is not counted as connected yet; that waits for service discovery.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                gatt.discoverServices();
                return;
            }
            // Connecting and disconnecting states with success status are ignored. Any failure
            // status, or a disconnect, ends the connection.
            if (newState != BluetoothProfile.STATE_DISCONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            gatt.close();
            // Read before the reset, so the posted callback can tell a dropped link apart from a
            // connect that never finished.
            final boolean wasConnected = connected;
            connected = false;
            synchronized (BleManager.this) {
                // The check keeps a newer Connection that connect has put for the same address
                // from being removed by the old one.
                if (connections.get(device.getMac()) == this) {
                    connections.remove(device.getMac());
                }
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gattCallback == null) {
                        return;
                    }
                    if (wasConnected) {
                        gattCallback.onDisConnected(activeDisconnect, device, gatt, status);
                    } else {
                        gattCallback.onConnectFail(device, new BleException(BleException.ERROR_CODE_GATT, "连接失败，状态 " + status));
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                // connected is still false here, so the resulting disconnect is reported as
                // onConnectFail.
                gatt.disconnect();
                return;
            }
            connected = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gattCallback != null) {
                        gattCallback.onConnectSuccess(device, gatt, status);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
            final ReadCallback callback = readCallback;
            // The value is taken now because later operations on the same characteristic replace
            // it before the posted runnable runs.
            final byte[] value = characteristic.getValue();
            readCallback = null;
            if (callback == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        callback.onReadSuccess(value);
                    } else {
                        callback.onReadFailure(new BleException(BleException.ERROR_CODE_GATT, "读特征失败，状态 " + status));
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
            final WriteCallback callback = writeCallback;
            if (callback == null) {
                return;
            }
            // current is one-based. For 45 bytes the callback sees 1/3, 2/3 and then 3/3, and the
            // last one clears writeCallback.
            final int current = writeIndex + 1;
            final int total = packetCount();
            final byte[] justWrite = characteristic.getValue();
            if (status != BluetoothGatt.GATT_SUCCESS || current >= total) {
                writeCallback = null;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        callback.onWriteSuccess(current, total, justWrite);
                    } else {
                        callback.onWriteFailure(new BleException(BleException.ERROR_CODE_GATT, "写特征失败，状态 " + status));
                    }
                }
            });
            // The next packet starts only after a successful one, so a failure stops the rest of
            // the payload.
            if (status == BluetoothGatt.GATT_SUCCESS && current < total) {
                writeIndex = current;
                writeNextPacket();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Changes on characteristics without a registered callback are dropped.
            final NotifyCallback callback = notifyCallbacks.get(characteristic.getUuid());
            final byte[] value = characteristic.getValue();
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCharacteristicChanged(value);
                    }
                });
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status) {
            final NotifyCallback callback = notifyCallbacks.get(descriptor.getCharacteristic().getUuid());
            // Only writes to the client configuration descriptor of a subscribed characteristic
            // are reported.
            if (callback == null || !CLIENT_CONFIG.equals(descriptor.getUuid())) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        callback.onNotifySuccess();
                    } else {
                        callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_GATT, "订阅通知失败，状态 " + status));
                    }
                }
            });
        }
    }
}
