/*
 * Runs the online-activity jobs end to end against the test backend. An activity is published and
 * joined over HTTP, records are added, and the screens are driven to check the counts and rankings
 * they show. Rope tests first call bindRope, which writes a bound rope into the local database and
 * starts BTScanService so the app can reach StandInRope. switchOff undoes that after each test.
 * Each ranking check waits for the list adapter to reach an expected count before reading row
 * texts, because the rows fill from backend replies that arrive later.
 */
package com.raldefen.yinghuo.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.CommonDeviceBindActivity;
import com.raldefen.yinghuo.activity.hd.HDDetailActivity;
import com.raldefen.yinghuo.activity.hd.HDRankActivity;
import com.raldefen.yinghuo.activity.hd.HDTeamLevelRankActivity;
import com.raldefen.yinghuo.activity.hd.HDTeamMemberRecordsActivity;
import com.raldefen.yinghuo.activity.hd.HDTeamRankActivity;
import com.raldefen.yinghuo.activity.hd.SkipLiveRankActivity;
import com.raldefen.yinghuo.activity.skiprope.SkipRopeInTaskActivity;
import com.raldefen.yinghuo.activity.skiprope.SkipRopeLiveHdActivity;
import com.raldefen.yinghuo.bean.health.FamilyMemberInfo.FamilyMemberBindInfo;
import com.raldefen.yinghuo.helper.BLEDeviceHelper;
import com.raldefen.yinghuo.helper.BlePermissionHelper;
import com.raldefen.yinghuo.helper.SkipRopeCmdHelper;
import com.raldefen.yinghuo.service.BTScanService;
import com.zenrelio.bleTools.BleAdvertisingHelper;
import com.zenrelio.bleTools.BleScanHelper;
import com.zenrelio.bleTools.scanner.ScanManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.dao.DataObjectDao;
import standin.rope.StandInRope;

/** Jobs 6–7 of the online activities: taking part with the rope, and the rankings built from the records. */
public class HdRankingTest extends HdTestBase {
    private static final String ROPE = "3B4C3BF9";
    /**
     * Set only by bindRope; it stays null in tests that never use the rope, which is why switchOff
     * checks it.
     */
    private BTScanService scanService;

    @After
    public void switchOff() throws Exception {
        // Runs after every test, whether or not it bound the rope: ropes off, the scan service
        // destroyed if one was started, and the singletons forgotten so the next test's app builds
        // its own.
        StandInRope.switchOffAll();
        if (scanService != null)
            scanService.onDestroy();
        forgetBleHelpers();
    }

    /** The BLE helpers are singletons made for an earlier test's app: the next test needs fresh ones. */
    private static void forgetBleHelpers() throws Exception {
        // Each listed class must declare a static field named instance, or getDeclaredField throws
        // and the teardown fails; the null target in set works only because the field is static.
        for (Class<?> c : new Class<?>[]{BLEDeviceHelper.class, SkipRopeCmdHelper.class, BleAdvertisingHelper.class, BleScanHelper.class, ScanManager.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** The rope as the bind screen leaves it: in the database, and Bluetooth on. */
    private void bindRope() throws Exception {
        // Cleared here too, before the service below is created, so any helper it builds belongs
        // to this test's application.
        forgetBleHelpers();
        // A row like the one the bind screen saves, type 21 with ROPE as its value, so the skip
        // screens find a bound rope without going through the bind flow.
        FamilyMemberBindInfo bind = new FamilyMemberBindInfo();
        bind.bindType = 21;
        bind.bindValue = ROPE;
        bind.deviceLabel = CommonDeviceBindActivity.ROPE_DEVICE_CODE;
        bind.deviceId = CommonDeviceBindActivity.ROPE_PRODUCT_MODEL;
        DataObjectDao.getInstance().add(bind);
        Application app = RuntimeEnvironment.getApplication();
        // Bluetooth LE present, adapter on, required permissions granted and location on, so the
        // app's checks before scanning pass.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(BlePermissionHelper.getRequiredPermissions());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // The service is built and started by hand, then registered with the shadow application so
        // that a later bindService for BTScanService is handed this instance's binder.
        Intent scan = new Intent(app, BTScanService.class).putExtra("flag", 7).putExtra("devId", "6882");
        scanService = Robolectric.buildService(BTScanService.class, scan).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BTScanService.class), scanService.onBind(scan));
    }

    /**
     * Signs in as a role-1 account and joins the activity; extra arguments must come as name/value
     * pairs. The form always has at least two entries, so call sends it url-encoded and never as
     * JSON.
     */
    private static String joinAs(String phone, long activityId, String... more) throws Exception {
        as(phone, 1);
        String[] form = new String[2 + more.length];
        form[0] = "activityId";
        form[1] = String.valueOf(activityId);
        System.arraycopy(more, 0, form, 2, more.length);
        call("POST", "/activity/signInfo/byUser", form);
        return phone;
    }

    @Test
    public void aSkipWithTheRopeCountsInTheActivity() throws Exception {
        as("13600000001", 3);
        // The activity runs from 10 minutes ago to 600 minutes ahead, so joining and skipping fall
        // inside it.
        long id = publish("天天跳", -10, 600);
        as("13600000002", 1);
        bindRope();
        StandInRope rope = StandInRope.switchOn(ROPE);
        HDDetailActivity detail = detail(id);
        // The first click joins, after which the button reads the start text; only the second
        // click opens the skip screen, for a result.
        detail.findViewById(R.id.btn_join).performClick();
        assertTrue(waitFor(() -> text(detail, R.id.btn_join).equals(detail.getString(R.string.hnjc_text_hd_start))));

        detail.findViewById(R.id.btn_join).performClick();
        Intent go = shadowOf(detail).getNextStartedActivityForResult().intent;
        SkipRopeInTaskActivity skip = (SkipRopeInTaskActivity) launch(go);
        skip.findViewById(R.id.btn_start).performClick();
        // 4000 ms pass before the rope jumps; then 30 jumps are reported over elapse(20), and 1500
        // ms more let them reach the screen's counter.
        pass(4000);
        rope.jump(30);
        rope.elapse(20);
        pass(1500);
        assertEquals("30", text(skip, R.id.tv_count));
        // Clicking start again ends the skip; the confirm dialog's first button submits it, and
        // the backend's order for the activity must then hold 30.
        skip.findViewById(R.id.btn_start).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(waitFor(() -> get0("/activity/info/order/" + id).contains("\"orderValue\":30")));

        // Robolectric does not return the skip screen's result to the detail screen on its own, so
        // it is delivered here; the detail then shows the score.
        shadowOf(detail).receiveResult(go, Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> text(detail, R.id.tv_score1).startsWith("30")));
    }

