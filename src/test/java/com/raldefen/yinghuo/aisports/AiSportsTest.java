/*
 * Runs the AI sports flow end to end: sign in, open a tile on the AI tab, set the duration on the
 * guide screen, and run the camera screen against a movement chosen through ScriptedMovement. It
 * then checks the count, the record saved locally and on the server, and how the record appears in
 * the records list. Camera permission is granted before each test so the camera screen can open.
 * The movement is cleared after each test so the next one starts with none.
 */
package com.raldefen.yinghuo.aisports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.google.mlkit.vision.pose.ScriptedMovement;
import com.raldefen.yinghuo.AppTestBase;
import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.aisports.AiSportGuideActivity;
import com.raldefen.yinghuo.activity.aisports.AiSportRecordDetailActivity;
import com.raldefen.yinghuo.activity.aisports.GraphicOverlay;
import com.raldefen.yinghuo.activity.aisports.LivePreviewActivity;
import com.raldefen.yinghuo.activity.skiprope.SkipRopeRecordActivity;
import com.raldefen.yinghuo.bean.common.SportCommonBean;
import com.raldefen.yinghuo.info.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.dao.DataObjectDao;

/** The AI sports jobs: from the AI tab through the guide and the camera screen to the saved, shown and listed result. */
public class AiSportsTest extends AppTestBase {

    @Before
    public void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void resetMovement() {
        ScriptedMovement.setActive(null);
    }

    /** Picks a tile of the AI tab and returns the guide screen it opens. */
    private static Activity openGuide(Activity main, int tile) throws Exception {
        // Switches main to the AI tab and lets the looper settle before the tile is clicked.
        main.findViewById(R.id.button_state3).performClick();
        idle();
        main.findViewById(tile).performClick();
        Activity guide = next(main);
        assertTrue(guide instanceof AiSportGuideActivity);
        return guide;
    }

