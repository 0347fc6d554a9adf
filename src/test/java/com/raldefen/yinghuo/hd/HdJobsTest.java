/*
 * Walks through the online activity screens end to end: listing with tabs, paging and pull to
 * refresh, and publishing single and team activities. It also covers editing, copying, deleting
 * and quitting, searching, and joining with a password. Each test signs in with as, prepares
 * activities through the test server with publish or call, then drives real activities. Screens
 * started for a result are launched by hand from the captured intent, and their results are
 * returned with receiveResult. Server state is checked with GET requests after the UI acts, and
 * waitFor polls until asynchronous loads reach the views.
 */
package com.raldefen.yinghuo.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.HDOnlineJoinSetActivity;
import com.raldefen.yinghuo.activity.common.HDPublishOnlineActivity;
import com.raldefen.yinghuo.activity.hd.HDDetailActivity;
import com.raldefen.yinghuo.activity.hd.HDJoinSelTeamActivity;
import com.raldefen.yinghuo.activity.hd.HDSearchActivity;
import com.raldefen.yinghuo.activity.hd.HDSearchResultActivity;
import com.raldefen.yinghuo.activity.hd.HDSelectActivity;
import com.raldefen.yinghuo.activity.hd.HDTeamModelActivity;
import com.raldefen.yinghuo.activity.hd.HDTeamStructureActivity;
import com.raldefen.yinghuo.activity.hd.JoinHdDialog;
import com.raldefen.yinghuo.activity.hd.SkipRopeMyPkListActivity;
import com.raldefen.yinghuo.bean.hd.ActivityInfo;
import com.raldefen.yinghuo.widget.RefreshListView;
import com.raldefen.yinghuo.widget.WheelPickerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Jobs 1–5 of the online activities: list, publish, edit/copy/delete/quit, search and detail, join. */
public class HdJobsTest extends HdTestBase {

    /** Home tab's activity button, as a signed-in user finds it. */
    private static SkipRopeMyPkListActivity openList(Activity main) throws Exception {
        main.findViewById(R.id.btn_group).performClick();
        // next(main) takes the activity the click started.
        return (SkipRopeMyPkListActivity) next(main);
    }

    private static int rows(ListView lv) {
        // The adapter counts header views such as the refresh header, so they are subtracted: one
        // header and one activity give 2 - 1 = 1.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount();
    }

