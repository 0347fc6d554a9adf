/*
 * Drives the rope screens as a signed-in role-1 user: binding a rope found by its adverts,
 * unbinding, syncing its records into the local database and the backend, and keeping settings
 * across a process restart. Before each test, bluetooth() turns Bluetooth LE on, grants the
 * permissions and binds BTScanService. After each test, switchOff turns StandInRope off and clears
 * the BLE singletons so the next test builds fresh ones. settingsFrom is the shared route into
 * SkipRopeSettingActivity, and boundRope reads the local row with bindType 21 that binding writes
 * and unbinding removes.
 */
package com.raldefen.yinghuo.rope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.raldefen.yinghuo.AppTestBase;
import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.CommonDeviceBindActivity;
import com.raldefen.yinghuo.activity.common.MainActivity;
import com.raldefen.yinghuo.activity.skiprope.SkipRopeSettingActivity;
import com.raldefen.yinghuo.activity.skiprope.SkipRopeSyncActivity;
import com.raldefen.yinghuo.bean.common.SportCommonBean;
import com.raldefen.yinghuo.bean.health.FamilyMemberInfo.FamilyMemberBindInfo;
import com.raldefen.yinghuo.helper.BLEDeviceHelper;
import com.raldefen.yinghuo.helper.BlePermissionHelper;
import com.raldefen.yinghuo.helper.SkipRopeCmdHelper;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.service.BTScanService;
import com.zenrelio.bleTools.BleAdvertisingHelper;
import com.zenrelio.bleTools.BleScanHelper;
import com.zenrelio.bleTools.scanner.ScanManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import app.dao.DataObjectDao;
import standin.rope.StandInRope;

/** The rope jobs — bind, record sync, settings — from a signed-in student's screens, with the stand-in rope. */
public class RopeJobsTest extends AppTestBase {
    private static final String ROPE = "3B4C3BF9";
    private Application app;
    /**
     * Created in bluetooth() before each test and destroyed in switchOff after it.
     */
    private BTScanService scanService;

