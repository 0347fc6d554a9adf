/*
 * Drives the profile screens end to end against the test server. Each test signs in a fresh user,
 * clicks through the My tab and its sub-screens, and checks both the server's user record and what
 * the local database and the App singleton keep. Activity results are delivered by hand with
 * receiveResult, because Robolectric only records the started intents. Server-side effects are
 * polled with waitFor rather than checked once. A restart is simulated by calling app.onCreate
 * again and relaunching.
 */
package com.raldefen.yinghuo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.ChangeAccountSelActivity;
import com.raldefen.yinghuo.activity.common.FeedbackActivity;
import com.raldefen.yinghuo.activity.common.MainActivity;
import com.raldefen.yinghuo.activity.common.MessageListActivity;
import com.raldefen.yinghuo.activity.common.PasswordSetActivity;
import com.raldefen.yinghuo.activity.common.UserSettingActivity;
import com.raldefen.yinghuo.bean.LoginResponseBean;
import com.raldefen.yinghuo.bean.UserInfo;
import com.raldefen.yinghuo.dialog.CWheelPickerDialog;
import com.raldefen.yinghuo.helper.ImageHelper;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.widget.WheelPickerView;
import com.zenrelio.imagepicker.activities.PhotoSelectorActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.dao.DataObjectDao;

/** The "My" tab, the user's settings, switching accounts and feedback, from a signed-in user. */
public class ProfileJobsTest extends CommonTestBase {

    /**
     * Fetches and parses the user's record on every call, so a waitFor predicate sees fresh server
     * state each time it polls.
     */
    private static JsonObject info(long id) {
        return JsonParser.parseString(server.userInfoJson(id)).getAsJsonObject();
    }

    /** Turns a wheel of a picker as a finger would, so the picker hears of the new value. */
    private static void spin(CWheelPickerDialog picker, int wheelId, int value) {
        // The old value is read before setValue, so onValueChange gets the same old and new pair a
        // real turn would report.
        WheelPickerView wheel = picker.findViewById(wheelId);
        int old = wheel.getValue();
        wheel.setValue(value);
        picker.onValueChange(wheel, old, value);
    }

    @Test
    public void myTabShowsTheUserAndAGalleryAvatarIsUploadedAndKeptAfterRestart() throws Exception {
        String phone = newPhone();
        MainActivity main = signedIn("小明", phone);
        // The user's id as the server knows it, used to read the server-side record.
        long id = Long.parseLong(App.getUserId());
        myTab(main);
        assertEquals("小明", text(main, R.id.tv_name));

        // Set before the picker opens, so MediaStandIn's query returns this file as the single
        // gallery row.
        MediaStandIn.picked = galleryPicture("me.png").getPath();
        // Both read permissions are granted, so whichever one the picker checks on the emulated
        // SDK level is held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        main.findViewById(R.id.img_head).performClick();
        idle();
        withText(main.getWindow().getDecorView(), main.getString(R.string.select_pic)).performClick();
        // Only the intent is recorded, so the picker activity is launched from it by hand.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        PhotoSelectorActivity picker = (PhotoSelectorActivity) launch(pick);
        // Waits for the picker's grid to load the gallery row; rowsOf stays 0 until the grid and
        // its adapter exist.
        assertTrue(waitFor(() -> rowsOf(picker) > 0));
        gridOf(picker).performItemClick(null, 0, 0);
        // The confirm button whose label shows one of one chosen.
        withText(picker.getWindow().getDecorView(), "完成(1/1)").performClick();
        // Hands the picker's result code and data to the main screen, as the system would on
        // return.
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // the system's crop screen writes the cropped picture where the app asked
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Writes the file the crop screen would produce, at the path the app gave it, before
        // reporting success.
        picture(new File(ImageHelper.CROP_IMAGE_PATH), Color.RED);
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The upload counts as done once the server record holds a non-empty headUrl.
        assertTrue(waitFor(() -> info(id).has("headUrl") && !info(id).get("headUrl").getAsString().isEmpty()));
        String url = info(id).get("headUrl").getAsString();
        // App's cached header URL must then catch up with the server's value.
        assertTrue(waitFor(() -> url.equals(App.getInstance().getHeaderUrl())));

        // a new process reads the stored user
        app.onCreate();
        // After onCreate runs again, the stored user must still carry the uploaded URL.
        assertEquals(url, App.getInstance().getHeaderUrl());
        MainActivity again = (MainActivity) next(launchApp());
        myTab(again);
        assertEquals("小明", text(again, R.id.tv_name));
    }