    @Test
    public void listShowsTabsPagesAndPullToRefresh() throws Exception {
        as("13700000001", 3);
        long official = publish("官方赛", 60, 600);
        as("13700000002", 2);
        // The second account signs up for the official activity, the one row its first tab shows
        // below.
        call("POST", "/activity/signInfo/byUser", "activityId", String.valueOf(official));
        // 21 activities of its own, one more than the page of 20 seen below, so a second page is
        // needed.
        for (int i = 0; i < 21; i++)
            publish("师生赛" + i, 60 + i, 600);

        SkipRopeMyPkListActivity list = openList(as("13700000002", 2));
        // Both lists are private fields of the activity, read by name through field.
        RefreshListView first = field(list, "firstPkList");
        RefreshListView second = field(list, "secondPkList");
        assertTrue(waitFor(() -> rows(first) == 1));
        assertTrue(texts(laidOut(first)).contains("官方赛"));

        ((com.raldefen.yinghuo.widget.TitleThreeView) list.findViewById(R.id.top_title)).performMiddleClick();
        assertTrue(waitFor(() -> rows(second) == 20));
        // First visible 17, 4 visible and 21 total puts the last row on screen (17 + 4 = 21). An
        // idle scroll state then loads the next page, adding the 21st activity.
        list.scrollListener.onScroll(second, 17, 4, 21);
        list.scrollListener.onScrollStateChanged(second, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(waitFor(() -> rows(second) == 21));

        // Published after both pages loaded, so only a refresh can show it.
        long added = publish("新加的赛", 1000, 2000);
        long t = SystemClock.uptimeMillis();
        // The list is first reported at its top, row 0, before the pull.
        list.scrollListener.onScroll(second, 0, 4, 21);
        // Down at y 10, a move to y 800 and up, all sharing one downTime over 100 ms, form the
        // pull-to-refresh drag.
        second.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        second.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 800, 0));
        second.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 800, 0));
        // the first page again, led by the newest activity (the first row is under the refresh header)
        assertTrue(waitFor(() -> rows(second) == 20 && ((ActivityInfo) second.getItemAtPosition(1)).name.equals("新加的赛")));
        // Position 1 is the first activity, just below the refresh header at 0.
        second.performItemClick(null, 1, 0);
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(HDDetailActivity.class.getName(), open.getComponent().getClassName());
        // The detail screen receives the activity id as a string extra named actionId.
        assertEquals(String.valueOf(added), open.getStringExtra("actionId"));
    }

    /**
     * Sets the dialog's four wheels to month, day, hour and minute. Calendar months start at 0,
     * hence + 1, and no year is set.
     */
    private static void pickTime(Activity pub, int viewId, Calendar c) {
        pub.findViewById(viewId).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        int[] ids = {R.id.picker1, R.id.picker2, R.id.picker3, R.id.picker4};
        int[] v = {c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
        for (int i = 0; i < 4; i++)
            ((WheelPickerView) d.findViewById(ids[i])).setValue(v[i]);
        d.findViewById(R.id.tv_finish).performClick();
    }

    /**
     * inMinutes(10) followed by inMinutes(5) gives an end five minutes before the start.
     */
    private static Calendar inMinutes(int m) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, m);
        return c;
    }

    /**
     * Copies the image view's bitmap pixels row by row and decodes them with ZXing; decode throws
     * when no code is found, failing the test.
     */
    private static String decodeQr(ImageView view) throws Exception {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    @Test
    public void publishRefusesBadInputThenSharesACardWithItsQrCode() throws Exception {
        SkipRopeMyPkListActivity list = openList(as("13700000011", 3));
        list.findViewById(R.id.btn_add).performClick();
        HDSelectActivity select = (HDSelectActivity) next(list);
        select.findViewById(R.id.hd_count).performClick();
        HDPublishOnlineActivity pub = (HDPublishOnlineActivity) next(select);

        // Publishing with an empty name is refused first.
        pub.findViewById(R.id.btn_header_right_two).performClick();
        assertEquals("请输入活动名称!", ShadowToast.getTextOfLatestToast());
        ((EditText) pub.findViewById(R.id.edit_name)).setText("春季跳绳赛");
        pickTime(pub, R.id.btn_start_time, inMinutes(10));
        // An end five minutes before the start gets its own toast, and the end is then moved to
        // three hours after now.
        pickTime(pub, R.id.btn_end_time, inMinutes(5));
        pub.findViewById(R.id.btn_header_right_two).performClick();
        assertEquals("结束时间不能早于开始时间！", ShadowToast.getTextOfLatestToast());
        pickTime(pub, R.id.btn_end_time, inMinutes(180));

        pub.findViewById(R.id.ll_hd_join).performClick();
        // The join settings screen is launched from the captured intent, given password 123456,
        // and its result intent is returned to the publish screen.
        Intent setIntent = shadowOf(pub).getNextStartedActivityForResult().intent;
        HDOnlineJoinSetActivity set = (HDOnlineJoinSetActivity) launch(setIntent);
        ((EditText) set.findViewById(R.id.edit_apply_password)).setText("123456");
        set.findViewById(R.id.btn_sure).performClick();
        shadowOf(pub).receiveResult(setIntent, Activity.RESULT_OK, shadowOf(set).getResultIntent());

        // No activity named 春季 exists before publishing, so the lookup after it proves the publish
        // went through.
        assertTrue(get("/activity/info/byUser?name=" + q("春季")).contains("\"data\":[]"));
        pub.findViewById(R.id.btn_header_right_two).performClick();
        // waitFor polls until the barcode image view appears, which happens after the publish.
        assertTrue(waitFor(() -> pub.findViewById(R.id.img_barcode) != null));
        String found = get("/activity/info/byUser?name=" + q("春季"));
        // The activityInfo.id of the first match is the new activity's id.
        long id = call("GET", "/activity/info/byUser?name=" + q("春季")).getAsJsonArray("data").get(0).getAsJsonObject()
                .getAsJsonObject("activityInfo").get("id").getAsLong();
        assertTrue(found, found.contains("\"orderType\":0"));
        assertTrue(get("/activity/info/byUser/" + id).contains("\"passwd\":\"123456\""));
        assertEquals("春季跳绳赛", text(pub, R.id.tv_title));
        // The decoded text ends with /<id>.do, tying the QR code to this activity.
        assertTrue(decodeQr(pub.findViewById(R.id.img_barcode)).endsWith("/" + id + ".do"));
    }

    @Test
    public void publishATeamActivityWithItsTemplateAndStructure() throws Exception {
        SkipRopeMyPkListActivity list = openList(as("13700000021", 3));
        list.findViewById(R.id.btn_add).performClick();
        HDSelectActivity select = (HDSelectActivity) next(list);
        select.findViewById(R.id.hd_team).performClick();
        HDPublishOnlineActivity pub = (HDPublishOnlineActivity) next(select);
        ((EditText) pub.findViewById(R.id.edit_name)).setText("班级团队赛");
        pickTime(pub, R.id.btn_start_time, inMinutes(10));
        pickTime(pub, R.id.btn_end_time, inMinutes(180));
        pub.findViewById(R.id.btn_header_right_two).performClick();
        // A team activity without a team organization is refused.
        assertEquals("请选择团队组织!", ShadowToast.getTextOfLatestToast());

        pub.findViewById(R.id.view_set_team).performClick();
        Intent modelIntent = shadowOf(pub).getNextStartedActivityForResult().intent;
        HDTeamModelActivity models = (HDTeamModelActivity) launch(modelIntent);
        models.findViewById(R.id.btn_add).performClick();
        // input answers the add prompt with the template name 三年级.
        input("三年级");
        ListView rows = models.findViewById(R.id.list);
        assertTrue(waitFor(() -> rows.getAdapter().getCount() == 1));
        // Clicking the row body opens the structure screen, where the class 一班 is added; the GET
        // below shows the template already stored on the server.
        laidOut(rows).getChildAt(0).findViewById(R.id.view_item).performClick();
        HDTeamStructureActivity structure = (HDTeamStructureActivity) next(models);
        structure.findViewById(R.id.btn_add).performClick();
        input("一班");
        assertTrue(waitFor(() -> ((ListView) structure.findViewById(R.id.list)).getAdapter().getCount() == 1));
        assertTrue(get("/user/orgTemplate/byUser").contains("三年级"));

        // Back on the template screen, ticking the checkbox and confirming selects 三年级, and the
        // result goes back to the publish screen by hand.
        laidOut(rows).getChildAt(0).findViewById(R.id.checkbox).performClick();
        models.findViewById(R.id.btn_sure).performClick();
        shadowOf(pub).receiveResult(modelIntent, Activity.RESULT_OK, shadowOf(models).getResultIntent());
        assertEquals("三年级", text(pub, R.id.tv_team_name));
        pub.findViewById(R.id.btn_header_right_two).performClick();
        assertTrue(waitFor(() -> pub.findViewById(R.id.img_barcode) != null));
        String found = get("/activity/info/byUser?name=" + q("班级团队赛"));
        assertTrue(found, found.contains("\"activityType\":1"));
    }

    @Test
    public void editCopyDeleteAndQuitAnActivity() throws Exception {
        as("13700000031", 3);
        // The owner publishes, then a second account signs up, so the quit flow has a signup to
        // remove.
        long id = publish("旧名字", 600, 2000);
        as("13700000032", 1);
        call("POST", "/activity/signInfo/byUser", "activityId", String.valueOf(id));
        HDDetailActivity mine = detail(id);
        mine.findViewById(R.id.btn_header_right).performClick();
        // For a signed-up user who did not publish, the delete button reads 退出活动.
        assertEquals("退出活动", text(mine, R.id.btn_delete));
        mine.findViewById(R.id.btn_delete).performClick();
        // button1 confirms the dialog, and the server's signCount then drops to 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(waitFor(() -> get0("/activity/info/byUser/" + id).contains("\"signCount\":0")));

        as("13700000031", 3);
        HDDetailActivity own = detail(id);
        own.findViewById(R.id.btn_header_right).performClick();
        own.findViewById(R.id.btn_edit).performClick();
        Intent editIntent = shadowOf(own).getNextStartedActivityForResult().intent;
        HDPublishOnlineActivity edit = (HDPublishOnlineActivity) launch(editIntent);
        assertEquals("编辑活动", text(edit, R.id.txt_header));
        ((EditText) edit.findViewById(R.id.edit_name)).setText("新名字");
        edit.findViewById(R.id.btn_header_right_two).performClick();
        // The latest toast is the failure message if the edit screen never finishes.
        assertTrue(ShadowToast.getTextOfLatestToast(), waitFor(edit::isFinishing));
        // The edit result is handed back by hand, and the detail screen then shows the new name.
        shadowOf(own).receiveResult(editIntent, Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> text(own, R.id.tv_name).equals("新名字")));

        // Copy opens the publish screen titled 复制活动. Publishing it unchanged creates a second
        // activity named 新名字, which is why two matches are expected.
        own.findViewById(R.id.btn_copy_hd).performClick();
        HDPublishOnlineActivity copy = (HDPublishOnlineActivity) next(own);
        assertEquals("复制活动", text(copy, R.id.txt_header));
        copy.findViewById(R.id.btn_header_right_two).performClick();
        assertTrue(waitFor(() -> copy.findViewById(R.id.img_barcode) != null));
        assertEquals(2, call("GET", "/activity/info/byUser?name=" + q("新名字")).getAsJsonArray("data").size());

        // Deleting as owner finishes the detail screen, and the server then answers 活动不存在.
        own.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(waitFor(own::isFinishing));
        assertTrue(get("/activity/info/byUser/" + id).contains("活动不存在"));
    }

    @Test
    public void searchFindsAnActivityAndOpensItsDetail() throws Exception {
        as("13700000041", 3);
        // The trailing arguments pair a field path with a value; the description set here is
        // checked on the detail screen.
        publish("秋季跳绳赛", 60, 600, "activityInfo.activityDetail", "每人每天至少跳一次");
        publish("冬季长跑", 60, 600);
        SkipRopeMyPkListActivity list = openList(as("13700000042", 1));
        list.findViewById(R.id.btn_header_right).performClick();
        HDSearchActivity search = (HDSearchActivity) next(list);
        search.findViewById(R.id.btn_search).performClick();
        // With no query, search shows a toast and starts no screen.
        assertEquals("请填写查询条件！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        ((EditText) search.findViewById(R.id.edt_name)).setText("秋季");
        search.findViewById(R.id.btn_search).performClick();
        HDSearchResultActivity result = (HDSearchResultActivity) next(search);
        ListView found = result.findViewById(R.id.list_hd);
        assertTrue(waitFor(() -> found.getAdapter().getCount() == 1));
        assertTrue(texts(laidOut(found)).contains("秋季跳绳赛"));
        // The result list has no header, so its only match is at position 0.
        found.performItemClick(null, 0, 0);
        HDDetailActivity detail = (HDDetailActivity) next(result);
        assertTrue(waitFor(() -> text(detail, R.id.tv_name).equals("秋季跳绳赛")));
        assertEquals("每人每天至少跳一次", text(detail, R.id.tv_des));
        // Nobody has signed up yet, so the count is 0 and the button offers sign-up.
        assertEquals("0", text(detail, R.id.tv_num));
        assertEquals("立即报名", text(detail, R.id.btn_join));
    }

    /** Opens the join dialog, picks the second team on its screen, types the password and confirms. */
    private static void join(HDDetailActivity detail, String password) throws Exception {
        detail.findViewById(R.id.btn_join).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof JoinHdDialog);
        dialog.findViewById(R.id.tv_team).performClick();
        // The team field starts the picker for a result, which must list both classes before the
        // second row is picked.
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        HDJoinSelTeamActivity teams = (HDJoinSelTeamActivity) launch(pick);
        ListView rows = teams.findViewById(R.id.list);
        assertTrue(waitFor(() -> rows.getAdapter().getCount() == 2));
        laidOut(rows).getChildAt(1).findViewById(R.id.view_item).performClick();
        teams.findViewById(R.id.btn_sure).performClick();
        // The picked team goes back to the detail screen while the dialog is still open, then the
        // password is typed.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, shadowOf(teams).getResultIntent());
        ((EditText) dialog.findViewById(R.id.tv_password)).setText(password);
        dialog.findViewById(R.id.dialog_btn_join).performClick();
    }

    @Test
    public void joinWithThePasswordIntoAPickedTeam() throws Exception {
        as("13700000051", 3);
        // A template 年级 with two classes is created through the API, and the id of the second
        // class, 二班, is kept to check the signup.
        long template = call("POST", "/user/orgTemplate/byUser", "{\"name\":\"年级\"}").getAsJsonObject("data").get("id").getAsLong();
        call("POST", "/user/orgStruct/byUser", "{\"orgTemplateId\":" + template + ",\"name\":\"一班\"}");
        long two = call("POST", "/user/orgStruct/byUser", "{\"orgTemplateId\":" + template + ",\"name\":\"二班\"}")
                .getAsJsonObject("data").get("id").getAsLong();
        // The trailing pairs set activityType 1, the template and the password 654321.
        long id = publish("密码团队赛", 60, 600, "activityInfo.activityType", "1", "signSetting.orgTemplateId",
                String.valueOf(template), "signSetting.passwd", "654321");

        as("13700000052", 1);
        HDDetailActivity detail = detail(id);
        join(detail, "000000");
        // A wrong password shows 活动密码错误, and the button does not switch to label_wait.
        assertTrue(waitFor(() -> "活动密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(text(detail, R.id.btn_join).equals(detail.getString(R.string.label_wait)));

        // The same detail screen is reused; join opens a new dialog each time.
        join(detail, "654321");
        assertTrue(waitFor(() -> text(detail, R.id.btn_join).equals(detail.getString(R.string.label_wait))));
        assertTrue(waitFor(() -> text(detail, R.id.tv_my_team).equals("我的团队: 二班")));
        // The server stores orgStructId as the id of 二班 in string form, the second row picked in
        // join.
        assertTrue(get("/activity/info/byUser/" + id).contains("\"orgStructId\":\"" + two + "\""));

        // 单位/部门 ticked with no team template: the app joins without asking for a team, and the join goes through
        as("13700000051", 3);
        long unit = publish("单位赛", 60, 600, "signSetting.requiredOrg", "1");
        as("13700000052", 1);
        HDDetailActivity unitDetail = detail(unit);
        unitDetail.findViewById(R.id.btn_join).performClick();
        // A single click is enough: the button switches to label_wait without any dialog step.
        assertTrue(waitFor(() -> text(unitDetail, R.id.btn_join).equals(unitDetail.getString(R.string.label_wait))));
    }
}
