package com.raldefen.yinghuo.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raldefen.yinghuo.AppTestBase;
import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.MainActivity;
import com.raldefen.yinghuo.activity.skiprope.TeacherManageMainActivity;
import com.raldefen.yinghuo.bean.common.SchoolBean;
import com.raldefen.yinghuo.helper.BLEDeviceHelper;
import com.raldefen.yinghuo.helper.BlePermissionHelper;
import com.raldefen.yinghuo.helper.SkipRopeCmdHelper;
import com.raldefen.yinghuo.info.AppSession;
import com.raldefen.yinghuo.service.BTScanService;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;

import standin.rope.StandInRope;

/** A teacher of a school (set up over the server's API), signed in through the app; helpers for classes, students and ropes. */
public abstract class TeacherTestBase extends AppTestBase {
    static final String PASSWORD = "secret6";
    static final String SCHOOL_CODE = "2468";
    private static int phones;

    String teacherToken;
    long schoolId;

    @After
    public void forgetRopes() throws Exception {
        StandInRope.switchOffAll();
        for (Class<?> c : new Class<?>[]{BLEDeviceHelper.class, SkipRopeCmdHelper.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    static String newPhone() {
        return "1380000" + String.format("%04d", ++phones);
    }

    /** A school created by an administrator, with the join code SCHOOL_CODE; returns its id. */
    static long school(String name) throws Exception {
        String admin = server.issueToken(server.createAccount(newPhone(), PASSWORD, 3, "管理员"));
        return array(http("POST", "/school/info/onApp", admin, "{\"name\":\"" + name + (++phones) + "\",\"joinCode\":\"" + SCHOOL_CODE + "\"}"), "data")
                .get(0).getAsJsonObject().getAsJsonObject("school").get("id").getAsLong();
    }

    /** A teacher who joined a school, signed in: the main screen (the session knows the teacher's school). */
    MainActivity signedInTeacher() throws Exception {
        schoolId = school("第一小学");
        String phone = newPhone();
        teacherToken = server.issueToken(server.createAccount(phone, PASSWORD, 2, "王老师"));
        joinSchool();
        MainActivity main = (MainActivity) signIn(phone, PASSWORD);
        JsonObject joined = JsonParser.parseString(http("GET", "/school/teacher/join", teacherToken, null)).getAsJsonObject()
                .getAsJsonArray("data").get(0).getAsJsonObject();
        AppSession.getInstance().setSchool(new Gson().fromJson(joined.get("school"), SchoolBean.class));
        return main;
    }

    /** The teacher (teacherToken) joins the school with its code (over the API). */
    void joinSchool() throws Exception {
        http("POST", "/school/teacher/join", teacherToken, "{\"schoolId\":" + schoolId + ",\"params\":{\"joinPasswd\":\"" + SCHOOL_CODE + "\"}}");
    }

    /** The teacher's class (over the API). */
    JsonObject newClass(String name, int grade) throws Exception {
        return data(http("POST", "/clazz/info/byTeacher", teacherToken, "{\"name\":\"" + name + "\",\"grade\":" + grade
                + ",\"schoolId\":" + schoolId + "}")).getAsJsonObject("schoolClass");
    }

    /** A student the teacher adds to the class with a rope (over the API); returns the member. */
    JsonObject addStudent(JsonObject c, String name, int gender, String rope) throws Exception {
        return data(http("POST", "/clazz/student/join/byTeacher", teacherToken, "{\"classId\":" + c.get("id") + ",\"name\":\"" + name
                + "\",\"gender\":" + gender + ",\"ropeMacAddr\":\"" + rope + "\"}"));
    }

    /** The number of students in the class (over the API). */
    int members(JsonObject c) {
        try {
            return array(http("GET", "/clazz/student/search?classId=" + c.get("id"), teacherToken, null), "data").size();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A task on every day from a week ago to a week ahead (over the API); returns the task. */
    JsonObject newTask(JsonObject c, int taskSubType, int taskValue) throws Exception {
        String tasks = http("POST", "/clazz/task/byTeacher", teacherToken, "{\"classIds\":[" + c.get("id") + "],\"tasks\":[{\"taskSubType\":"
                + taskSubType + ",\"taskValue\":" + taskValue + ",\"startDate\":\"" + LocalDate.now().minusDays(7) + "\",\"endDate\":\""
                + LocalDate.now().plusDays(7) + "\",\"sun\":1,\"mon\":1,\"tue\":1,\"wed\":1,\"thu\":1,\"fri\":1,\"sat\":1}]}");
        return JsonParser.parseString(tasks).getAsJsonObject().getAsJsonArray("tasks").get(0).getAsJsonObject();
    }

    /** The teacher's tasks of this week (over the API). */
    JsonArray tasks() throws Exception {
        return data(http("GET", "/clazz/task/rope?role=2&dateType=week&queryDate=" + LocalDate.now(), teacherToken, null)).getAsJsonArray("tasks");
    }

    /** The teacher tab's screen, started on its own: Robolectric cannot run TeachFragment's LocalActivityManager. */
    static TeacherManageMainActivity teachTab() throws Exception {
        TeacherManageMainActivity tab = (TeacherManageMainActivity) launch(new Intent(RuntimeEnvironment.getApplication(), TeacherManageMainActivity.class));
        ListView list = tab.findViewById(R.id.list_work);
        // both loads (classes, this week's tasks) are in when the progress dialog closes
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return tab;
    }

    /** Grants Bluetooth, switches it on and registers the scanning service the quiz presenters bind. */
    static void bluetoothOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(BlePermissionHelper.getRequiredPermissions());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        Intent scan = new Intent(app, BTScanService.class).putExtra("flag", 7).putExtra("devId", SkipRopeCmdHelper.ROPE_MARK);
        BTScanService service = Robolectric.buildService(BTScanService.class, scan).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BTScanService.class), service.onBind(scan));
    }

    // ---------------------------------------------------------------- small helpers

    static String screen(Activity a) {
        return texts(a.getWindow().getDecorView()).toString();
    }

    /** Clicks a view of an activity, dialog or view. */
    static void click(Object in, int id) {
        (in instanceof Activity ? ((Activity) in).findViewById(id) : in instanceof Dialog ? ((Dialog) in).findViewById(id)
                : ((View) in).findViewById(id)).performClick();
    }

    /** Types into a field of the activity, or of the latest dialog when a is null. */
    static void type(Activity a, int id, String text) {
        ((EditText) (a == null ? ShadowDialog.getLatestDialog().findViewById(id) : a.findViewById(id))).setText(text);
    }

    /** Clicks a view of the latest dialog. */
    static Dialog inDialog(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(id).performClick();
        idle();
        return d;
    }

    static Activity opened(Activity from) throws Exception {
        idle();
        return next(from);
    }

    static JsonArray array(String body, String key) {
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonArray(key);
    }

}
