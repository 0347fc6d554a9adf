/*
 * Checks the skip-rope radio protocol inside Robolectric, on both sides of the link. One side
 * builds hex command strings from a configured user, level and rope id, and sends them as a BLE
 * advertisement whose service UUID is the command and whose manufacturer data carries the owner
 * code. The other side reads the rope's scan records into device fields and then into parsed
 * counts. Every test starts from the helper configured in setUp. The after-method clears the
 * singletons so that no configuration or advertising state carries over into the next test.
 */
package com.raldefen.yinghuo.rope;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseData;
import android.content.pm.PackageManager;

import com.raldefen.yinghuo.bean.common.BluetoothDeviceC;
import com.raldefen.yinghuo.helper.BLEDeviceHelper;
import com.raldefen.yinghuo.helper.BlePermissionHelper;
import com.raldefen.yinghuo.helper.SkipRopeCmdHelper;
import com.raldefen.yinghuo.helper.SkipRopeCmdHelper.ParsedBleData;
import com.zenrelio.bleTools.BleAdvertisingHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

/** The rope protocol rules: how commands are built and sent, how the rope's adverts are read. */
@RunWith(RobolectricTestRunner.class)
public class RopeProtocolTest {
    private Application app;
    private SkipRopeCmdHelper cmd;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The helper is a per-application singleton, so configure changes state that every later
        // call reads. The third argument sets the protocol level: "12" here, while an empty one
        // gives level 1 in the test below. The fourth argument is the rope id, which the parsed
        // adverts report back in lower case.
        cmd = SkipRopeCmdHelper.getInstance(app);
        cmd.configure("1000765", "0765", "12", "3B4C3BF9");
    }

    @After
    public void forget() throws Exception {
        // Sets the static "instance" field of each singleton helper back to null, so that the next
        // getInstance builds a fresh object. This throws NoSuchFieldException if one of these
        // classes no longer has a field of that name.
        for (Class<?> c : new Class<?>[]{BLEDeviceHelper.class, SkipRopeCmdHelper.class, BleAdvertisingHelper.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** A scan record (advert + scan response, 62 bytes) from hex, zero-padded. */
    private static BluetoothDeviceC advert(String hex) {
        // The buffer always has the full scan record length. Bytes past the given hex stay zero,
        // which is how the short test adverts are padded out.
        byte[] b = new byte[SkipRopeCmdHelper.SCAN_RECORD_LENGTH];
        for (int i = 0; i < hex.length() / 2; i++)
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        BluetoothDeviceC device = new BluetoothDeviceC(null, -60, b);
        // The name is set before parsing because serviceId is built from it: "drz3B4C3BF9" plus
        // "_0112" from the type and model bytes.
        device.deviceName = "drz3B4C3BF9";
        BlePermissionHelper.parseScanRecord(device, b);
        return device;
    }

    @Test
    public void ownerCodeFromTheUserIdIsFourCharsOnAirAtEveryLevel() {
        // User id "1000765" at level "12" gives the three-char code "765". ownerData still puts
        // four chars on air: "6882" followed by "7650".
        assertEquals("765", cmd.getCmdCode());
        assertEquals("6882", cmd.getDisplayModel());
        assertEquals("68837650", SkipRopeCmdHelper.ownerData(cmd.getCmdCode(), cmd.getProtocolLevel()));
        cmd.configure("1000765", "0765", "", "3B4C3BF9");// level 1 keeps the fourth char in the code itself
        assertEquals("7650", cmd.getCmdCode());
        assertEquals("68837650", SkipRopeCmdHelper.ownerData(cmd.getCmdCode(), cmd.getProtocolLevel()));
        // The code is not simply the last three digits. "1000000" gives "001", and "42" is
        // left-padded to "042".
        cmd.configure("1000000", "0765", "12", "3B4C3BF9");
        assertEquals("001", cmd.getCmdCode());
        cmd.configure("42", "0765", "12", "3B4C3BF9");
        assertEquals("042", cmd.getCmdCode());
    }

    @Test
    public void commandBodiesCarryTargetStateValueAndParams() {
        // The expected value lays out the fields in hex: the prefix "010102", the channel byte
        // (which varies on every call, so it is cut from c and spliced back in), the rope id, 120
        // as "0078", then 10, 60, 2 and 0 as "0A", "3C", "02" and "00", and a trailing "0000".
        String c = cmd.buildCmdByType(1, 2, 120, 10, 60, 2, 0);
        String channel = c.substring(6, 8);
        assertEquals("010102" + channel + "3B4C3BF9" + "0078" + "0A3C0200" + "0000", c);

        // buildUuid returns the 36-char upper-case UUID form, so a round trip through
        // UUID.fromString gives the same string. It starts "01010A" (10 as "0A") and ends with the
        // passed "6544".
        String join = cmd.buildUuid(1, 10, 120, 10, 60, 2, 0, "6544");
        assertEquals(UUID.fromString(join).toString().toUpperCase(), join);
        assertEquals("01010A", join.substring(0, 6));
        assertEquals("6544", join.substring(32));

        // With ALL_ROPES as the target, the rope field of the status command is "00000000", and
        // the value 3 becomes "0003".
        cmd.setMacAddress(SkipRopeCmdHelper.ALL_ROPES);
        String sync = cmd.buildStatusCmd(8, 3);
        assertEquals("010108", sync.substring(0, 6));
        assertEquals("00000000" + "0003" + "00000000" + "0000", sync.substring(8));

        // each command gets a new channel 1..255, so a rope tells a new command from a repeated one
        int last = Integer.parseInt(sync.substring(6, 8), 16);
        // 300 calls are more than the 255 possible channels, so the counter must wrap at least
        // once. Across the wrap it must still change on every call and never land on 0.
        for (int i = 0; i < 300; i++) {
            int next = Integer.parseInt(cmd.buildStatusCmd(5, 0).substring(6, 8), 16);
            assertNotEquals(last, next);
            assertNotEquals(0, next);
            last = next;
        }
    }

    @Test
    public void commandGoesOutAsServiceUuidWithTheOwnerCode() {
        // The LE feature and an enabled adapter are set in the shadows so that
        // startAdvertisingWithData reaches the point where it hands data to the listeners.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        List<AdvertiseData> air = new ArrayList<>();
        Consumer<AdvertiseData> ear = air::add;
        // AIR_LISTENERS receives each AdvertiseData the helper puts on air. The finally block
        // removes this listener so later tests do not feed this list.
        BleAdvertisingHelper.AIR_LISTENERS.add(ear);
        try {
            String c = cmd.buildStatusCmd(8, 0);
            BLEDeviceHelper.getInstance(app).startAdvertisingWithData(c, cmd.getCmdCode(), cmd.getProtocolLevel());
            AdvertiseData data = air.get(air.size() - 1);
            // The command hex, with its dashes removed and upper-cased, is exactly the first
            // service UUID.
            assertEquals(c, data.getServiceUuids().get(0).getUuid().toString().replace("-", "").toUpperCase());
            // The owner code "7650" is carried under OWNER_MARK_ID as the two bytes 0x76 and 0x50.
            assertArrayEquals(new byte[]{0x76, 0x50}, data.getManufacturerSpecificData().get(SkipRopeCmdHelper.OWNER_MARK_ID));
            BLEDeviceHelper.getInstance(app).stopAdvertising();
            // Stopping is reported to the listeners as a null AdvertiseData.
            assertNull(air.get(air.size() - 1));
        } finally {
            BleAdvertisingHelper.AIR_LISTENERS.remove(ear);
        }
    }

    @Test
    public void liveAdvertGivesRopeOwnerAndCounts() {
        // flags, maker data 6882 | type 01 model 12 kind 11 | ext | state 2, count 50, 30 s, total 150 | rope | owner
        BluetoothDeviceC d = advert("0201061BFF6882" + "011201" + "05" + "02" + "0032" + "001E" + "0096" + "000000" + "3B4C3BF9" + "7650");
        assertEquals("01", d.devType);
        assertEquals("12", d.devModel);
        assertEquals(11, d.dataType);
        assertEquals("7650", d.userId);
        assertEquals("3b4c3bf9", d.macAddress);// hex is read in lower case
        // The ext byte "05" is kept as its eight-bit binary string, "00000101".
        assertEquals("00000101", d.extData);
        assertEquals("drz3B4C3BF9_0112", d.serviceId);

        // parseDevice reads the counts as big-endian hex: state 2, 0x0032 = 50 into paramF, 0x001E
        // = 30 into paramE, and 0x0096 = 150 into totalCount. The device's four-char userId "7650"
        // comes back as the three-char code "765".
        ParsedBleData p = cmd.parseDevice(d);
        assertEquals("765", p.userId);
        assertEquals("3b4c3bf9", p.macAddress);
        assertEquals(2, p.state);
        assertEquals(50, p.paramF);
        assertEquals(30, p.paramE);
        assertEquals(150, p.totalCount);
        assertNull(cmd.parseType12Device(d));// live adverts are no record segments

        assertNull(cmd.parseDevice(advert("0201061BFF6882" + "021201" + "00" + "02")));// another device type
        // A 20-byte record is too short for the maker data, so devType stays null and parseDevice
        // returns null instead of throwing.
        BluetoothDeviceC shortRecord = new BluetoothDeviceC(null, -60, new byte[20]);
        BlePermissionHelper.parseScanRecord(shortRecord, new byte[20]);
        assertNull(shortRecord.devType);
        assertNull(cmd.parseDevice(shortRecord));
    }

    @Test
    public void recordSegmentGivesTwoRecordsAndTheirTime() {
        // kind 12, state 8, serial 4, first: 100 in 60 s, 40 in a row, 2 breaks | rope | owner | time | scan response: second
        BluetoothDeviceC d = advert("0201061BFF6882" + "011202" + "00" + "08" + "0004" + "0064" + "003C" + "0028" + "02"
                + "3B4C3BF9" + "7650" + "6553F100" + "0AFF6882" + "00C8" + "0078" + "0096" + "01");
        assertEquals(12, d.dataType);
        // Kind-12 records are refused by parseDevice and read only through parseType12Device.
        assertNull(cmd.parseDevice(d));
        ParsedBleData p = cmd.parseType12Device(d);
        assertEquals(8, p.state);
        assertEquals(4, p.serialNo);
        // The first record comes from the advert: 0x0064 = 100, 0x003C = 60, 0x0028 = 40, then 2
        // breaks.
        assertEquals(100, p.firstCount);
        assertEquals(60, p.firstDuration);
        assertEquals(40, p.firstContinuous);
        assertEquals(2, p.firstBreakOffCount);
        // The four bytes after the owner code are read as a count of seconds into timestamp.
        assertEquals(1700000000L, p.timestamp);
        // The second record comes from the scan response after "0AFF6882": 0x00C8 = 200, 0x0078 =
        // 120, 0x0096 = 150, then 1 break.
        assertEquals(200, p.secondCount);
        assertEquals(120, p.secondDuration);
        assertEquals(150, p.secondContinuous);
        assertEquals(1, p.secondBreakOffCount);
    }
}
