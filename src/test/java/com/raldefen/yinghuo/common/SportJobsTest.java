/*
 * Drives the sport ranking screen and the result-sharing flow end to end under Robolectric, with
 * records uploaded to the test server over HTTP for real accounts. Each test posts its records
 * through record before opening the screen that reads them. It then clicks through real
 * activities, polling with waitFor or passTimeUntil until asynchronous loads land before
 * asserting. The ranking test checks that the sport tab and the time selector filter the rows. The
 * sharing test checks the system share sheet, and then the cancel, Weibo and save choices of the
 * share screen once a Weibo package is installed.
 */
package com.raldefen.yinghuo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.CommonDeviceFinishActivity;
import com.raldefen.yinghuo.activity.common.DialogShareActivity;
import com.raldefen.yinghuo.activity.common.MainActivity;
import com.raldefen.yinghuo.activity.common.SportRankActivity;
import com.raldefen.yinghuo.activity.skiprope.SkipRopeRecordActivity;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.utils.DateUtils;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The sport ranking and sharing a result, from a signed-in user. */
public class SportJobsTest extends CommonTestBase {

    /** A record of today (skip rope = 100, push-ups = 1000) uploaded for the account of a token. */
    private static void record(String token, int actionType, int num) throws Exception {
        // The body sets num and mainValue to the same count and uses fixed duration, calorie and
        // maxBpm values. startTime is the current time, so the record falls on today; for example
        // record(token, 100, 150) posts 150 skip rope counts dated now.
        http("POST", "/action/info/byUser", token, "{\"actionType\":" + actionType + ",\"num\":" + num + ",\"mainValue\":" + num
                + ",\"duration\":6000,\"calorie\":12000,\"startTime\":\"" + DateUtils.getCurrentTime()
                + "\",\"params\":{\"maxBpm\":140}}");
    }

    /**
     * Matches by substring over each row's text, so a name contained in another name would also
     * match.
     */
    private static boolean ranked(ListView list, String name) {
        return rows(list).stream().anyMatch(r -> r.contains(name));
    }

    @Test
    public void rankingListsTodaysSportByTabAndTime() throws Exception {
        // The push-up record belongs to a second account created directly on the server, so it is
        // never the signed-in user's row, and it exists before the ranking opens.
        record(server.issueToken(server.createAccount(newPhone(), PWD, 1, "小俯")), 1000, 30);
        MainActivity main = signedIn("小跳");
        // App.accessToken holds the token of the account signedIn just created, so this skip rope
        // record belongs to 小跳.
        record(App.accessToken, 100, 150);
        main.findViewById(R.id.btn_records).performClick();
        SportRankActivity rank = (SportRankActivity) opened(main);
        ListView list = rank.findViewById(R.id.list);
        // The first tab shows skip rope: 小跳's row appears and 小俯's push-up record does not.
        assertTrue(waitFor(() -> ranked(list, "小跳")));
        assertFalse(ranked(list, "小俯"));

        ((View) withText(rank.findViewById(R.id.topTab), "俯卧撑").getParent()).performClick();
        // Both conditions sit in one predicate, so a list that still holds the skip rope row after
        // the push-up row arrives does not pass.
        assertTrue(waitFor(() -> ranked(list, "小俯") && !ranked(list, "小跳")));

        rank.findViewById(R.id.tv_select_time).performClick();
        rank.findViewById(R.id.btn_rank_yesterday).performClick();
        // Yesterday's ranking is empty because both records were uploaded with today's start time.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 0));
        // The selector's label switches to the yesterday string resource.
        assertEquals(rank.getString(R.string.label_rank_yesterday), text(rank, R.id.tv_select_time));
    }

    /** Native graphics: the gallery's insertImage decodes the picture with ImageDecoder. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aResultImageIsSavedAndHandedToTheChosenChannelOrTheSystemShareSheet() throws Exception {
        MainActivity main = signedIn("小享");
        record(App.accessToken, 100, 120);
        myTab(main);
        main.findViewById(R.id.list_records).performClick();
        SkipRopeRecordActivity records = (SkipRopeRecordActivity) opened(main);
        ExpandableListView list = records.findViewById(R.id.pulllistview);
        assertTrue(waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0));
        // getChildView with a null convertView builds the first record's row directly, so the
        // click needs no laid-out list.
        list.getExpandableListAdapter().getChildView(0, 0, true, null, list).performClick();
        CommonDeviceFinishActivity result = (CommonDeviceFinishActivity) opened(records);
        // 120 is the count uploaded by record above.
        assertTrue(screen(result).contains("120"));

        // no share app on the phone: Android's share sheet gets the image
        forgetStarted(result);
        result.findViewById(R.id.btn_header_right).performClick();
        // The share screen is started asynchronously, so time is advanced until a started activity
        // is recorded.
        assertTrue(passTimeUntil(() -> shadowOf(result).peekNextStartedActivityForResult() != null));
        Intent chooser = shadowOf(result).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, and that intent carries
        // the image URI in EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Comparing the URI's last path segment with the file at getShareImagePath ties the shared
        // stream to the non-empty file saved on disk.
        File saved = new File(CommonDeviceFinishActivity.getShareImagePath(result));
        assertTrue(saved.length() > 0);
        assertEquals(saved.getName(), image.getLastPathSegment());

        // with Weibo installed the share screen opens; a cancel leaves the gallery alone
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        // Registering a package named com.sina.weibo with the shadow package manager is all it
        // takes to switch the share button to the share screen.
        shadowOf(app.getPackageManager()).installPackage(weibo);
        forgetStarted(result);
        result.findViewById(R.id.btn_header_right).performClick();
        assertTrue(passTimeUntil(() -> shadowOf(result).peekNextStartedActivityForResult() != null));
        Intent shareIntent = shadowOf(result).getNextStartedActivityForResult().intent;
        // Robolectric records activities started for a result without running them, so the share
        // screen is launched by hand from the captured intent.
        DialogShareActivity share = (DialogShareActivity) launch(shareIntent);
        share.findViewById(R.id.img_camera_cancel).performClick();
        // No image was recorded as saved after the cancel.
        assertTrue(MediaStandIn.saved.isEmpty());
        // The share screen's result code is handed back to the result screen by hand, which must
        // not then show the share_success toast.
        shadowOf(result).receiveResult(shareIntent, shadowOf(share).getResultCode(), null);
        assertFalse(result.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));

        // Each option is tried on a new instance launched from the same captured intent.
        DialogShareActivity again = (DialogShareActivity) launch(shareIntent);
        again.findViewById(R.id.img_share_weibo).performClick();
        Intent toWeibo = shadowOf(again).getNextStartedActivityForResult().intent;
        assertEquals("com.sina.weibo", toWeibo.getPackage());
        // The image bytes travel in the _weibo_message_image_data extra of an intent addressed to
        // the Weibo package.
        assertNotNull(toWeibo.getByteArrayExtra("_weibo_message_image_data"));

        DialogShareActivity third = (DialogShareActivity) launch(shareIntent);
        third.findViewById(R.id.img_camera_save).performClick();
        // Exactly one save is recorded, the one from this click, since the cancel saved none.
        assertEquals(1, MediaStandIn.saved.size());
    }
}
