/*
 * Checks the location setting and Bluetooth runtime permissions, asking the user through the
 * activity's dialogs, and reads BLE advertisement bytes into a BluetoothDeviceC. Permission sets
 * follow the API level: from 31 the Bluetooth scan, connect and advertise permissions, below that
 * coarse and fine location. ensureBluetoothPermission only starts the dialogs; any grant arrives
 * later through the activity's own permission flow.
 */
package com.raldefen.yinghuo.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.activity.common.MainActivity;
import com.raldefen.yinghuo.bean.common.BluetoothDeviceC;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;
import com.raldefen.yinghuo.utils.JsonUtils;
import com.raldefen.yinghuo.utils.MPermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class BlePermissionHelper {
    /**
     * Device prefixes accepted by isInWhiteList, matched exactly; the list holds one entry.
     */
    private static List<String> whiteList = new ArrayList<String>() {
        {
            add("drz");
        }
    };

    /**
     * Both checks run one after the other, so with location off and permissions missing both
     * dialogs are asked for. Returns true only when nothing was missing; false means the caller
     * must wait for the user.
     */
    public static boolean ensureBluetoothPermission(final BaseActivity baseActivity) {
        boolean granted = true;
        if (!MPermissionUtils.isLocationEnabled(baseActivity)) {
            granted = false;
            baseActivity.showMessageDialog(baseActivity.getString(R.string.android_6_up), baseActivity.getString(R.string.button_cancel), baseActivity.getString(R.string.go_open), new DialogClickListener() {
                @Override
                public void doLeft() {
                    baseActivity.closeMessageDialog();
                    Activity activity = baseActivity;
                    // Leaving the dialog closes the current screen unless it is MainActivity,
                    // which stays open.
                    if (!(activity instanceof MainActivity)) {
                        activity.finish();
                    }
                }

                @Override
                public void doRight() {
                    baseActivity.closeMessageDialog();
                    MPermissionUtils.openLocationSettings(baseActivity);
                    Activity activity = baseActivity;
                    if (!(activity instanceof MainActivity)) {
                        activity.finish();
                    }
                }

                @Override
                public void doMiddle() {
                }
            });
        }
        if (!MPermissionUtils.hasPermissions(baseActivity, BlePermissionHelper.getRequiredPermissions())) {
            granted = false;
            baseActivity.showUpMessageDialog(BlePermissionHelper.getPermissionTip(baseActivity), baseActivity.getString(R.string.open_permission), baseActivity.getString(R.string.label_no_use), new DialogClickListener() {
                @Override
                public void doLeft() {
                    baseActivity.closeMessageDialog();
                    // Requests the full set from getRequiredPermissions, the same set that was
                    // checked above.
                    baseActivity.requestPerssions(BlePermissionHelper.getRequiredPermissions());
                }

                @Override
                public void doRight() {
                    baseActivity.closeMessageDialog();
                    Activity activity = baseActivity;
                    if (!(activity instanceof MainActivity)) {
                        activity.finish();
                    }
                }

                @Override
                public void doMiddle() {
                }
            });
        }
        return granted;
    }

    /**
     * From API 31 this omits BLUETOOTH_ADVERTISE, which getRequiredPermissions adds; below 31 both
     * return the two location permissions.
     */
    public static String[] getScanPermissions() {
        if (Build.VERSION.SDK_INT >= 31) {
            return new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"};
        }
        return new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
    }

    public static String[] getRequiredPermissions() {
        String[] strings = null;
        if (Build.VERSION.SDK_INT >= 31) {
            strings = new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_ADVERTISE"};
        } else {
            strings = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
        }
        return strings;
    }

    public static String getPermissionTip(Context context) {
        if (Build.VERSION.SDK_INT >= 31) {
            return context.getString(R.string.request_permission_tip_31);
        }
        return context.getString(R.string.request_bluetooth_location_tip);
    }

    /**
     * Below API 31 connecting needs no runtime permission, so true is returned.
     */
    public static boolean hasConnectPermission(Context context) {
        if (Build.VERSION.SDK_INT >= 31) {
            return MPermissionUtils.hasPermissions(context, "android.permission.BLUETOOTH_CONNECT");
        }
        return true;
    }

    /**
     * indexOf compares with equals, so matching is case-sensitive and a null prefix gives false.
     */
    public static boolean isInWhiteList(String devPrefix) {
        return whiteList.indexOf(devPrefix) > -1;
    }

    @RequiresApi(
            api = 21
    )
    public static void parseScanRecord(BluetoothDeviceC device, byte[] scanRecord) {
        // The raw bytes are stored even when too short to parse, and toBleTypeBean later reads
        // bytes 12 and 13 from them.
        device.scanRecordStr = scanRecord;
        // More than 30 bytes are required, although the highest index read is 26.
        if (scanRecord != null && scanRecord.length > 30) {
            device.devMark = device.deviceName;
            device.devType = JsonUtils.byteToHex(scanRecord[7]);
            device.devModel = JsonUtils.byteToHex(device.scanRecordStr[8]);
            // Byte 9 plus 10, so a byte value above 0 lands above the dataType > 10 test in
            // toBleTypeBean and selects its raw-record branch.
            device.dataType = JsonUtils.byteToInt(device.scanRecordStr[9]) + 10;
            device.devId = "" + device.dataType;
            // Bytes 25 and 26 give four hex characters, which toBleTypeBean splits into a
            // three-character id and a one-character manual flag. Bytes 21 to 24 give an
            // eight-character address.
            device.userId = JsonUtils.byteToHex(device.scanRecordStr[25]) + JsonUtils.byteToHex(device.scanRecordStr[26]);
            device.macAddress = JsonUtils.byteToHex(device.scanRecordStr[21]) + JsonUtils.byteToHex(device.scanRecordStr[22]) + JsonUtils.byteToHex(device.scanRecordStr[23]) + JsonUtils.byteToHex(device.scanRecordStr[24]);
            device.serviceId = device.deviceName + "_" + device.devType + device.devModel;
            // Byte 10 is masked with 255 to an unsigned value from 0 to 255 before being written
            // as binary text of width 8.
            device.extData = JsonUtils.toBinaryString(device.scanRecordStr[10] & 255, 8);
        }
    }
}
