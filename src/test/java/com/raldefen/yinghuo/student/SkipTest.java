/*
 * Exercises the student's home tab and own skipping with StandInRope: count target, time target,
 * free skip and the one-minute test. Each flow starts from a home-screen button, and startSkipping
 * connects the rope. The rope's jump and elapse calls feed counts and time, and passTime and
 * passTimeUntil advance the clock until the screen updates or starts the next activity. Results
 * are checked on screen, in the phone's store through localRecords, and on the test server over
 * HTTP.
 */
package com.raldefen.yinghuo.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.CommonDeviceFinishActivity;
import com.raldefen.yinghuo.activity.common.MainActivity;
import com.raldefen.yinghuo.activity.common.SkipMinuteTestActivity;
import com.raldefen.yinghuo.activity.skiprope.SkipRopeInTaskActivity;
import com.raldefen.yinghuo.activity.skiprope.SkipSelectValActivity;
import com.raldefen.yinghuo.bean.common.SportCommonBean;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.utils.DateUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import app.dao.DataObjectDao;
import standin.rope.StandInRope;

/** The student's home tab and own skipping with the rope: count, time and free skip, the finish screen, the one-minute test. */
public class SkipTest extends StudentTestBase {

    @SuppressWarnings("unchecked")
    static List<SportCommonBean> localRecords() {
        // listAll returns an untyped list, hence the cast. Tests index it with get(0) only when
        // one record is expected.
        return (List<SportCommonBean>) DataObjectDao.getInstance().listAll(SportCommonBean.class);
    }

    /**
     * Builds a local record for the signed-in user, which App.getUserId must hold as a number. It
     * is marked as uploaded (status 1), and num is repeated as the mainKey string.
     */
    static SportCommonBean record(String startTime, int jumpType, int num) {
        SportCommonBean r = new SportCommonBean();
        r.userId = Long.parseLong(App.getUserId());
        r.actionType = 100;
        r.jumpType = jumpType;
        r.mainKey = String.valueOf(num);
        r.num = num;
        r.startTime = startTime;
        r.uploadStatus = 1;
        return r;
    }

    @Test
    public void homeTabShowsTheRopeTodaysTasksBestMinuteAndTodaysTotal() throws Exception {
        JsonObject c = classWithTask(2, 50);
        newStudent();
        join(c, studentToken, "李小红");
        MainActivity main = (MainActivity) signIn(phone, PASSWORD);
        ListView tasks = main.findViewById(R.id.list_work_today);
        assertTrue(waitFor(() -> tasks.getVisibility() == View.VISIBLE));
        assertEquals(1, tasks.getAdapter().getCount());
        assertTrue(texts(tasks.getAdapter().getView(0, null, tasks)).contains("计数跳：50个"));
        assertEquals("待完成0/1", text(main, R.id.task_tag));
        assertEquals("自由跳", text(main, R.id.skip_start));

        String today = DateUtils.getCurrentDate();
        // Today's two records add up to the total, 130 + 80 = 210. The best minute is the largest
        // type-3 count on any day: the older 160, not today's 130.
        DataObjectDao.getInstance().add(record(today + " 08:00:00", 3, 130));
        DataObjectDao.getInstance().add(record(today + " 09:00:00", 4, 80));
        DataObjectDao.getInstance().add(record("2020-01-02 09:00:00", 3, 160));
        // loadHomeData is called directly so the home screen rereads the store just filled.
        main.loadHomeData();
        assertEquals("160", text(main, R.id.tv_one_min_count));
        assertEquals("210", text(main, R.id.tv_last_count));
    }

    @Test
    public void countTargetSkipShowsTheRopeLiveThenTheFinishScreenAndUploads() throws Exception {
        MainActivity main = signedInStudent();
        StandInRope rope = StandInRope.switchOn(ROPE);
        main.findViewById(R.id.btn_set_count).performClick();
        Activity select = opened(main);
        assertTrue(select instanceof SkipSelectValActivity);
        // The count target defaults to 100, and the same target reaches the rope once skipping
        // starts.
        assertEquals("100", text(select, R.id.mode_set_value));
        select.findViewById(R.id.skip_start_set).performClick();
        SkipRopeInTaskActivity skip = (SkipRopeInTaskActivity) opened(select);
        assertEquals("目标：100个", text(skip, R.id.tv_target));
        startSkipping(skip);
        assertEquals(100, rope.getTarget());
        assertEquals("跳绳已连接", text(skip, R.id.tv_state));

        // After 60 jumps in 25 s the screen shows the rope's values. 40 more jumps at 40 s reach
        // 100, and the skip ends by itself.
        rope.jump(60);
        rope.elapse(25);
        passTime(300);
        assertEquals("60", text(skip, R.id.tv_count));
        assertEquals("00:25", text(skip, R.id.tv_time));
        rope.elapse(15);
        rope.jump(40);
        assertTrue(passTimeUntil(() -> shadowOf(skip).peekNextStartedActivity() != null));
        Activity finish = opened(skip);
        assertTrue(finish instanceof CommonDeviceFinishActivity);
        assertEquals("100", text(finish, R.id.txt_number));
        assertEquals("00:40", text(finish, R.id.tv_timing));
        // "8.2" is the 8.19 that SportCalculator gives for 100 jumps at 50 kg, rounded to one
        // decimal.
        assertEquals("8.2", text(finish, R.id.text_calorie));

        SportCommonBean local = localRecords().get(0);
        assertEquals("100", local.mainKey);
        assertEquals(1, local.uploadStatus);
        String onServer = http("GET", "/action/info/byUser?deviceCode=100", App.accessToken, null);
        // The server holds the record under the local id, with the 40 s as 4000 hundredths.
        assertTrue(onServer.contains("\"id\":" + local.getId() + ",") && onServer.contains("\"num\":100,") && onServer.contains("\"duration\":4000,"));
    }

