package com.raldefen.yinghuo.hd;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raldefen.yinghuo.AppTestBase;
import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.hd.HDDetailActivity;
import com.raldefen.yinghuo.info.App;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

/** Helpers of the HD job tests: accounts, activities made over the backend as a fixture, screen lookups. */
public abstract class HdTestBase extends AppTestBase {

    /** A time the given minutes from now, as the backend keeps it. */
    static String at(int minutes) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + minutes * 60000L));
    }

    /** Creates an account (role 1 student, 2 teacher, 3 school) and signs it in; returns the screen the app opens. */
    static Activity as(String phone, int role) throws Exception {
        if (!created.contains(server.port() + phone + ",")) {
            server.createAccount(phone, "secret", role, "用户" + phone.substring(9));
            created += server.port() + phone + ",";
        }
        return signIn(phone, "secret");
    }

    private static String created = "";

    /** Calls the backend as the signed-in user: form fields as name/value pairs, or one JSON text. */
    static JsonObject call(String method, String path, String... form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", App.accessToken);
        if (form.length > 0) {
            StringBuilder body = new StringBuilder();
            boolean json = form.length == 1;
            if (json)
                body.append(form[0]);
            for (int i = 0; !json && i < form.length; i += 2)
                body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", json ? "application/json" : "application/x-www-form-urlencoded");
            c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return JsonParser.parseString(s.next()).getAsJsonObject();
        }
    }

    /** Publishes an activity as the signed-in user (start/end in minutes from now); returns its id. */
    static long publish(String name, int start, int end, String... more) throws Exception {
        String[] form = new String[8 + more.length];
        String[] base = {"activityInfo.name", name, "activityInfo.exeStartTime", at(start), "activityInfo.exeEndTime", at(end),
                "activityInfo.actionType", "100"};
        System.arraycopy(base, 0, form, 0, 8);
        System.arraycopy(more, 0, form, 8, more.length);
        return call("POST", "/activity/info/byUser", form).getAsJsonObject("data").getAsJsonObject("activityInfo").get("id").getAsLong();
    }

    /** A record of the signed-in user for an activity, made the given minutes ago. */
    static long record(long activityId, int num, int seconds, int minutesAgo) throws Exception {
        JsonObject r = call("POST", "/action/info/byUser", "{\"actionType\":100,\"num\":" + num + ",\"mainValue\":" + num
                + ",\"duration\":" + seconds * 100 + ",\"startTime\":\"" + at(-minutesAgo) + "\",\"bizType\":200,"
                + "\"params\":{\"activityId\":" + activityId + "}}");
        return r.getAsJsonObject("data").getAsJsonObject("record").get("id").getAsLong();
    }

    static String q(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }

    static String get(String path) throws Exception {
        return call("GET", path).toString();
    }

    /** {@link #get} for a wait's condition. */
    static String get0(String path) {
        try {
            return get(path);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Opens an activity's detail as a row of the lists does, and waits for it. */
    static HDDetailActivity detail(long id) throws Exception {
        HDDetailActivity d = (HDDetailActivity) launch(new Intent(RuntimeEnvironment.getApplication(), HDDetailActivity.class)
                .putExtra("actionId", String.valueOf(id)));
        assertTrue(waitFor(() -> text(d, R.id.tv_name).length() > 0));
        return d;
    }

    /** Types into the latest InputTextDialog and confirms it. */
    static void input(String value) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_input)).setText(value);
        d.findViewById(R.id.dialog_btn_join).performClick();
    }

    /** Lays a list out so its rows exist as views. */
    static ListView laidOut(ListView lv) {
        lv.measure(0, 0);
        lv.layout(0, 0, 1000, 4000);
        return lv;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }
}
