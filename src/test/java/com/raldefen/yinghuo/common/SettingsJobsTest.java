/*
 * Drives the About screen, the background music picker and the device settings end to end as a
 * signed-in user. Dialogs are found through ShadowDialog and read with dialogTexts. Activity
 * results are delivered by hand with receiveResult. Effects that depend on the server or on
 * downloads are polled with waitFor or passTimeUntil. Persistence is checked by launching a fresh
 * copy of a screen and reading the same field again.
 */
package com.raldefen.yinghuo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.AboutMeActivity;
import com.raldefen.yinghuo.activity.common.CommonDeviceBindActivity;
import com.raldefen.yinghuo.activity.common.CompetitionRuleActivity;
import com.raldefen.yinghuo.activity.common.DeviceSettingActivity;
import com.raldefen.yinghuo.activity.common.DeviceShowActivity;
import com.raldefen.yinghuo.activity.common.LoginActivity;
import com.raldefen.yinghuo.activity.common.MainActivity;
import com.raldefen.yinghuo.activity.common.MusicSettingActivity;
import com.raldefen.yinghuo.activity.common.WebActivity;
import com.raldefen.yinghuo.activity.skiprope.SkipRopeSettingActivity;
import com.raldefen.yinghuo.bean.common.MusicBean;
import com.raldefen.yinghuo.helper.SoundPlayer;
import com.raldefen.yinghuo.info.App;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

import app.dao.DataObjectDao;

/** About, background music and the device settings, from a signed-in user. */
public class SettingsJobsTest extends CommonTestBase {