    /**
     * First GridView found depth-first in the window, or null.
     */
    private static GridView gridOf(Activity a) {
        return (GridView) find(a.getWindow().getDecorView(), GridView.class);
    }

    private static int rowsOf(Activity a) {
        GridView g = gridOf(a);
        // Zero before the grid exists and before its adapter is set, so polling never throws.
        return g == null || g.getAdapter() == null ? 0 : g.getAdapter().getCount();
    }

    /**
     * Depth-first search that returns the first view, the root included, that is an instance of
     * the given type, or null if none is.
     */
    private static android.view.View find(android.view.View v, Class<?> type) {
        if (type.isInstance(v))
            return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View f = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (f != null)
                    return f;
            }
        return null;
    }

    @Test
    public void userSettingsSaveNicknameGenderWeightAndPasswordOnTheServerAndLocally() throws Exception {
        String phone = newPhone();
        MainActivity main = signedIn("小华", phone);
        long id = Long.parseLong(App.getUserId());
        myTab(main);
        // Opens the user settings screen from the My tab.
        main.findViewById(R.id.list_user).performClick();
        UserSettingActivity settings = (UserSettingActivity) opened(main);

        settings.findViewById(R.id.view_name_set).performClick();
        // The nickname dialog is the latest one shown.
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.et_input)).setText("华华");
        name.findViewById(R.id.dialog_btn_join).performClick();
        // Waits until the server holds the new nickname.
        assertTrue(waitFor(() -> "华华".equals(info(id).get("nickName").getAsString())));

        settings.findViewById(R.id.view_gender).performClick();
        CWheelPickerDialog gender = (CWheelPickerDialog) ShadowDialog.getLatestDialog();
        // Gender wheel to index 1, which the screen must show as 女 and the server must store as 1.
        spin(gender, R.id.picker1, 1);
        gender.findViewById(R.id.tv_finish).performClick();
        assertEquals("女", text(settings, R.id.tv_gender));
        assertTrue(waitFor(() -> info(id).has("gender") && info(id).get("gender").getAsInt() == 1));

        settings.findViewById(R.id.view_weight).performClick();
        CWheelPickerDialog weight = (CWheelPickerDialog) ShadowDialog.getLatestDialog();
        // Three wheels set to 4, 5 and 5: the screen then reads 45.5 and the server stores 45500,
        // a thousand times the shown value.
        spin(weight, R.id.picker2, 4);
        spin(weight, R.id.picker3, 5);
        spin(weight, R.id.picker4, 5);
        weight.findViewById(R.id.tv_finish).performClick();
        assertTrue(waitFor(() -> info(id).has("weight") && info(id).get("weight").getAsInt() == 45500));

        settings.findViewById(R.id.view_id).performClick();
        // The password screen is opened from the settings screen, not from the main one.
        PasswordSetActivity password = (PasswordSetActivity) opened(settings);
        ((EditText) password.findViewById(R.id.edit_password)).setText("newpass8");
        ((EditText) password.findViewById(R.id.edit_password_confirm)).setText("newpass8");
        password.findViewById(R.id.btn_submit).performClick();
        // The screen closes itself once the change succeeds.
        assertTrue(waitFor(password::isFinishing));

        // Reads the user row from the local database by id, showing that all three changes were
        // stored locally as well as on the server.
        UserInfo local = (UserInfo) DataObjectDao.getInstance().getByColumn("id", String.valueOf(id), UserInfo.class);
        assertEquals("华华", local.nickName);
        assertEquals(1, local.gender);
        assertEquals(45500, local.weight);
        // A fresh settings screen must read gender and weight back from stored data.
        UserSettingActivity reopened = (UserSettingActivity) launch(new Intent(app, UserSettingActivity.class));
        assertEquals("女", text(reopened, R.id.tv_gender));
        assertEquals("45.5", text(reopened, R.id.tv_weight));
        // closed untouched, the picker keeps a weight whose tenth a float can't hold exactly
        reopened.findViewById(R.id.view_weight).performClick();
        CWheelPickerDialog again = (CWheelPickerDialog) ShadowDialog.getLatestDialog();
        // Moves only the tenth wheel, so 45.5 becomes 45.3.
        spin(again, R.id.picker4, 3);
        again.findViewById(R.id.tv_finish).performClick();
        // Reopens the weight picker and finishes without touching it; the shown weight must stay
        // 45.3 and not drift through a float round-trip.
        reopened.findViewById(R.id.view_weight).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish).performClick();
        assertEquals("45.3", text(reopened, R.id.tv_weight));
        // The new password now signs in.
        assertTrue(signIn(phone, "newpass8") instanceof MainActivity);
    }

    @Test
    public void switchingToAnotherStoredAccountRestoresItsUserAndToken() throws Exception {
        // Two accounts are signed in one after the other, so the second is current.
        signedIn("甲");
        String tokenA = App.accessToken;
        MainActivity main = signedIn("乙");
        // Each sign-in gets its own token.
        assertFalse(tokenA.equals(App.accessToken));
        myTab(main);
        main.findViewById(R.id.list_user).performClick();
        UserSettingActivity settings = (UserSettingActivity) opened(main);
        settings.findViewById(R.id.btn_change).performClick();
        ChangeAccountSelActivity change = (ChangeAccountSelActivity) opened(settings);
        // The account list; the click below goes to the parent of the view showing the nickname,
        // which is the row itself.
        LinearLayout accounts = change.findViewById(R.id.linear_account);
        ((android.view.View) withText(accounts, "甲").getParent()).performClick();

        // Choosing an account opens a new main screen.
        MainActivity switched = (MainActivity) opened(change);
        assertEquals("甲", App.getInstance().getNickName());
        assertEquals(tokenA, App.accessToken);
        // 乙 can be switched back to
        assertEquals(2, DataObjectDao.getInstance().listAll(LoginResponseBean.AccessBean.class).size());
        myTab(switched);
        assertEquals("甲", text(switched, R.id.tv_name));
        // The server answers the restored token with the first account's info, so the token is
        // live and not only stored.
        assertTrue(http("GET", "/user/account/info", App.accessToken, null).contains("\"nickName\":\"甲\""));
        // the next start stays with the chosen account
        app.onCreate();
        assertEquals("甲", App.getInstance().getNickName());
        assertEquals(tokenA, App.accessToken);
    }

    @Test
    public void feedbackWithAPictureIsSentEmptyTextIsRefusedAndRepliesAreListed() throws Exception {
        MainActivity main = signedIn("小东");
        myTab(main);
        main.findViewById(R.id.list_service).performClick();
        FeedbackActivity feedback = (FeedbackActivity) opened(main);
        ((EditText) feedback.findViewById(R.id.edit_contacts)).setText("13512345678");
        // Only the contact field is filled, so submitting must be refused with a toast while the
        // screen stays open.
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals("请先输入反馈内容。", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        // Only the older read permission is granted here.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        feedback.findViewById(R.id.btn_add_pic).performClick();
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        // Feedback uses the system picker, so its result is fed back by hand below.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Set before the result is delivered, so a media query made while handling it returns this
        // file's path.
        MediaStandIn.picked = galleryPicture("bug.png").getPath();
        // MediaStandIn ignores the URI and answers every query with the same row.
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ((EditText) feedback.findViewById(R.id.editValue)).setText("跳绳计数不准");
        feedback.findViewById(R.id.btn_submit).performClick();
        // Sending succeeds and closes the screen.
        assertTrue(waitFor(feedback::isFinishing));

        // The feedback screen opens the message list as it closes.
        MessageListActivity list = (MessageListActivity) opened(feedback);
        assertTrue(waitFor(() -> screen(list).contains("跳绳计数不准")));
        // Reads the first entry of the server's feedback page to confirm a picture URL was stored
        // with it.
        JsonObject sent = JsonParser.parseString(http("GET", "/user/feedback/onApp?pageNum=1&pageSize=20", App.accessToken, null))
                .getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
        assertNotNull(sent.get("picUrl1"));
        // After the server replies, a freshly launched list must show the answer.
        server.answerFeedback(sent.get("id").getAsLong(), "已修复，请更新");
        MessageListActivity again = (MessageListActivity) launch(new Intent(app, MessageListActivity.class));
        assertTrue(waitFor(() -> screen(again).contains("已修复，请更新")));
    }
}
