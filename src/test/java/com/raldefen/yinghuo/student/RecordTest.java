/*
 * Checks the records screen, which shows the phone's DataObjectDao records together with the test
 * server's records, grouped by day in an expandable list. The tests cover opening a record as a
 * finish screen, deleting one by long press, loading the server's next page on scroll, and keeping
 * a record that failed to upload marked until it is uploaded again from the finish screen. Records
 * are seeded either by posting to the server or by adding a SportCommonBean to the local store. An
 * uploadStatus of 0 marks a local record that the server does not yet hold.
 */
package com.raldefen.yinghuo.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.CommonDeviceFinishActivity;
import com.raldefen.yinghuo.activity.common.MainActivity;
import com.raldefen.yinghuo.activity.skiprope.SkipRopeRecordActivity;
import com.raldefen.yinghuo.bean.common.SportCommonBean;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.info.AppConstants;
import com.raldefen.yinghuo.utils.DateUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import app.dao.DataObjectDao;
import standin.rope.StandInRope;

/** The student's records: the phone's and the server's, by day; a record's detail; deleting; uploading again. */
public class RecordTest extends StudentTestBase {

    /** The record rows shown (each group's children). */
    static List<View> rows(Activity records) {
        // Every child of every group is rendered through the adapter, not only the visible views.
        // The count therefore does not depend on layout or on which groups are expanded.
        ExpandableListView list = records.findViewById(R.id.pulllistview);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<View> rows = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++)
            for (int c = 0; c < adapter.getChildrenCount(g); c++)
                rows.add(adapter.getChildView(g, c, false, null, list));
        return rows;
    }

    static View row(Activity records, String count) {
        // Returns null when no row has the text, so the calls that follow fail with a null pointer
        // rather than an assertion message.
        return rows(records).stream().filter(r -> texts(r).contains(count)).findFirst().orElse(null);
    }

    static Activity openRecords(MainActivity main) throws Exception {
        main.onTabChange("my");
        idle();
        main.findViewById(R.id.list_records).performClick();
        Activity records = opened(main);
        assertTrue(records instanceof SkipRopeRecordActivity);
        return records;
    }

    @Test
    public void recordsOfThePhoneAndTheServerWithDetailAndDelete() throws Exception {
        MainActivity main = signedInStudent();
        // The server record is dated yesterday, so it lands in a different day group from today's
        // local record.
        String yesterday = LocalDate.now().minusDays(1) + " 10:00:00";
        // The duration is in hundredths: 18000 is 180 s, shown as "03:00". The id is kept so the
        // deletion can be checked on the server.
        long onServer = data(http("POST", "/action/info/byUser", studentToken, "{\"actionType\":100,\"bizType\":1,\"num\":300,\"mainValue\":300,"
                + "\"duration\":18000,\"calorie\":24000,\"otherValue3\":4,\"startTime\":\"" + yesterday + "\",\"params\":{}}"))
                .getAsJsonObject("record").get("id").getAsLong();
        SportCommonBean notUploaded = SkipTest.record(DateUtils.getCurrentDate() + " 08:00:00", 4, 80);
        // uploadStatus 0 is what makes this row show the not-uploaded mark.
        notUploaded.uploadStatus = 0;
        notUploaded.maxBpm = 120;
        notUploaded.duration = 4000;
        DataObjectDao.getInstance().add(notUploaded);

        Activity records = openRecords(main);
        // Two rows: one from the server and one from the phone.
        assertTrue(waitFor(() -> rows(records).size() == 2));
        assertEquals(View.VISIBLE, row(records, "80").findViewById(R.id.img_not_upload).getVisibility());
        assertEquals(View.GONE, row(records, "300").findViewById(R.id.img_not_upload).getVisibility());

        row(records, "300").performClick();
        assertTrue(waitFor(() -> shadowOf(records).peekNextStartedActivity() != null));
        Activity detail = opened(records);
        assertTrue(detail instanceof CommonDeviceFinishActivity);
        assertEquals("300", text(detail, R.id.txt_number));
        assertEquals("03:00", text(detail, R.id.tv_timing));

        // A long press asks for confirmation, and button1 confirms. The record then disappears
        // from the list, from the server and, after reopening, from the phone's list as well.
        row(records, "300").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(waitFor(() -> rows(records).size() == 1));
        assertFalse(http("GET", "/action/info/byUser?deviceCode=100", App.accessToken, null).contains("\"id\":" + onServer + ","));
        // the deleted record does not come back from the phone's store
        assertEquals(1, rows(openRecords(main)).size());
    }

    @Test
    public void scrollingToTheEndLoadsTheServersNextPageAlsoWhenThePhoneHoldsAFewRecords() throws Exception {
        MainActivity main = signedInStudent();
        // 25 server records, one for each of the last 25 days, with counts 101 to 125.
        for (int day = 1; day <= 25; day++)
            http("POST", "/action/info/byUser", studentToken, "{\"actionType\":100,\"bizType\":1,\"num\":" + (100 + day) + ",\"mainValue\":" + (100 + day)
                    + ",\"duration\":6000,\"startTime\":\"" + LocalDate.now().minusDays(day) + " 10:00:00\",\"params\":{}}");
        SportCommonBean notUploaded = SkipTest.record(DateUtils.getCurrentDate() + " 08:00:00", 4, 80);
        notUploaded.uploadStatus = 0;
        DataObjectDao.getInstance().add(notUploaded);

        Activity records = openRecords(main);
        // 21 rows means 20 server records plus the single local one. The other 5 server records
        // wait for the next page.
        assertTrue(waitFor(() -> rows(records).size() == 21));
        ExpandableListView list = records.findViewById(R.id.pulllistview);
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // The listener is called directly. Item 0 of 10 visible with 10 in total puts the end of
        // the list in view, and the idle state that follows triggers the next page load, reaching
        // 26 rows.
        scroll.onScroll(list, 0, 10, 10);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(waitFor(() -> rows(records).size() == 26));
    }

    @Test
    public void aRecordTheServerMissedStaysOnThePhoneUntilUploadedAgain() throws Exception {
        MainActivity main = signedInStudent();
        StandInRope rope = StandInRope.switchOn(ROPE);
        // Loopback port 1 refuses connections, so the upload at the end of the skip fails. The
        // real server URL is set back before the records are opened.
        AppConstants.ApiUrls.appBaseUrl = "http://127.0.0.1:1";
        main.findViewById(R.id.skip_start).performClick();
        Activity skip = opened(main);
        startSkipping(skip);
        // Free skip ends only when the student stops it with btn_start and confirms in the dialog.
        rope.jump(90);
        rope.elapse(45);
        passTime(300);
        skip.findViewById(R.id.btn_start).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(passTimeUntil(() -> shadowOf(skip).peekNextStartedActivity() != null));
        Activity finish = opened(skip);
        // The failed upload leaves the local record with status 0 and shows the re-upload button.
        assertEquals(0, SkipTest.localRecords().get(0).uploadStatus);
        assertEquals(View.VISIBLE, finish.findViewById(R.id.btn_re_upload).getVisibility());

        AppConstants.ApiUrls.appBaseUrl = server.baseUrl();
        Activity records = openRecords(main);
        assertTrue(waitFor(() -> rows(records).size() == 1));
        assertEquals(View.VISIBLE, row(records, "90").findViewById(R.id.img_not_upload).getVisibility());

        // A successful re-upload hides the button, sets the local status to 1 and puts the record
        // on the server under the local id.
        finish.findViewById(R.id.btn_re_upload).performClick();
        assertTrue(waitFor(() -> finish.findViewById(R.id.btn_re_upload).getVisibility() == View.GONE));
        SportCommonBean local = SkipTest.localRecords().get(0);
        assertEquals(1, local.uploadStatus);
        assertTrue(http("GET", "/action/info/byUser?deviceCode=100", App.accessToken, null).contains("\"id\":" + local.getId() + ","));
    }
}
