package com.raldefen.yinghuo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.raldefen.yinghuo.activity.common.LoginActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import com.raldefen.yinghuo.db.DBOpenHelper;
import com.raldefen.yinghuo.helper.BLEDeviceHelper;
import com.raldefen.yinghuo.helper.SkipRopeCmdHelper;
import com.zenrelio.bleTools.BleAdvertisingHelper;
import com.zenrelio.bleTools.BleScanHelper;
import com.zenrelio.bleTools.scanner.ScanManager;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.info.AppConstants;
import com.raldefen.yinghuo.info.AppSession;
import com.raldefen.yinghuo.models.http.HttpUtils;

import standin.rope.StandInRope;
import standin.server.StandInServer;

/**
 * Base of the job tests: the backend stand-in runs in-process, the app is started from its launcher as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start(0);
        System.setProperty("yinghuo.apiBaseUrl", "http://127.0.0.1:" + server.port());
    }

    @Before
    public void pointAppAtServer() {
        AppConstants.ApiUrls.apiBaseUrl = server.baseUrl();
        AppConstants.ApiUrls.appBaseUrl = server.baseUrl();
    }

    /** The process ends with each test: the next test's app must not find this one's open database. */
    @After
    public void endProcess() throws Exception {
        // answers still on their way would reach the next test's app
        waitFor(() -> true);
        DBOpenHelper.closeHelper();
        for (String name : new String[]{"instance", "readDb", "writeDb"}) {
            Field f = DBOpenHelper.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        AppSession.getInstance().clear();
        // the Bluetooth helpers are singletons made for this test's app
        StandInRope.switchOffAll();
        for (Class<?> c : new Class<?>[]{BLEDeviceHelper.class, SkipRopeCmdHelper.class, BleAdvertisingHelper.class, BleScanHelper.class, ScanManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Starts the activity of an intent and returns it resumed. */
    @SuppressWarnings("unchecked")
    protected static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return c.get();
    }

    /** Starts the manifest's launcher activity. */
    protected static Activity launchApp() throws ClassNotFoundException {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        return launch(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg));
    }

    /** Signs in through the login screen and returns the screen the app goes to. */
    protected static Activity signIn(String phone, String password) throws ClassNotFoundException {
        Activity login = launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.edit_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        ShadowToast.reset();
        while (shadowOf(login).getNextStartedActivity() != null) {
            // forget the screens started before this sign-in
        }
        login.findViewById(R.id.btn_login).performClick();
        // a refused sign-in ends with the server's message as a toast
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || (ShadowToast.getLatestToast() != null && !App.getInstance().isLoggedIn()));
        return shadowOf(login).peekNextStartedActivity() == null ? login : next(login);
    }

    /** Starts the activity the given one started last, if any. */
    protected static Activity next(Activity from) throws ClassNotFoundException {
        Intent i = shadowOf(from).getNextStartedActivity();
        return i == null ? null : launch(i);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's HTTP calls not yet answered. */
    private static int callsInFlight() {
        try {
            Field instance = HttpUtils.class.getDeclaredField("instance"), client = HttpUtils.class.getDeclaredField("client");
            instance.setAccessible(true);
            client.setAccessible(true);
            Object http = instance.get(null);
            return http == null ? 0 : ((OkHttpClient) client.get(http)).dispatcher().runningCallsCount();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until the app has its answers to all HTTP calls and the condition holds
     * (answers come on other threads, and a screen may have sent the same request twice).
     */
    protected static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (callsInFlight() == 0) {
                idle();
                if (callsInFlight() == 0 && condition.getAsBoolean())
                    return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Lets the given time pass on the main looper. */
    protected static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets time pass on the main looper (rope answers, downloads, timers) until the condition holds. */
    protected static boolean passTimeUntil(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            pass(100);
            if (condition.getAsBoolean())
                return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Calls the backend stand-in directly with the given Authorization and JSON body (or none); returns the answer. */
    protected static String http(String method, String path, String token, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", token);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected static JsonObject data(String body) {
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of the visible TextViews under a view. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }
}