    @Before
    public void bluetooth() {
        // Feature, adapter, permissions and location are set so the app's checks before scanning
        // pass.
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(BlePermissionHelper.getRequiredPermissions());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // Built and started by hand, then registered so that a bindService for BTScanService from
        // the app gets this instance's binder.
        Intent scan = new Intent(app, BTScanService.class).putExtra("flag", 7).putExtra("devId", "6882");
        scanService = Robolectric.buildService(BTScanService.class, scan).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BTScanService.class), scanService.onBind(scan));
    }

    @After
    public void switchOff() throws Exception {
        StandInRope.switchOffAll();
        scanService.onDestroy();
        // Each class must have a static field named instance; nulling it keeps the next test from
        // reusing a helper made for this test's application.
        for (Class<?> c : new Class<?>[]{BLEDeviceHelper.class, SkipRopeCmdHelper.class, BleAdvertisingHelper.class, BleScanHelper.class, ScanManager.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Signs in a student and opens the rope settings from the home tab's header. */
    private Activity openSettings(String phone) throws Exception {
        // createAccount runs unguarded on each call, so each test passes its own phone number.
        server.createAccount(phone, "secret", 1, "小跳");
        return settingsFrom(signIn(phone, "secret"));
    }

    /**
     * Requires the screen that sign-in opens to be MainActivity. The header's right button inside
     * layout_content opens settings for a result, which is checked by class name and then
     * launched.
     */
    private static Activity settingsFrom(Activity main) throws Exception {
        assertTrue(main instanceof MainActivity);
        main.findViewById(R.id.layout_content).findViewById(R.id.btn_header_right).performClick();
        Intent i = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SkipRopeSettingActivity.class.getName(), i.getComponent().getClassName());
        return launch(i);
    }

    private static String ropeShown(Activity settings) {
        return ((TextView) settings.findViewById(R.id.tv_rope_mac)).getText().toString();
    }

    /**
     * Returns null when no row with bindType 21 exists, as after unbinding.
     */
    private static FamilyMemberBindInfo boundRope() {
        return (FamilyMemberBindInfo) DataObjectDao.getInstance().getByColumn("bindType", "21", FamilyMemberBindInfo.class);
    }

    /**
     * Reads the whole body as one token through the \A delimiter; an empty body gives "" instead
     * of letting next() throw.
     */
    private static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestProperty("Authorization", App.accessToken);
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    @Test
    public void bindTheRopeFoundByItsAdvertsThenUnbind() throws Exception {
        // Two ropes advertise, but after 1500 ms only ROPE is listed: the one switched on with the
        // extra argument is left out.
        StandInRope rope = StandInRope.switchOn(ROPE);
        StandInRope.switchOn("3B4C0001", "1230");// another phone's rope: not offered
        Activity settings = openSettings("13900000001");
        assertEquals(settings.getString(R.string.rope_setting_unbound), ropeShown(settings));

        settings.findViewById(R.id.btn_rebinding).performClick();
        Intent bindIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(21, bindIntent.getIntExtra("deviceType", 0));
        Activity bind = launch(bindIntent);
        pass(1500);
        ListView list = bind.findViewById(R.id.list_devices);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(bind.getString(R.string.bind_device_item, ROPE), list.getAdapter().getItem(0));

        // Picking the row binds it. The bind screen finishes with RESULT_OK, the rope's owner
        // becomes the app's command code followed by "0", and the row is saved with ROPE as its
        // value.
        shadowOf(list).performItemClick(0);
        pass(1500);
        assertTrue(bind.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals(SkipRopeCmdHelper.getInstance(app).getCmdCode() + "0", rope.getOwner());
        assertEquals(ROPE, boundRope().bindValue);
        // Feeding the result back lets settings show the bound label; unbinding through the
        // dialog's first button removes the row and restores the unbound label.
        shadowOf(settings).receiveResult(bindIntent, Activity.RESULT_OK, shadowOf(bind).getResultIntent());
        assertEquals(settings.getString(R.string.rope_setting_bound, ROPE), ropeShown(settings));

        settings.findViewById(R.id.btn_unbind).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertNull(boundRope());
        assertEquals(settings.getString(R.string.rope_setting_unbound), ropeShown(settings));
    }

    @Test
    public void syncPullsTheRopesRecordsIntoTheDbAndTheServer() throws Exception {
        StandInRope rope = StandInRope.switchOn(ROPE);
        // The third and fourth arguments reach the server as stumbleNum and maxContinuous, as the
        // final checks show: 2 appears only in the first record and 150 only in the second. The
        // last record has 0 in its final argument and is still synced.
        rope.addRecord(100, 60, 2, 40, 1700000000L);
        rope.addRecord(200, 120, 1, 150, 1700000100L);
        rope.addRecord(30, 20, 0, 30, 0);
        server.createAccount("13900000002", "secret", 1, "小跳");
        Activity main = signIn("13900000002", "secret");
        // Written after sign-in and before settings opens, so sync finds a bound rope without the
        // bind flow.
        FamilyMemberBindInfo bind = new FamilyMemberBindInfo();// as the bind screen saves it
        bind.bindType = 21;
        bind.bindValue = ROPE;
        bind.deviceLabel = CommonDeviceBindActivity.ROPE_DEVICE_CODE;
        bind.deviceId = CommonDeviceBindActivity.ROPE_PRODUCT_MODEL;
        DataObjectDao.getInstance().add(bind);
        Activity settings = settingsFrom(main);
        settings.findViewById(R.id.tv_sync_record).performClick();
        Activity sync = next(settings);
        assertTrue(sync instanceof SkipRopeSyncActivity);

        // The first click reads the rope: after 3000 ms the list shows all three records and the
        // rope holds none.
        sync.findViewById(R.id.btn_start).performClick();
        pass(3000);
        ListView list = sync.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(rope.getRecords().isEmpty());// told (state 4) that the records are taken

        // The wait needs both three SportCommonBean rows and the finished state text; only then is
        // the server queried for records of actionType 100.
        sync.findViewById(R.id.btn_start).performClick();// now "upload"
        assertTrue(waitFor(() -> DataObjectDao.getInstance().listAll(SportCommonBean.class).size() == 3
                && ((TextView) sync.findViewById(R.id.tv_state)).getText().toString().equals(sync.getString(R.string.state_sync_txt2))));
        String onServer = get("/action/info/byUser?actionType=100");
        assertTrue(onServer, onServer.contains("\"num\":100") && onServer.contains("\"num\":200") && onServer.contains("\"num\":30"));
        assertTrue(onServer, onServer.contains("\"stumbleNum\":2") && onServer.contains("\"maxContinuous\":150"));
    }

    @Test
    public void syncWithoutABoundRopeSaysSo() throws Exception {
        server.createAccount("13900000003", "secret", 1, "小跳");
        Activity main = signIn("13900000003", "secret");
        ((MainActivity) main).onTabChange("my");
        // The "my" tab's sync entry is used; with no rope row, the state text says so and start
        // stays disabled.
        main.findViewById(R.id.tv_sync_record).performClick();
        Activity sync = next(main);
        assertEquals(sync.getString(R.string.skip_state_no_rope), ((TextView) sync.findViewById(R.id.tv_state)).getText().toString());
        assertFalse(sync.findViewById(R.id.btn_start).isEnabled());
    }

    @Test
    public void settingsAreKeptAfterARestart() throws Exception {
        Activity settings = openSettings("13900000004");
        // Only type and value are set, which is enough for settings to show the bound label after
        // the restart.
        FamilyMemberBindInfo bind = new FamilyMemberBindInfo();
        bind.bindType = 21;
        bind.bindValue = ROPE;
        DataObjectDao.getInstance().add(bind);
        ((CompoundButton) settings.findViewById(R.id.switch_scale_yuyin)).setChecked(false);
        ((CompoundButton) settings.findViewById(R.id.switch_bgm)).setChecked(false);
        ((CompoundButton) settings.findViewById(R.id.switch_beat)).setChecked(true);
        // The protect entry launches the system's request to ignore battery optimisations.
        settings.findViewById(R.id.set_protect).performClick();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(settings).getNextStartedActivity().getAction());

        // endProcess and app.onCreate make a new process. No signIn follows, so the stored login
        // must carry launchApp's next screen to MainActivity, which settingsFrom checks.
        endProcess();// a new process: App loads the stored login
        app.onCreate();
        pointAppAtServer();
        Activity again = settingsFrom(next(launchApp()));
        // The three switches and the bound label must come back as set before the restart, and the
        // bind row must still be in the database.
        assertFalse(((CompoundButton) again.findViewById(R.id.switch_scale_yuyin)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.switch_bgm)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.switch_beat)).isChecked());
        assertEquals(again.getString(R.string.rope_setting_bound, ROPE), ropeShown(again));
        assertNotNull(boundRope());
    }
}