    @Test
    public void timeTargetEndsWithTheRopesTimeAndFreeSkipWhenStopped() throws Exception {
        MainActivity main = signedInStudent();
        StandInRope rope = StandInRope.switchOn(ROPE);
        main.findViewById(R.id.btn_set_time).performClick();
        Activity select = opened(main);
        select.findViewById(R.id.skip_start_set).performClick();
        SkipRopeInTaskActivity timed = (SkipRopeInTaskActivity) opened(select);
        startSkipping(timed);
        rope.jump(200);
        rope.elapse(100);
        passTime(300);
        // Going by the 12000 duration below, the default time target is 120 s. After 100 s of rope
        // time the screen shows the 20 s that remain, and the skip is not over yet.
        assertEquals("00:20", text(timed, R.id.tv_time));
        assertFalse(timed.isFinishing());
        rope.elapse(20);
        assertTrue(passTimeUntil(() -> shadowOf(timed).peekNextStartedActivity() != null));
        assertEquals(12000, shadowOf(timed).getNextStartedActivity().getIntExtra("duration", 0));

        // free skip: no target, ends only when the student stops and confirms; without jumps nothing is kept
        main.findViewById(R.id.skip_start).performClick();
        Intent freeIntent = shadowOf(main).getNextStartedActivity();
        // Free skip is started in mode 3.
        assertEquals(3, freeIntent.getIntExtra("mode", 0));
        SkipRopeInTaskActivity idle = (SkipRopeInTaskActivity) launch(freeIntent);
        startSkipping(idle);
        // Stopping with no jumps ends the screen with a toast and keeps no record.
        idle.findViewById(R.id.btn_start).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(idle.isFinishing());
        assertEquals("本次没有跳绳数据", ShadowToast.getTextOfLatestToast());

        SkipRopeInTaskActivity free = (SkipRopeInTaskActivity) launch(freeIntent);
        startSkipping(free);
        rope.jump(300);
        rope.elapse(150);
        // Even 5000 of passed time does not end a free skip. Only the stop and its confirmation
        // do.
        passTime(5000);
        assertFalse(free.isFinishing());
        free.findViewById(R.id.btn_start).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(passTimeUntil(() -> shadowOf(free).peekNextStartedActivity() != null));
        assertEquals(300, shadowOf(free).getNextStartedActivity().getIntExtra("num", 0));
        // Two records in total: the timed one and this one. The skip with no jumps added none, and
        // the free skip is stored as jumpType 4.
        assertEquals(2, localRecords().size());
        assertEquals(4, localRecords().stream().filter(r -> r.num == 300 || "300".equals(r.mainKey)).findFirst().get().jumpType);
    }

    @Test
    public void oneMinuteTestScoresForAgeAndGenderAndMakesAShareableImage() throws Exception {
        MainActivity main = signedInStudent();
        StandInRope rope = StandInRope.switchOn(ROPE);
        main.findViewById(R.id.btn_one_min_test).performClick();
        Activity skip = opened(main);
        // The second text in the window is the screen title.
        assertEquals("一分钟测试", texts(skip.getWindow().getDecorView()).get(1));
        startSkipping(skip);
        // The one-minute test sends 60 as the rope's target.
        assertEquals(60, rope.getTarget());
        rope.jump(120);
        rope.elapse(60);
        assertTrue(passTimeUntil(() -> shadowOf(skip).peekNextStartedActivity() != null));
        Activity test = opened(skip);
        assertTrue(test instanceof SkipMinuteTestActivity);
        passTime(300);
        // a girl of 9 is in grade 3: 120 jumps score 85 (a boy would get 90)
        assertEquals("120", text(test, R.id.tv_number));
        // 85 matches calculateRating(6000, 120, 3, 1) in SkipRulesTest.
        assertEquals("85", text(test, R.id.tv_score));
        test.findViewById(R.id.btn_save).performClick();
        assertTrue(waitFor(() -> test.findViewById(R.id.btn_save).getVisibility() == View.GONE));
        String onServer = http("GET", "/action/info/byUser?deviceCode=100", App.accessToken, null);
        // The saved record carries the score, grade 3 and jumpType 3. That jump type is why it
        // becomes the home screen's best minute.
        assertTrue(onServer, onServer.contains("\"num\":120,") && onServer.contains("\"score\":85,") && onServer.contains("\"grade\":3,") && onServer.contains("\"jumpType\":3,"));
        main.loadHomeData();
        assertEquals("120", text(main, R.id.tv_one_min_count));

        // a phone with WeChat: the app's own share dialog gets the image
        PackageInfo weChat = new PackageInfo();
        // With this package installed, the share button starts the app's own share screen, passing
        // the saved image path as "sharepath". The file exists on disk.
        weChat.packageName = "com.tencent.mm";
        shadowOf(test.getPackageManager()).installPackage(weChat);
        test.findViewById(R.id.btn_header_right).performClick();
        assertTrue(passTimeUntil(() -> shadowOf(test).peekNextStartedActivity() != null));
        String image = shadowOf(test).getNextStartedActivity().getStringExtra("sharepath");
        assertEquals(SkipMinuteTestActivity.shotImgPath, image);
        assertTrue(new File(image).exists());
        assertTrue(texts(test.findViewById(R.id.ts_share_1minute)).contains("良好"));
    }
}