    @Test
    public void personalRankingByGradeWithCheatMarksAndExport() throws Exception {
        as("13600000011", 3);
        // User 12 is in grade 3 with 80 and user 13 in grade 5 with 50, each record 60 s long and
        // sent as duration 6000 (seconds × 100). as() names each account 用户 plus the last two
        // digits of its phone, and the row texts below look for those names.
        long id = publish("年级赛", -60, 600);
        joinAs("13600000012", id);
        call("PUT", "/user/account/info", "{\"grade\":3}");
        record(id, 80, 60, 10);
        joinAs("13600000013", id);
        call("PUT", "/user/account/info", "{\"grade\":5}");
        record(id, 50, 60, 5);

        as("13600000011", 3);
        HDDetailActivity detail = detail(id);
        detail.findViewById(R.id.view_rank).performClick();
        HDRankActivity rank = (HDRankActivity) next(detail);
        ListView rows = rank.findViewById(R.id.view_rank);
        assertTrue(waitFor(() -> rows.getAdapter().getCount() == 2));
        // 80 beats 50, so user 12's row comes first; if not, the message prints the laid-out rows.
        assertTrue(texts(laidOut(rows)).toString(), texts(rows).indexOf("用户12") < texts(rows).indexOf("用户13"));
        ((RadioButton) rank.findViewById(R.id.rank_type_3)).setChecked(true);
        // Checking rank_type_3 leaves only user 13's row, and rank_type_5 brings both rows back.
        assertTrue(waitFor(() -> rows.getAdapter().getCount() == 1 && texts(laidOut(rows)).contains("用户13")));
        ((RadioButton) rank.findViewById(R.id.rank_type_5)).setChecked(true);
        assertTrue(waitFor(() -> rows.getAdapter().getCount() == 2));

        // Row 0 opens that member's records for a result. With its single record checked and
        // confirmed, the server's first order becomes 50, so the 80 no longer leads, and the
        // records screen finishes with RESULT_OK.
        rows.performItemClick(null, 0, 0);
        Intent open = shadowOf(rank).getNextStartedActivityForResult().intent;
        HDTeamMemberRecordsActivity records = (HDTeamMemberRecordsActivity) launch(open);
        ListView recordRows = records.findViewById(R.id.view_rank);
        assertTrue(waitFor(() -> recordRows.getAdapter().getCount() == 1));
        ((CheckBox) records.findViewById(R.id.check_all)).setChecked(true);
        records.findViewById(R.id.btn_sure).performClick();
        assertTrue(waitFor(() -> get0("/activity/info/order/" + id).matches(".*\"orders\":\\[\\{[^}]*\"orderValue\":50.*")));
        assertTrue(waitFor(() -> shadowOf(records).getResultCode() == Activity.RESULT_OK));

        // Export asks for an address through the input dialog; the backend must then have sent a
        // mail naming both the address and the activity.
        rank.findViewById(R.id.btn_export).performClick();
        input("coach@example.com");
        assertTrue(waitFor(() -> server.sentMails().stream().anyMatch(m -> m.contains("coach@example.com") && m.contains("年级赛"))));
    }