    /** Runs the camera screen frame by frame (15 a second) until it finishes; returns the notices and countdown seen. */
    private static Set<String> runUntilFinished(LivePreviewActivity live) throws Exception {
        Set<String> seen = new LinkedHashSet<>();
        GraphicOverlay overlay = live.findViewById(R.id.graphic_overlay);
        // The bound is 20 minutes at 15 steps a second, 18000 steps; each step moves the looper 66
        // ms, about one frame.
        for (int i = 0; i < 20 * 60 * 15 && !live.isFinishing(); i++) {
            // The LinkedHashSet keeps every state and countdown text once, in the order first
            // seen.
            seen.add(text(live, R.id.tv_state));
            if (live.findViewById(R.id.tv_count_down).getVisibility() == View.VISIBLE)
                seen.add(text(live, R.id.tv_count_down));
            // The flag is cleared so the wait below reacts only to this step's redraw.
            shadowOf(overlay).clearWasInvalidated();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(66));
            // the frame of this step is detected on other threads, then drawn on the overlay
            long end = System.currentTimeMillis() + 2000;
            // Waits up to 2 s of real time for the overlay to be redrawn; idling between 1 ms
            // sleeps runs the results that detection posts to the main looper.
            while (!shadowOf(overlay).wasInvalidated() && !live.isFinishing() && System.currentTimeMillis() < end) {
                Thread.sleep(1);
                idle();
            }
        }
        // waitFor also lets the save request that follows the finish get its answer.
        waitFor(live::isFinishing);
        // The state after the last frame, the finished notice, is read here.
        seen.add(text(live, R.id.tv_state));
        return seen;
    }

    @Test
    public void aiSportCountsTheMovementUntilTheSetTime() throws Exception {
        server.createAccount("13900000001", "secret1", 1, "小明");
        Activity main = signIn("13900000001", "secret1");

        // 开合跳 for 2 minutes, picked on the wheel (one row up)
        ScriptedMovement.setActive(ScriptedMovement.JUMPING_JACK);
        Activity guide = openGuide(main, R.id.ai_sport1);
        assertTrue(texts(guide.getWindow().getDecorView()).contains("开合跳"));
        guide.findViewById(R.id.view_set_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        View wheel = picker.findViewById(R.id.picker1);
        // One wheel row is 40 dp in pixels; at density 2 that is 80 px.
        float row = 40 * wheel.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // A slow one-row upward drag, in 300 ms steps, moves the wheel from the default one minute
        // to two.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, 10, 200 - row / 2, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, 10, 200 - row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 10, 200 - row, 0));
        // A second of looper time lets the wheel's scroll settle before the choice is confirmed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        picker.findViewById(R.id.tv_finish).performClick();
        assertEquals("2分钟", text(guide, R.id.tv_time));
        guide.findViewById(R.id.btn_join).performClick();
        LivePreviewActivity live = (LivePreviewActivity) next(guide);
        // The timer starts at the chosen two minutes.
        assertEquals("02:00", text(live, R.id.tv_time));
        Set<String> seen = runUntilFinished(live);
        assertTrue(seen.toString(), seen.containsAll(List.of(live.getString(R.string.ai_state_ready), "3", "2", "1",
                live.getString(R.string.ai_state_in_frame), live.getString(R.string.ai_state_finished))));
        assertEquals("00:00", text(live, R.id.tv_time));
        // one jump a second for 120 s
        assertTrue("count " + live.getCount(), live.getCount() >= 118 && live.getCount() <= 120);
        // The shown count matches the activity's own counter.
        assertEquals(String.valueOf(live.getCount()), text(live, R.id.tv_count));

        // 深蹲 for the default minute: one squat in 2 s
        ScriptedMovement.setActive(ScriptedMovement.SQUAT);
        guide = openGuide(main, R.id.ai_sport4);
        assertTrue(texts(guide.getWindow().getDecorView()).contains("深蹲"));
        guide.findViewById(R.id.btn_join).performClick();
        live = (LivePreviewActivity) next(guide);
        runUntilFinished(live);
        // 60 s at one squat per 2 s gives 30, with 29 allowed.
        assertTrue("count " + live.getCount(), live.getCount() >= 29 && live.getCount() <= 30);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aiSportResultIsSavedShownAndListed() throws Exception {
        server.createAccount("13900000002", "secret2", 1, "小红");
        Activity main = signIn("13900000002", "secret2");
        ScriptedMovement.setActive(ScriptedMovement.PUSH_UP);
        Activity guide = openGuide(main, R.id.ai_sport3);
        guide.findViewById(R.id.btn_join).performClick();
        LivePreviewActivity live = (LivePreviewActivity) next(guide);
        runUntilFinished(live);
        // one push-up in 1.6 s for 60 s
        String count = String.valueOf(live.getCount());
        // 60 s at 1.6 s per push-up is 37.5, so 37 or 38.
        assertTrue(count, live.getCount() >= 37 && live.getCount() <= 38);

        assertEquals(live.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        Activity detail = next(live);
        assertTrue(detail instanceof AiSportRecordDetailActivity);
        // The detail must show the movement name, the nickname, the count, the 01:00 duration and
        // the value 14.2.
        assertTrue(texts(detail.getWindow().getDecorView()).containsAll(List.of("俯卧撑", "小红", count, "01:00", "14.2")));

        List<SportCommonBean> local = (List<SportCommonBean>) DataObjectDao.getInstance().listAll(SportCommonBean.class);
        assertEquals(1, local.size());
        // actionType 1000 is the same value used in the server query below.
        assertEquals(1000, local.get(0).actionType);
        assertEquals(count, local.get(0).mainKey);
        assertEquals(1, local.get(0).uploadStatus);
        // The record must be on the server with the local id; the match expects "id" to be
        // followed directly by "userId" in the JSON.
        assertTrue(http("GET", "/action/info/byUser?actionType=1000", App.accessToken, null).contains("\"id\":" + local.get(0).getId() + ",\"userId\""));

        // Switches main to the button_state5 tab, then opens the records list.
        main.findViewById(R.id.button_state5).performClick();
        idle();
        main.findViewById(R.id.list_records).performClick();
        Activity records = next(main);
        assertTrue(records instanceof SkipRopeRecordActivity);
        // The latest dialog is the records screen's loading dialog; it must be hidden once the
        // answer is handled.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(() -> !loading.isShowing()));
        // after the server's answer: the month and the one record
        ExpandableListView list = records.findViewById(R.id.pulllistview);
        // Two rows are expected: the month header and the one record.
        assertTrue(waitFor(() -> list.getChildCount() == 2));
        assertTrue(texts(list.getChildAt(1)).containsAll(List.of(count, "01:00", "14.2")));
        list.getChildAt(1).performClick();
        Activity again = next(records);
        assertTrue(again instanceof AiSportRecordDetailActivity);
        assertTrue(texts(again.getWindow().getDecorView()).containsAll(List.of("俯卧撑", count, "01:00")));
        // Opened from the list, the detail screen hides its start button.
        assertFalse(again.findViewById(R.id.btn_start).isShown());
    }
}
