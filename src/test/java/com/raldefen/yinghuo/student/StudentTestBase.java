package com.raldefen.yinghuo.student;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raldefen.yinghuo.AppTestBase;
import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.MainActivity;
import com.raldefen.yinghuo.bean.health.FamilyMemberInfo;
import com.raldefen.yinghuo.helper.BlePermissionHelper;
import com.raldefen.yinghuo.helper.SkipRopeCmdHelper;
import com.raldefen.yinghuo.info.StorageManager;
import com.raldefen.yinghuo.service.BTScanService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.time.LocalDate;

import app.dao.DataObjectDao;

/** A signed-in student with a bound stand-in rope; a teacher's class and tasks set up over the server's HTTP API. */
public abstract class StudentTestBase extends AppTestBase {
    static final String ROPE = "3B4C3BF9";
    static final String PASSWORD = "secret6";
    private static int phones;

    long studentId;
    String studentToken;

    String phone;

    /** A girl aged 9 (grade 3) who bound the rope on this phone, signed in: the main screen. */
    MainActivity signedInStudent() throws Exception {
        newStudent();
        return (MainActivity) signIn(phone, PASSWORD);
    }

    /** The same girl before she signs in (her token in studentToken). */
    void newStudent() throws Exception {
        phone = "1370000" + String.format("%04d", ++phones);
        studentId = server.createAccount(phone, PASSWORD, 1, "小红");
        studentToken = server.issueToken(studentId);
        String birthday = LocalDate.now().minusYears(9).minusMonths(2).toString();
        http("PUT", "/user/account/info", studentToken, "{\"gender\":1,\"birthday\":\"" + birthday + "\"}");
        // the row CommonDeviceBindActivity saves for a bound rope
        FamilyMemberInfo.FamilyMemberBindInfo bind = new FamilyMemberInfo.FamilyMemberBindInfo();
        bind.bindType = 21;
        bind.deviceId = "12";
        bind.deviceLabel = "0765";
        bind.bindValue = ROPE;
        DataObjectDao.getInstance().add(bind);
        Application app = RuntimeEnvironment.getApplication();
        // a phone with its storage mounted: the app's folders exist as after its start
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StorageManager.getInstance().createAppDirectories();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(BlePermissionHelper.getRequiredPermissions());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        Intent scan = new Intent(app, BTScanService.class).putExtra("flag", 7).putExtra("devId", SkipRopeCmdHelper.ROPE_MARK);
        BTScanService service = Robolectric.buildService(BTScanService.class, scan).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BTScanService.class), service.onBind(scan));
    }

    /** A teacher's class of grade 3 with tasks (type, value pairs) on every day around today; returns the class (id, classCode, first taskId). */
    static JsonObject classWithTask(int... typeAndValue) throws Exception {
        String teacher = server.issueToken(server.createAccount("1390000" + String.format("%04d", ++phones), PASSWORD, 2, "王老师"));
        JsonObject c = data(http("POST", "/clazz/info/byTeacher", teacher, "{\"name\":\"二班\",\"grade\":3}")).getAsJsonObject("schoolClass");
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < typeAndValue.length; i += 2) {
            list.append(i == 0 ? "" : ",").append("{\"taskSubType\":").append(typeAndValue[i]).append(",\"taskValue\":").append(typeAndValue[i + 1])
                    .append(",\"startDate\":\"").append(LocalDate.now().minusDays(7)).append("\",\"endDate\":\"").append(LocalDate.now().plusDays(7))
                    .append("\",\"sun\":1,\"mon\":1,\"tue\":1,\"wed\":1,\"thu\":1,\"fri\":1,\"sat\":1}");
        }
        String tasks = http("POST", "/clazz/task/byTeacher", teacher, "{\"classIds\":[" + c.get("id") + "],\"tasks\":[" + list + "]}");
        c.addProperty("taskId", JsonParser.parseString(tasks).getAsJsonObject().getAsJsonArray("tasks").get(0).getAsJsonObject().get("id").getAsLong());
        return c;
    }

    /** Joins the class over the API with the given token. */
    static JsonObject join(JsonObject c, String token, String name) throws Exception {
        return data(http("POST", "/clazz/student/join", token, "{\"classId\":" + c.get("id") + ",\"name\":\"" + name + "\",\"gender\":1}"));
    }

    /** Taps start on the skip screen and lets the 3-2-1 countdown run: the rope has heard the start command. */
    static void startSkipping(Activity skip) {
        skip.findViewById(R.id.btn_start).performClick();
        passTime(3500);
    }

    static void passTime(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Launches what the activity started last (after letting pending work run). */
    static Activity opened(Activity from) throws Exception {
        idle();
        return next(from);
    }
}