    @Test
    public void teamLevelsAndMembersWithKickOut() throws Exception {
        as("13600000021", 3);
        // A template with two classes; each id is read from the data object of its reply.
        long template = call("POST", "/user/orgTemplate/byUser", "{\"name\":\"年级\"}").getAsJsonObject("data").get("id").getAsLong();
        long one = call("POST", "/user/orgStruct/byUser", "{\"orgTemplateId\":" + template + ",\"name\":\"一班\"}")
                .getAsJsonObject("data").get("id").getAsLong();
        long two = call("POST", "/user/orgStruct/byUser", "{\"orgTemplateId\":" + template + ",\"name\":\"二班\"}")
                .getAsJsonObject("data").get("id").getAsLong();
        // Published with activityType 1 and the template in signSetting, so joiners pick a class:
        // user 22 joins class two with 90, and user 23 joins class one with 40.
        long id = publish("班级对抗", -60, 600, "activityInfo.activityType", "1", "signSetting.orgTemplateId", String.valueOf(template));
        joinAs("13600000022", id, "orgStructId", String.valueOf(two));
        record(id, 90, 60, 10);
        joinAs("13600000023", id, "orgStructId", String.valueOf(one));
        record(id, 40, 60, 10);

        as("13600000021", 3);
        HDDetailActivity detail = detail(id);
        // Class two leads with 90 against 40, so the detail shows it as team1 and class one as
        // team2.
        assertTrue(waitFor(() -> text(detail, R.id.tv_name_team1).equals("二班") && text(detail, R.id.tv_name_team2).equals("一班")));
        detail.findViewById(R.id.view_rank).performClick();
        HDTeamRankActivity teams = (HDTeamRankActivity) next(detail);
        ListView teamRows = teams.findViewById(R.id.view_rank);
        assertTrue(waitFor(() -> teamRows.getAdapter().getCount() == 2));
        // Row 0, the leading class, opens its member ranking, which holds user 22 alone.
        teamRows.performItemClick(null, 0, 0);
        HDTeamLevelRankActivity members = (HDTeamLevelRankActivity) next(teams);
        ListView memberRows = members.findViewById(R.id.view_rank);
        assertTrue(waitFor(() -> memberRows.getAdapter().getCount() == 1));
        assertTrue(texts(laidOut(memberRows)).contains("用户22"));

        // The header's right button is clicked before img_delete on row 0. Confirming with the
        // dialog's third button removes user 22 from the list and from the server's order, and
        // sets RESULT_OK.
        members.findViewById(R.id.btn_header_right).performClick();
        laidOut(memberRows).getChildAt(0).findViewById(R.id.img_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button3).performClick();
        assertTrue(waitFor(() -> memberRows.getAdapter().getCount() == 0));
        assertFalse(get("/activity/info/order/" + id).contains("用户22"));
        assertEquals(Activity.RESULT_OK, shadowOf(members).getResultCode());
    }

    @Test
    public void liveRankingOfTheLastRoundAndItsReset() throws Exception {
        as("13600000031", 3);
        // With these settings, the second start click below opens SkipRopeLiveHdActivity rather
        // than the in-task screen; user 32 records 70 three minutes ago.
        long id = publish("直播跳", -60, 600, "activityInfo.exeType", "1", "activityInfo.orderFixedType", "2",
                "activityInfo.orderFixedNum", "120");
        joinAs("13600000032", id);
        record(id, 70, 60, 3);

        as("13600000031", 3);
        // The publisher binds the rope and joins, so the live screen's rank button can list user
        // 32.
        bindRope();
        HDDetailActivity detail = detail(id);
        detail.findViewById(R.id.btn_join).performClick();
        assertTrue(waitFor(() -> text(detail, R.id.btn_join).equals(detail.getString(R.string.hnjc_text_hd_start))));
        detail.findViewById(R.id.btn_join).performClick();
        SkipRopeLiveHdActivity live = (SkipRopeLiveHdActivity) next(detail);
        live.findViewById(R.id.btn_rank).performClick();
        SkipLiveRankActivity ranking = (SkipLiveRankActivity) next(live);
        ListView rows = ranking.findViewById(R.id.list);
        assertTrue(waitFor(() -> rows.getAdapter().getCount() == 1 && texts(laidOut(rows)).contains("用户32")));

        // After the reset toast, the lastRound ranking is empty while today's ranking still holds
        // 70, so the reset clears only the last round.
        ranking.findViewById(R.id.btn_reset).performClick();
        assertTrue(waitFor(() -> "已清零".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(get("/activity/info/liveOrder/" + id + "?liveOrderType=lastRound").contains("\"orders\":[]"));
        assertTrue(get("/activity/info/liveOrder/" + id + "?liveOrderType=today").contains("\"orderValue\":70"));
    }
}