    /**
     * Returns an empty list while no dialog exists or the latest one is dismissed, so polling
     * waits until the next dialog appears.
     */
    private static List<String> dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? List.of() : texts(d.getWindow().getDecorView());
    }

    @Test
    public void aboutChecksForTheNewestVersionAndOpensAgreementPrivacyAndRules() throws Exception {
        MainActivity main = signedIn("小安");
        myTab(main);
        main.findViewById(R.id.view_about).performClick();
        AboutMeActivity about = (AboutMeActivity) opened(main);
        assertEquals("Version 1.0", text(about, R.id.text_version));

        about.findViewById(R.id.view_update).performClick();
        // With no newer version on the server yet, the check ends with the up-to-date toast.
        assertTrue(waitFor(() -> about.getString(R.string.is_new_version_text).equals(ShadowToast.getTextOfLatestToast())));
        // Adds a release with version code 999; the next check must offer it in a dialog.
        server.addVersion(999, "9.9.9", "计数更准", "https://download.app-vendor.example/app.apk");
        about.findViewById(R.id.view_update).performClick();
        assertTrue(waitFor(() -> dialogTexts().stream().anyMatch(t -> t.contains("9.9.9") && t.contains("计数更准"))));
        // closed with Back, the dialog does not keep later ones from showing
        ShadowDialog.getLatestDialog().cancel();
        idle();
        // Forgets earlier dialogs, so getLatestDialog below can only return one shown after this
        // click.
        ShadowDialog.reset();
        about.findViewById(R.id.view_update).performClick();
        assertTrue(waitFor(() -> dialogTexts().stream().anyMatch(t -> t.contains("9.9.9"))));
        // Confirming starts an activity for the download URL, recorded on the application rather
        // than on the About screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        Intent download = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("https://download.app-vendor.example/app.apk"), download.getData());

        about.findViewById(R.id.text_xieyi).performClick();
        WebActivity agreement = (WebActivity) opened(about);
        assertTrue(screen(agreement).contains("用户协议"));
        about.findViewById(R.id.text_privacy_policy).performClick();
        WebActivity privacy = (WebActivity) opened(about);
        assertTrue(screen(privacy).contains("隐私政策"));
        about.findViewById(R.id.view_rule).performClick();
        assertTrue(opened(about) instanceof CompetitionRuleActivity);
    }

    /** The player SoundPlayer plays voices and files on (getInstance would give it a new one). */
    private static android.media.MediaPlayer voice() throws Exception {
        // Reads the private static instance directly, since getInstance would create a new player.
        java.lang.reflect.Field f = SoundPlayer.class.getDeclaredField("instance");
        f.setAccessible(true);
        return ((SoundPlayer) f.get(null)).getVoicePlayer();
    }

    /** The row a list shows for a position. */
    private static android.view.View row(ListView list, int position) {
        idle();
        // A ListView keeps children only for visible rows, so position 5 with first visible 3 is
        // child 2; idling first lets layout finish.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void backgroundMusicIsDownloadedSelectedPlayedPausedAndKept() throws Exception {
        MainActivity main = signedIn("小乐");
        // Starts the download service in-process so the download below can run.
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create().startCommand(0, 1);
        myTab(main);
        main.findViewById(R.id.view_skip_set).performClick();
        SkipRopeSettingActivity ropeSettings = (SkipRopeSettingActivity) opened(main);
        ropeSettings.findViewById(R.id.sel_bgm).performClick();
        MusicSettingActivity music = (MusicSettingActivity) opened(ropeSettings);
        ListView list = music.findViewById(R.id.listview);
        // the built-in tracks and the server's
        assertTrue(waitFor(() -> rows(list).stream().anyMatch(r -> r.contains("轻快节拍"))));
        // the server's rope tracks only, not its sleep track
        assertFalse(rows(list).stream().anyMatch(r -> r.contains("舒缓晚安")));
        // Row index of the server track in the list.
        int track = 0;
        while (!rows(list).get(track).contains("轻快节拍"))
            track++;
        int position = track;
        MusicBean bean = (MusicBean) DataObjectDao.getInstance().getByColumn("curSelect", "1", MusicBean.class);
        assertEquals(2, bean.downloadStatus);

        // Clicking a track that is not downloaded asks to download it first.
        list.performItemClick(row(list, position), position, 0);
        assertTrue(dialogTexts().contains("音乐还未下载，是否现在下载？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        // Polls the database until the track's row reads downloadStatus 1.
        assertTrue(passTimeUntil(() -> {
            MusicBean b = (MusicBean) DataObjectDao.getInstance().getByColumn("resName", "轻快节拍", MusicBean.class);
            return b != null && b.downloadStatus == 1;
        }));
        MusicBean downloaded = (MusicBean) DataObjectDao.getInstance().getByColumn("resName", "轻快节拍", MusicBean.class);
        // More than 1000 bytes shows that real content was written, not an empty file.
        assertTrue(new File(downloaded.localPath).length() > 1000);

        // Registers a 2000 ms media entry for the downloaded file's URI, so the shadow player can
        // prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music, Uri.fromFile(new File(downloaded.localPath))),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        list.performItemClick(row(list, position), position, 0);
        // A second click on the now downloaded track starts playback on SoundPlayer's voice
        // player.
        assertTrue(voice().isPlaying());
        // The row's play icon turns playback off.
        row(list, position).findViewById(R.id.img_play).performClick();
        assertFalse(voice().isPlaying());

        // Leaving with the header back button returns the chosen track as the music extra.
        music.findViewById(R.id.btn_header_left).performClick();
        assertEquals("轻快节拍", ((MusicBean) shadowOf(music).getResultIntent().getSerializableExtra("music")).resName);
        // The result is passed back by hand, with a request intent naming the music screen.
        shadowOf(ropeSettings).receiveResult(new Intent(ropeSettings, MusicSettingActivity.class), shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());
        assertEquals("轻快节拍", text(ropeSettings, R.id.sel_bgm));
        // A fresh copy of the screen reads the choice back from storage.
        SkipRopeSettingActivity reopened = (SkipRopeSettingActivity) launch(new Intent(app, SkipRopeSettingActivity.class));
        assertEquals("轻快节拍", text(reopened, R.id.sel_bgm));
    }

    @Test
    public void withoutARopeTheDeviceScreenOffersBindingAndLoggingOutClearsTheAppsCache() throws Exception {
        MainActivity main = signedIn("小设");
        // With no rope bound, the count button on the main screen opens the device list, which
        // offers binding.
        main.findViewById(R.id.btn_set_count).performClick();
        DeviceShowActivity devices = (DeviceShowActivity) opened(main);
        devices.findViewById(R.id.btn_binding).performClick();
        Intent bind = started(devices);
        assertEquals(CommonDeviceBindActivity.class.getName(), bind.getComponent().getClassName());
        // The binding screen gets deviceType 21; the fallback of 0 would mean the extra was
        // missing.
        assertEquals(21, bind.getIntExtra("deviceType", 0));

        // A file in the app's cache that logging out must delete.
        File cached = new File(app.getCacheDir(), "images/head.jpg");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        DeviceSettingActivity settings = (DeviceSettingActivity) launch(new Intent(app, DeviceSettingActivity.class));
        settings.findViewById(R.id.view_about).performClick();
        assertTrue(opened(settings) instanceof AboutMeActivity);
        settings.findViewById(R.id.btn_logout).performClick();
        // Confirms the logout dialog; afterwards the cache file is gone, the session has ended and
        // the login screen is open.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertFalse(cached.exists());
        assertFalse(App.getInstance().isLoggedIn());
        assertTrue(opened(settings) instanceof LoginActivity);
    }
}
