/*
 * Central audio helper that drives four MediaPlayer slots (musicPlayer, voicePlayer, repeatPlayer,
 * effectPlayer) behind a lazily created singleton, which keeps the context from its first
 * construction. Spoken announcements are built by appending raw resource ids to the shared queue
 * field through digitToRes, addNumber, addNumberInt and the other builders. That queue is then
 * either concatenated byte by byte into an mp3 under musicDir and played on voicePlayer, or played
 * clip by clip on a worker thread that blocks in playRawVoice until each clip completes. The
 * volatile cancelled, busy and state flags coordinate that worker with stopAll and with newly
 * started queues, which raise cancelled and wait for busy to clear. The enabled flag and SpUtils
 * preferences keyed with keyPrefix gate several playback entry points.
 */
package com.raldefen.yinghuo.helper;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.info.StorageManager;
import com.raldefen.yinghuo.utils.DateUtils;
import com.raldefen.yinghuo.utils.JsonUtils;
import com.raldefen.yinghuo.utils.SpUtils;
import com.raldefen.yinghuo.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import com.raldefen.yinghuo.utils.FormatUtils;

public class SoundPlayer {

    /**
     * Implemented by playFile callers: updateProgress gets a rounded percentage from a
     * java.util.Timer task, so it runs on the Timer's background thread, and playComplete is
     * called from the player's completion listener or when playFile switches to a different path.
     */
    public interface SoundPlayCallback {
        void updateProgress(int progress);
        void playComplete();
        void playPause();
    }

    /**
     * Path last passed to playFile; a new call with a different path tells the previous callback
     * that playback is complete.
     */
    private String currentPath;
    private SoundPlayCallback callback;
    /**
     * Length of the playFile track in seconds, from the millisecond duration divided by 1000.
     */
    private float duration;
    /**
     * Number of one-second timer ticks since playFile started; reset to 0 on each playFile call.
     */
    private int progress;
    private Timer timer;

    private boolean enabled = true;
    /**
     * -1 while playRawVoice waits for a clip to finish and 1 otherwise; the completion listener,
     * stopAll and the music methods set it to 1, which ends that wait.
     */
    private volatile int state = -1;

    /**
     * Prepended to the "switch_bgm" and "switch_yuyin" preference keys so different callers can
     * keep separate switches.
     */
    private String keyPrefix = "";
    private MediaPlayer musicPlayer, voicePlayer, repeatPlayer, effectPlayer;
    /**
     * Shared scratch list that the announcement builders append to; speakDuration, speakSkipTime,
     * speakText and playVoiceInThread clear it first.
     */
    private ArrayList<Integer> queue = new ArrayList<Integer>();
    /**
     * True while playQueue is looping over clips; QueuePlaybackTask waits on it before starting.
     */
    private volatile boolean busy;
    /**
     * When true, playQueue stops before its next clip and playRawVoice stops waiting for the
     * current one.
     */
    private volatile boolean cancelled = false;
    private Context context;

    private Thread thread;

    private static SoundPlayer instance;

    /**
     * Creates the instance on the first call only, so later context arguments are ignored. Every
     * call recreates voicePlayer if it was released and clears both flags, so a previously stopped
     * queue will not block new playback.
     */
    public static SoundPlayer getInstance(Context context) {
        if (instance == null)
            instance = new SoundPlayer(context);
        if (instance.voicePlayer == null) instance.voicePlayer = new MediaPlayer();
        instance.cancelled = false;
        instance.busy = false;
        return instance;
    }

    /**
     * Reacts to focus changes on voicePlayer only: a gain restarts it at full volume, a permanent
     * loss stops and releases it, a transient loss pauses it, and a duckable loss drops it to 0.1
     * volume.
     */
    public AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // After a permanent loss voicePlayer is null, so a gain creates a fresh idle
                    // player rather than resuming anything.
                    if (voicePlayer == null) voicePlayer = new MediaPlayer();
                    else if (!voicePlayer.isPlaying()) voicePlayer.start();
                    voicePlayer.setVolume(1.0f, 1.0f);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (voicePlayer.isPlaying()) voicePlayer.stop();
                    voicePlayer.release();
                    voicePlayer = null;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (voicePlayer.isPlaying()) voicePlayer.pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (voicePlayer.isPlaying())
                        voicePlayer.setVolume(0.1f, 0.1f);
                    break;
            }
        }
    };

    private String musicDir = "";

    /**
     * Composite files go to the Music folder under the storage root. The initial enabled value
     * comes from the "yuyin" preference file, key "open", which defaults to true.
     */
    public SoundPlayer(Context context) {
        this.context = context;
        musicDir = StorageManager.getInstance().getRootPath() + "/Music/";
        boolean yuyinSwitch = (Boolean) SpUtils.get(context, "yuyin", "open", true);
        setEnabled(yuyinSwitch);
    }

    public void playVoiceInThread(int resId) {
        // The shared queue is cleared and refilled with the single clip, and a copy is handed to
        // the worker, so later clears of the field cannot empty the list being played.
        queue.clear();
        queue.add(resId);
        playInThread(new ArrayList<Integer>(queue));
    }

    public void playInThread(ArrayList<Integer> list) {
        // Raising cancelled right away makes any running queue stop before its next clip, and the
        // new task waits for busy to clear before it resets the flag.
        cancelled = true;
        thread = new Thread(new QueuePlaybackTask(list));
        thread.start();
    }

    public void stopVoicePlayer() {
        try {
            if (voicePlayer != null) {
                voicePlayer.stop();
                voicePlayer.release();
                voicePlayer = null;
            }
        } catch (Exception e) {
        }
    }

    public MediaPlayer getVoicePlayer() {
        return voicePlayer;
    }

    public MediaPlayer getMusicPlayer() {
        return musicPlayer;
    }

    public void refreshEnabled() {
        if (this.context != null) {
            boolean yuyinSwitch = (Boolean) SpUtils.get(context, "yuyin", "open", true);
            setEnabled(yuyinSwitch);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Writes the raw resources of list into a single file, one after another, and returns its
     * path, or "" on any exception so callers skip playback. With autoName the file name is the
     * hex MD5 of Arrays.toString of the ids, for example the text "[1, 2]", so an identical list
     * maps to the same cached file. Without it the fixed name composite.mp3 is overwritten each
     * time.
     */
    public String buildComposite(ArrayList<Integer> list, boolean autoName) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            Integer[] arr = list.toArray(new Integer[list.size()]);
            byte[] result = md5.digest(Arrays.toString(arr).getBytes());
            String name = autoName ? bytesToHex(result) + ".mp3" : "composite.mp3";
            String fullName = musicDir + name;
            // A cached file with the same hash is reused without rereading any resources.
            if (autoName && new File(fullName).exists()) return fullName;
            if (!autoName && new File(fullName).exists())
                new File(fullName).delete();
            // Resource bytes are appended unchanged, in list order, through a 1 KB buffer; nothing
            // is decoded or re-encoded.
            OutputStream outStream = new FileOutputStream(fullName);
            byte[] buffer = new byte[1024];
            int i, j = 0;
            for (i = 0; i < list.size(); i++) {
                InputStream inputStream = context.getResources().openRawResource(list.get(i));
                while ((j = inputStream.read(buffer)) != -1)
                    outStream.write(buffer, 0, j);
                outStream.flush();
                inputStream.close();
            }
            outStream.close();
            return fullName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Builds the composite file and plays it on voicePlayer; an empty path from a failed build
     * plays nothing.
     */
    public void playListCached(ArrayList<Integer> list, boolean autoName) {
        String path = buildComposite(list, autoName);
        if (StringUtils.isNotEmpty(path)) playPath(path);
    }

    /**
     * Uses hashed names, so repeating the same sequence of clips reuses the file built the first
     * time.
     */
    public void playList(ArrayList<Integer> list) {
        playListCached(list, true);
    }

    /**
     * Plays a local file once on voicePlayer, interrupting whatever it was playing. prepare runs
     * synchronously, so the calling thread blocks until the file is ready.
     */
    public void playPath(String path) {
        try {
            if (context == null) return;
            if (voicePlayer == null) voicePlayer = new MediaPlayer();
            else {
                if (voicePlayer.isPlaying()) voicePlayer.stop();
                // reset returns the reused player to the idle state, where setDataSource is
                // allowed again.
                voicePlayer.reset();
            }
            Uri myUri = Uri.fromFile(new File(path));
            voicePlayer.setDataSource(context, myUri);
            voicePlayer.prepare();
            voicePlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects voicePlayer to exist already; source goes directly to setDataSource(String), which
     * takes a file path or a URL, and the music stream type is set after reset, before the data
     * source.
     */
    public void playSource(String source) {
        try {
            voicePlayer.reset();
            voicePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            voicePlayer.setDataSource(source);
            voicePlayer.prepare();
            voicePlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 播放本地文件，每秒回调一次进度
    public void playFile(String path, final SoundPlayCallback playCallback) {
        // Plays a local file while reporting progress once a second; the new callback is stored
        // only after the player starts, so a failed setup leaves the old one in place.
        try {
            // Replaying the same path does not send playComplete to the current callback.
            if (callback != null && !path.equals(currentPath)) {
                callback.playComplete();
            }
            // stopAll releases every player, cancels the queue and the timer, and nulls
            // voicePlayer, so the branch below normally creates a fresh player.
            stopAll();
            currentPath = path;
            progress = 0;
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            Uri myUri = Uri.fromFile(new File(path));
            if (voicePlayer == null) voicePlayer = new MediaPlayer();
            else {
                if (voicePlayer.isPlaying()) voicePlayer.stop();
                voicePlayer.reset();
            }
            voicePlayer.setDataSource(context, myUri);
            voicePlayer.prepare();
            voicePlayer.start();
            // getDuration returns milliseconds, so a 50 000 ms track gives 50.0 seconds.
            duration = voicePlayer.getDuration() / 1000.0f;
            voicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (playCallback != null) {
                        playCallback.playComplete();
                    }
                }
            });
            // The first tick fires at once and counts as one second. For a 50-second track the
            // ticks report 2, 4, ... up to 100 at tick 50; once the value reaches 99 or more the
            // task cancels itself, while the Timer is only cancelled by the next playFile or by
            // stopAll.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (playCallback != null) {
                        progress = progress + 1;
                        int round = Math.round(progress / duration * 100.0f);
                        playCallback.updateProgress(round);
                        if (round >= 99) {
                            cancel();
                        }
                    }
                }
            }, 0L, 1000L);
            callback = playCallback;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 播放背景音乐
    public int playMusicIfEnabled(int resId, boolean looping) {
        // The "switch_bgm" preference and the enabled flag both have to be on, otherwise it
        // returns 0; on success it returns resId whether or not playback started.
        if (!(Boolean) SpUtils.get(this.context, "SETTING_BRUSH_DATA", keyPrefix + "switch_bgm", true))
            return 0;
        if (!this.enabled) return 0;
        // A playing player is released so a new one is created for resId. A player that exists but
        // is not playing is kept, and start is called on it without loading resId.
        if (this.musicPlayer != null && this.musicPlayer.isPlaying()) {
            this.musicPlayer.stop();
            this.musicPlayer.release();
            this.musicPlayer = null;
            // Setting state to 1 also ends any wait in playRawVoice.
            this.state = 1;
        }
        try {
            if (musicPlayer == null)
                musicPlayer = MediaPlayer.create(this.context, resId);
            // Exceptions from create, start or volume setup are swallowed and resId is still
            // returned.
            musicPlayer.setLooping(looping);
            musicPlayer.setVolume(0.9f, 0.9f);
            musicPlayer.start();
        } catch (Exception e) {
        }
        return resId;
    }

    /**
     * Ignores the preferences and the enabled flag; it always releases the old player and creates
     * a new one for resId at 0.8 volume.
     */
    public int playMusic(int resId, boolean looping) {
        if (this.musicPlayer != null && this.musicPlayer.isPlaying()) {
            this.musicPlayer.stop();
            this.state = 1;
        }
        try {
            if (musicPlayer != null) musicPlayer.release();
            musicPlayer = MediaPlayer.create(this.context, resId);
            musicPlayer.setLooping(looping);
            musicPlayer.setVolume(0.8f, 0.8f);
            musicPlayer.start();
        } catch (Exception e) {
        }
        return resId;
    }

    /**
     * The permission argument acts as the caller's own switch, checked before enabled. Behaviour
     * otherwise matches playMusicIfEnabled, at 0.6 volume; create is called outside the try block.
     */
    public int playBackgroundChecked(int resId, boolean looping, boolean permission) {
        if (!permission) return 0;
        if (!enabled) return 0;
        if (musicPlayer != null && musicPlayer.isPlaying()) {
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer = null;
            state = 1;
        }
        if (musicPlayer == null) musicPlayer = MediaPlayer.create(this.context, resId);
        try {
            musicPlayer.setLooping(looping);
            musicPlayer.setVolume(0.6f, 0.6f);
            musicPlayer.start();
        } catch (Exception e) {
        }
        return resId;
    }

    /**
     * Loops a local file at 0.6 volume on musicPlayer, reusing an existing player after stop and
     * reset. There are no enabled or preference checks, and failures are ignored.
     */
    public void playMusicFile(String filename) {
        String viewPathStr = filename;
        if (this.musicPlayer != null && this.musicPlayer.isPlaying()) {
            this.musicPlayer.stop();
            this.state = 1;
        }
        try {
            Uri myUri = Uri.fromFile(new File(viewPathStr));
            if (musicPlayer == null)
                musicPlayer = new MediaPlayer();
            else {
                musicPlayer.stop();
                musicPlayer.reset();
            }
            musicPlayer.setLooping(true);
            musicPlayer.setDataSource(this.context, myUri);
            musicPlayer.setVolume(0.6f, 0.6f);
            musicPlayer.prepare();
            musicPlayer.start();
        } catch (Exception e) {
        }
    }

    // 音效循环播放
    public int playLoopVoice(int resId, float volume) {
        // Replaces voicePlayer with a new looping player for resId at the given volume; the old
        // player is released first, so any queue waiting on it is also freed because state is set
        // to 1.
        if (this.voicePlayer != null && this.voicePlayer.isPlaying()) {
            this.voicePlayer.stop();
            this.state = 1;
        }
        if (voicePlayer != null) voicePlayer.release();
        voicePlayer = MediaPlayer.create(this.context, resId);
        try {
            voicePlayer.setLooping(true);
            voicePlayer.setVolume(volume, volume);
            voicePlayer.start();
        } catch (Exception e) {
        }
        return resId;
    }

    /**
     * Loads a raw resource into a player owned by the caller. Raw resources are read through a
     * file descriptor plus offset and length because they are stored inside the package file. Only
     * repeat == 1 turns on looping, and start sits outside the try block, so its exceptions reach
     * the caller.
     */
    public static void playOnPlayer(Context context, int resId, int repeat, MediaPlayer mediaPlayer) {
        if (context != null && mediaPlayer != null) {
            mediaPlayer.reset();
            try {
                AssetFileDescriptor afd = context.getResources().openRawResourceFd(resId);
                if (afd != null) {
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                }
                mediaPlayer.prepare();
                if (repeat == 1) {
                    mediaPlayer.setLooping(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer.start();
        }
    }

    // 重复播放音效,间隔一段时间
    public int playRepeatingSound(final int resId, final int interval) {
        // Plays resId once and then, after each completion, plays it again following a pause,
        // until the player is stopped, paused or replaced.
        if (this.repeatPlayer != null && this.repeatPlayer.isPlaying()) {
            this.repeatPlayer.stop();
        }
        try {
            if (repeatPlayer != null) repeatPlayer.release();
            repeatPlayer = MediaPlayer.create(this.context, resId);
            repeatPlayer.setLooping(false);
            repeatPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(final MediaPlayer mp) {
                    // The pause is (interval + 1) * 115 ms, measured from completion and posted to
                    // the main thread; for example interval 3 gives 460 ms.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A callback from a player that has since been replaced or nulled by
                            // stopMusic exits here, so old callbacks cannot restart the current
                            // player.
                            if (mp != repeatPlayer) return;
                            repeatPlayer.seekTo(0);
                            repeatPlayer.start();
                        }
                    }, (interval + 1) * 115);
                }
            });
            repeatPlayer.start();
        } catch (Exception e) {
        }
        return resId;
    }

    /**
     * Synchronized, so only one queue plays at a time; the parameter shadows the queue field. It
     * plays each clip to completion through playRawVoice, and a failure on one clip moves on to
     * the next.
     */
    private synchronized void playQueue(ArrayList<Integer> queue) {
        if (!enabled) return;
        if (queue == null || queue.size() == 0) return;
        // Falls back to the application context when none was given; without any context it plays
        // nothing.
        if (context == null) {
            context = App.getAppContext();
            if (context == null) return;
        }
        state = 1;
        // busy stays true for the whole loop so that a newly started QueuePlaybackTask waits until
        // this loop has finished.
        busy = true;
        int size = queue.size();
        for (int i = 0; i < size; i++) {
            // Checked before each clip, so cancelling takes effect between clips, while
            // playRawVoice watches the same flag within a clip.
            if (cancelled) break;
            try {
                playRawVoice(queue.get(i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Clears the list that was passed in, which is the task's own copy when the call came
        // through playVoiceInThread.
        queue.clear();
        busy = false;
    }

    // 播放一个音效，等待其播放完毕
    private void playRawVoice(int resId) {
        // Blocks the calling thread: it starts the clip with state -1, and the completion listener
        // sets state back to 1. The loop below polls every 10 ms until that happens or cancelled
        // is raised, so it must not run on the thread that delivers the player's callbacks.
        if (context == null) return;
        if (voicePlayer == null)
            voicePlayer = new MediaPlayer();
        else {
            if (voicePlayer.isPlaying()) {
                voicePlayer.stop();
            }
            voicePlayer.reset();
        }
        try {
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(resId);
            if (afd != null) {
                voicePlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            }
            voicePlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // state is lowered before start so that a fast completion cannot be overwritten
        // afterwards.
        state = -1;
        voicePlayer.start();
        voicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (voicePlayer != null) voicePlayer.stop();
                state = 1;
            }
        });
        // If the clip never completes and nothing sets state or cancelled, this loop keeps
        // polling.
        do {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (state < 0 && cancelled == false);
    }

    // 停止语音
    private void stopVoice() {
        // Stops and releases voicePlayer; any exception is ignored.
        try {
            if (voicePlayer != null) {
                voicePlayer.stop();
                voicePlayer.release();
                voicePlayer = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only stops a player that is playing, and does not release it, so the caller keeps ownership.
     */
    public static void stopPlayer(MediaPlayer mp) {
        try {
            if (mp != null && mp.isPlaying()) mp.stop();
        } catch (Exception ex) {
        }
    }

    /**
     * Releases musicPlayer and repeatPlayer. Nulling repeatPlayer also makes any pending repeat
     * callback exit on its identity check.
     */
    public void stopMusic() {
        try {
            if (musicPlayer != null) {
                musicPlayer.stop();
                musicPlayer.release();
                musicPlayer = null;
            }
            //同时还停止重复播放
            if (repeatPlayer != null) {
                repeatPlayer.stop();
                repeatPlayer.release();
                repeatPlayer = null;
            }
        } catch (Exception e) {
        }
    }

    // 停止全部声音
    public void stopAll() {
        // A throw in any step skips the steps after it, because the whole body shares one catch.
        try {
            // Raising cancelled and lowering busy end a running queue loop. Setting state to 1
            // releases a playRawVoice wait, even though its player is then released.
            cancelled = true;
            busy = false;
            if (voicePlayer != null) {
                state = 1;
                if (voicePlayer.isPlaying()) voicePlayer.stop();
                voicePlayer.release();
                voicePlayer = null;
            }
            if (musicPlayer != null) {
                musicPlayer.stop();
                musicPlayer.release();
                musicPlayer = null;
            }
            if (effectPlayer != null) {
                effectPlayer.stop();
                effectPlayer.release();
                effectPlayer = null;
            }
            // Cancelling the timer stops playFile progress callbacks; repeatPlayer is not touched
            // here.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
        }
    }

    // 停音效控制
    public void pauseEffect() {
        // Pausing does not fire completion, so no repeat is scheduled until the player is started
        // again.
        try {
            if (repeatPlayer != null && repeatPlayer.isPlaying()) {
                repeatPlayer.pause();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Resumes a paused musicPlayer only when the "switch_bgm" preference is on; the enabled flag
     * is not checked.
     */
    public void resumeMusicIfEnabled() {
        if (!(Boolean) SpUtils.get(this.context, "SETTING_BRUSH_DATA", keyPrefix + "switch_bgm", true))
            return;
        try {
            if (musicPlayer != null && !musicPlayer.isPlaying()) {
                musicPlayer.start();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Resumes musicPlayer without checking any switch.
     */
    public void resumeMusic() {
        try {
            if (musicPlayer != null && !musicPlayer.isPlaying()) {
                musicPlayer.start();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Gated by the "switch_yuyin" preference; start is called without an isPlaying check.
     */
    public void resumeVoiceIfEnabled() {
        if (!(Boolean) SpUtils.get(this.context, "SETTING_BRUSH_DATA", keyPrefix + "switch_yuyin", true))
            return;
        try {
            if (voicePlayer != null) {
                voicePlayer.start();
            }
        } catch (Exception e) {
        }
    }

    public void resumeVoice() {
        try {
            if (voicePlayer != null && !voicePlayer.isPlaying()) {
                voicePlayer.start();
            }
        } catch (Exception e) {
        }
    }

    // 停音音乐控制
    public void pauseMusic() {
        // Pauses musicPlayer only while it is playing, so the position is kept for resumeMusic.
        try {
            if (musicPlayer != null && musicPlayer.isPlaying()) {
                musicPlayer.pause();
            }
        } catch (Exception e) {
        }
    }

    // 停音效控制
    public void pauseVoice() {
        // Pauses voicePlayer while it is playing; a queue waiting in playRawVoice keeps waiting,
        // because no completion fires.
        try {
            if (voicePlayer != null && voicePlayer.isPlaying()) {
                voicePlayer.pause();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Maps 0 to 10 onto the clips a0 to a10; any other value, including negative numbers, falls
     * back to a0.
     */
    private int digitToRes(int digit) {
        switch (digit) {
            case 0:
                return R.raw.a0;
            case 1:
                return R.raw.a1;
            case 2:
                return R.raw.a2;
            case 3:
                return R.raw.a3;
            case 4:
                return R.raw.a4;
            case 5:
                return R.raw.a5;
            case 6:
                return R.raw.a6;
            case 7:
                return R.raw.a7;
            case 8:
                return R.raw.a8;
            case 9:
                return R.raw.a9;
            case 10:
                return R.raw.a10;
        }
        return R.raw.a0;
    }

    // 公里数读数处理（格式如 12.34）
    private void addTwoDigitPart(String s) throws Exception {
        // Reads s as "dd.dd", taking the characters at indexes 0, 1, 3 and 4, and throws if s is
        // shorter. Example "12.34" gives a1, a10, a2, a12, a3, a4, km; "05.00" gives a5, km.
        int a, b, c, d;
        a = FormatUtils.parseIntOrZero(String.valueOf(s.charAt(0)));
        b = FormatUtils.parseIntOrZero(String.valueOf(s.charAt(1)));
        c = FormatUtils.parseIntOrZero(String.valueOf(s.charAt(3)));
        d = FormatUtils.parseIntOrZero(String.valueOf(s.charAt(4)));
        if (a != 0) {
            queue.add(digitToRes(a));
            queue.add(R.raw.a10);
        }
        // With both whole digits zero, as in "00.50", the units digit is still voiced as a0, so
        // the whole part is never silent.
        if (b != 0 || (b == 0 && a == 0)) queue.add(digitToRes(b));
        // The decimal part is voiced only when it is non-zero, and then both digits are voiced, so
        // "12.30" ends with a3, a0.
        if (c != 0 || d != 0) {
            queue.add(R.raw.a12);
            queue.add(digitToRes(c));
            queue.add(digitToRes(d));
        }
        queue.add(R.raw.km);
    }

    // 用时（时:分:秒）播报
    private void addTime(String[] arr, boolean dealVoiceName) throws Exception {
        // arr[0] is parsed whole, while arr[1] and arr[2] must each have at least two characters.
        int m, s;
        m = 0;
        s = 0;
        if (dealVoiceName) queue.add(R.raw.spend_time);
        int a = FormatUtils.parseIntOrZero(String.valueOf(arr[0]));
        int b = FormatUtils.parseIntOrZero(String.valueOf(arr[1].charAt(0)));
        int c = FormatUtils.parseIntOrZero(String.valueOf(arr[1].charAt(1)));
        // Combines the parts as a * 60 plus the two digits of arr[1]. For example ["1","05","30"]
        // gives 65, queued as a6, a10, a5 and minutes, then a3, a10 and seconds.
        s = a * 6 * 10 + b * 10 + c;
        addNumberInt(s);
        if (s != 0) queue.add(R.raw.minutes);
        int d = FormatUtils.parseIntOrZero(String.valueOf(arr[2].charAt(0)));
        int e = FormatUtils.parseIntOrZero(String.valueOf(arr[2].charAt(1)));
        if (d != 0) {
            queue.add(digitToRes(d));
            queue.add(R.raw.a10);
            m = 1;
        }
        if (e != 0) {
            queue.add(digitToRes(e));
            m = 1;
        }
        if (m != 0) queue.add(R.raw.seconds);
    }

    // 定义任务类
    public class QueuePlaybackTask implements Runnable {
        /**
         * Holds its own list, separate from the outer queue field, so clearing the field does not
         * affect playback.
         */
        private ArrayList<Integer> queue;

        public QueuePlaybackTask(ArrayList<Integer> queue) {
            this.queue = queue;
        }

        @Override
        public void run() {
            // Raised again here in case another task cleared it, so the running loop stops; the
            // task then spins until busy drops.
            cancelled = true;
            while (busy) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Lowered only after the previous loop has exited, so this queue's clips are not
            // skipped.
            cancelled = false;
            playQueue(queue);
            // Cleared when this task finishes, even if another task has already been stored in the
            // field.
            thread = null;
        }
    }

    /**
     * Announces a number of seconds as minutes and seconds, but does nothing while voicePlayer is
     * playing, so a running prompt is never cut off.
     */
    public void speakDuration(int duration) {
        if (context == null) return;
        if (!enabled) return;
        try {
            if (voicePlayer != null && voicePlayer.isPlaying()) return;
            queue.clear();
            String timeStr = FormatUtils.formatMinutesSeconds(duration);
            String[] arr = timeStr.split(":");
            // For 125 s both parts are queued; for 60 s only the minutes part is, because the
            // remainder is 0; for 45 s only the seconds part is.
            if (duration >= 60) {
                addNumber(arr[0]);
                queue.add(R.raw.minutes);
            }
            if (duration % 60 > 0) {
                addNumber(arr[1]);
                queue.add(R.raw.seconds);
            }
            // Passes the shared queue field to the hashed composite builder, so identical
            // durations reuse one file.
            playList(queue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike speakDuration, it plays even while voicePlayer is busy, interrupting it through
     * playPath. The queue is the prefix clip, the time, skip, the spoken initialTeeth and skip_ge.
     */
    public void speakSkipTime(int timeInSeconds, int initialTeeth) {
        if (context == null) return;
        if (!enabled) return;
        try {
            queue.clear();
            queue.add(R.raw.skip_stop_use_time);
            String timeStr = FormatUtils.formatMinutesSeconds(timeInSeconds);
            String[] arr = timeStr.split(":");
            if (timeInSeconds >= 60) {
                addNumber(arr[0]);
                queue.add(R.raw.minutes);
            }
            if (timeInSeconds % 60 > 0) {
                addNumber(arr[1]);
                queue.add(R.raw.seconds);
            }
            queue.add(R.raw.skip);
            addNumber(String.valueOf(initialTeeth));
            queue.add(R.raw.skip_ge);
            // The fixed composite.mp3 name is used because the content changes with every call, so
            // the file is rewritten instead of one cached file piling up per value.
            playListCached(queue, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Spells text as a number with addNumber and plays it through the hashed cache, skipping the
     * call while voicePlayer is playing.
     */
    public void speakText(String text) {
        if (context == null) return;
        if (!enabled) return;
        try {
            if (voicePlayer != null && voicePlayer.isPlaying()) return;
            queue.clear();
            addNumber(text);
            playList(queue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Splits x into thousands, hundreds, tens and units digits; 0 adds nothing. For x of 10000 or
     * more q exceeds 9, so digitToRes maps it to a10 or to the a0 fallback. Example 1005 gives a1,
     * qian, a0, a5; 305 gives a3, a11, a0, a5.
     */
    public void addNumberInt(int x) {
        int q, b, s, ge;
        q = x / 1000;
        b = x / 100 % 10;
        s = x / 10 % 10;
        ge = x % 10;
        if (q != 0) {
            queue.add(digitToRes(q));
            queue.add(R.raw.qian);
        }
        if (b != 0) {
            queue.add(digitToRes(b));
            queue.add(R.raw.a11);
        }
        // A single a0 fills a gap after the thousands digit, for 1020 (a1, qian, a0, a2, a10) or
        // for 1005.
        if (q != 0 && b == 0 && s != 0) queue.add(R.raw.a0);
        if (q != 0 && b == 0 && s == 0 && ge != 0) queue.add(R.raw.a0);
        if (s != 0) {
            queue.add(digitToRes(s));
            queue.add(R.raw.a10);
        }
        // This fills the gap between hundreds and units, as in 305.
        if (b != 0 && s == 0 && ge != 0) {
            queue.add(R.raw.a0);
        }
        if (ge != 0) queue.add(digitToRes(ge));
    }

    // 整数数字拆分
    public void addNumber(String x) {
        // Appends to the shared queue rather than returning a list. Input is assumed to be a
        // string of digits.
        int c = x.length();
        int q, b, s, ge;
        // Longer strings recurse on everything except the last four digits, add wan, then voice
        // those four. Example "120305" gives a1, a10, a2, wan, a0, a3, a11, a0, a5.
        if (c > 4) {
            addNumber(x.substring(0, x.length() - 4));
            queue.add(R.raw.wan);
            String lastFour = x.substring(x.length() - 4);
            q = FormatUtils.parseIntOrZero(String.valueOf(lastFour.charAt(0)));
            b = FormatUtils.parseIntOrZero(String.valueOf(lastFour.charAt(1)));
            s = FormatUtils.parseIntOrZero(String.valueOf(lastFour.charAt(2)));
            ge = FormatUtils.parseIntOrZero(String.valueOf(lastFour.charAt(3)));
            // A zero thousands digit adds no qian, and the a0 added below in its place marks the
            // gap after wan.
            if ((q > 0)) {
                queue.add(digitToRes(q));
                queue.add(R.raw.qian);
            }
            if (b != 0 || s != 0 || ge != 0) {
                boolean emptyB = true;
                // A zero hundreds digit is voiced as a0 whenever any lower digit is non-zero,
                // which keeps one gap marker.
                if (b == 0) {
                    queue.add(digitToRes(b));
                } else {
                    if (q == 0) {
                        queue.add(digitToRes(q));
                    }
                    queue.add(digitToRes(b));
                    queue.add(R.raw.a11);
                    emptyB = false;
                }
                // When the tens digit is zero, a0 is added only if a hundreds digit was voiced and
                // a units digit follows, as in "0305".
                if (s == 0) {
                    if (!emptyB && ge > 0) queue.add(digitToRes(s));
                } else {
                    queue.add(digitToRes(s));
                    queue.add(R.raw.a10);
                }
                if (ge > 0) {
                    queue.add(digitToRes(ge));
                }
            }
        } else {
            // Exactly four digits always start with the thousands digit and qian. Example "2005"
            // gives a2, qian, a0, a5, and "2000" gives only a2, qian.
            if (c == 4) {
                q = FormatUtils.parseIntOrZero(String.valueOf(x.charAt(0)));
                b = FormatUtils.parseIntOrZero(String.valueOf(x.charAt(1)));
                s = FormatUtils.parseIntOrZero(String.valueOf(x.charAt(2)));
                ge = FormatUtils.parseIntOrZero(String.valueOf(x.charAt(3)));
                queue.add(digitToRes(q));
                queue.add(R.raw.qian);
                if (b != 0 || s != 0 || ge != 0) {
                    boolean emptyB = true;
                    if (b == 0) {
                        queue.add(digitToRes(b));
                    } else {
                        queue.add(digitToRes(b));
                        queue.add(R.raw.a11);
                        emptyB = false;
                    }
                    if (s == 0) {
                        if (!emptyB && ge > 0) queue.add(digitToRes(s));
                    } else {
                        queue.add(digitToRes(s));
                        queue.add(R.raw.a10);
                    }
                    if (ge > 0) queue.add(digitToRes(ge));
                }
            } else {
                // Three digits: "105" gives a1, a11, a0, a5; "250" gives a2, a11, a5, a10.
                if (c == 3) {
                    q = FormatUtils.parseIntOrZero(String.valueOf(x.charAt(0)));
                    b = FormatUtils.parseIntOrZero(String.valueOf(x.charAt(1)));
                    s = FormatUtils.parseIntOrZero(String.valueOf(x.charAt(2)));
                    queue.add(digitToRes(q));
                    queue.add(R.raw.a11);
                    if (b > 0) {
                        queue.add(digitToRes(b));
                        queue.add(R.raw.a10);
                    } else if (s > 0) queue.add(digitToRes(b));
                    if (s > 0) queue.add(digitToRes(s));
                } else if (c == 2) {
                    q = FormatUtils.parseIntOrZero(String.valueOf(x.charAt(0)));
                    b = FormatUtils.parseIntOrZero(String.valueOf(x.charAt(1)));
                    if (q > 0) {
                        queue.add(digitToRes(q));
                        queue.add(R.raw.a10);
                    }
                    if (b > 0) queue.add(digitToRes(b));
                } else if (c == 1) {
                    q = FormatUtils.parseIntOrZero(String.valueOf(x.charAt(0)));
                    queue.add(digitToRes(q));
                } else {
                    // Only an empty string reaches this branch, so it adds nothing.
                    for (int i = 0; i < x.length(); i++) {
                        queue.add(digitToRes(FormatUtils.parseIntOrZero(String.valueOf(x.charAt(i)))));
                    }
                }
            }
        }
    }

    /**
     * Same spelling rules as addNumber, but it builds and returns a new list, leaving the shared
     * queue untouched; the recursive result for the leading digits is copied in before wan.
     */
    public ArrayList<Integer> buildNumberList(String x) {
        ArrayList<Integer> arr = new ArrayList<>();
        int c = x.length();
        int q, b, s, ge;
        if (c > 4) {
            arr.addAll(buildNumberList(x.substring(0, x.length() - 4)));
            arr.add(R.raw.wan);
            String lastFour = x.substring(x.length() - 4);
            q = FormatUtils.parseIntOrZero(String.valueOf(lastFour.charAt(0)));
            b = FormatUtils.parseIntOrZero(String.valueOf(lastFour.charAt(1)));
            s = FormatUtils.parseIntOrZero(String.valueOf(lastFour.charAt(2)));
            ge = FormatUtils.parseIntOrZero(String.valueOf(lastFour.charAt(3)));
            if ((q > 0)) {
                arr.add(digitToRes(q));
                arr.add(R.raw.qian);
            }
            if (b != 0 || s != 0 || ge != 0) {
                boolean emptyB = true;
                if (b == 0) {
                    arr.add(digitToRes(b));
                } else {
                    if (q == 0) {
                        arr.add(digitToRes(q));
                    }
                    arr.add(digitToRes(b));
                    arr.add(R.raw.a11);
                    emptyB = false;
                }
                if (s == 0) {
                    if (!emptyB && ge > 0) arr.add(digitToRes(s));
                } else {
                    arr.add(digitToRes(s));
                    arr.add(R.raw.a10);
                }
                if (ge > 0) {
                    arr.add(digitToRes(ge));
                }
            }
        } else {
            if (c == 4) {
                q = FormatUtils.parseIntOrZero(String.valueOf(x.charAt(0)));
                b = FormatUtils.parseIntOrZero(String.valueOf(x.charAt(1)));
                s = FormatUtils.parseIntOrZero(String.valueOf(x.charAt(2)));
                ge = FormatUtils.parseIntOrZero(String.valueOf(x.charAt(3)));
                arr.add(digitToRes(q));
                arr.add(R.raw.qian);
                if (b != 0 || s != 0 || ge != 0) {
                    boolean emptyB = true;
                    if (b == 0) {
                        arr.add(digitToRes(b));
                    } else {
                        arr.add(digitToRes(b));
                        arr.add(R.raw.a11);
                        emptyB = false;
                    }
                    if (s == 0) {
                        if (!emptyB && ge > 0) arr.add(digitToRes(s));
                    } else {
                        arr.add(digitToRes(s));
                        arr.add(R.raw.a10);
                    }
                    if (ge > 0) arr.add(digitToRes(ge));
                }
            } else {
                if (c == 3) {
                    q = FormatUtils.parseIntOrZero(String.valueOf(x.charAt(0)));
                    b = FormatUtils.parseIntOrZero(String.valueOf(x.charAt(1)));
                    s = FormatUtils.parseIntOrZero(String.valueOf(x.charAt(2)));
                    arr.add(digitToRes(q));
                    arr.add(R.raw.a11);
                    if (b > 0) {
                        arr.add(digitToRes(b));
                        arr.add(R.raw.a10);
                    } else if (s > 0) arr.add(digitToRes(b));
                    if (s > 0) arr.add(digitToRes(s));
                } else if (c == 2) {
                    q = FormatUtils.parseIntOrZero(String.valueOf(x.charAt(0)));
                    b = FormatUtils.parseIntOrZero(String.valueOf(x.charAt(1)));
                    if (q > 0) {
                        arr.add(digitToRes(q));
                        arr.add(R.raw.a10);
                    }
                    if (b > 0) arr.add(digitToRes(b));
                } else if (c == 1) {
                    q = FormatUtils.parseIntOrZero(String.valueOf(x.charAt(0)));
                    arr.add(digitToRes(q));
                } else {
                    for (int i = 0; i < x.length(); i++) {
                        arr.add(digitToRes(FormatUtils.parseIntOrZero(String.valueOf(x.charAt(i)))));
                    }
                }
            }
        }
        return arr;
    }

    /**
     * Produces two lowercase hex characters per byte, so a 16-byte MD5 digest becomes a
     * 32-character name. Null or empty input throws IllegalArgumentException.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null || bytes.length < 1)
            throw new IllegalArgumentException("this byteArray must not be null or empty");

        final StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Bytes below 0x10 get a leading zero, so the byte 0x0A becomes "0a" rather than "a".
            if ((bytes[i] & 0xFF) < 0x10)// 0~F 前补零
                hexString.append("0");
            hexString.append(Integer.toHexString(0xFF & bytes[i]));
        }
        return hexString.toString().toLowerCase();
    }

    /**
     * For example, a prefix "x_" makes the switches read "x_switch_bgm" and "x_switch_yuyin" in
     * the SETTING_BRUSH_DATA preferences.
     */
    public void setKeyPrefix(String keyPrefix) {
        this.keyPrefix = keyPrefix;
    }

    /**
     * Read by most playback methods on every call; playMusic, playMusicFile and playLoopVoice do
     * not check it.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Applies only to musicPlayer and only on API 23 (M) and above. Any exception, including the
     * one raised when no musicPlayer exists, returns false.
     */
    private boolean setSpeed(float speed) {
        boolean supports = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        if (supports) {
            try {
                PlaybackParams playbackParams = musicPlayer.getPlaybackParams();
                playbackParams.setSpeed(speed);
                musicPlayer.setPlaybackParams(playbackParams);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Values above 1.0 are clamped to 1.0, and lower values pass through unchanged. Only
     * musicPlayer and voicePlayer are changed; effectPlayer and repeatPlayer keep their volume.
     */
    public void setVolume2(float volume) {
        if (volume > 1.0f) volume = 1.0f;
        try {
            if (musicPlayer != null) {
                musicPlayer.setVolume(volume, volume);
            }
            if (voicePlayer != null) {
                voicePlayer.setVolume(volume, volume);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Gated by the "switch_yuyin" preference, and playVoiceRaw then checks enabled as well; it
     * returns 0 when it is skipped.
     */
    public int playVoiceIfSwitchOn(int resId) {
        if (!(Boolean) SpUtils.get(this.context, "SETTING_BRUSH_DATA", keyPrefix + "switch_yuyin", true))
            return 0;
        if (context == null) {
            context = App.getAppContext();
            if (context == null) return 0;
        }
        return playVoiceRaw(context, resId);
    }

    /**
     * The same as playVoiceIfSwitchOn without the preference check, falling back to the
     * application context.
     */
    public int playVoice(int resId) {
        if (!enabled) return 0;
        if (context == null) {
            context = App.getAppContext();
            if (context == null) return 0;
        }
        return playVoiceRaw(context, resId);
    }

    // 播放一个音效
    public int playVoiceRaw(Context context, int resId) {
        // Starts resId on voicePlayer without waiting, interrupting any current clip. It returns 1
        // after the enabled checks even if loading or starting failed.
        if (context == null) return 0;
        if (!enabled) return 0;
        if (voicePlayer == null)
            voicePlayer = new MediaPlayer();
        else {
            if (voicePlayer.isPlaying()) {
                voicePlayer.stop();
            }
            voicePlayer.reset();
        }
        try {
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(resId);
            if (afd != null) {
                voicePlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            }
            voicePlayer.prepare();
            // The empty listener replaces any listener set earlier by playFile or playRawVoice on
            // this shared player, so their completion actions do not run for this clip.
            voicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });
            voicePlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    // 播放一个音效
    public int playEffect(int resId) {
        // Plays short effects on a separate player, so they do not interrupt voice prompts or
        // music.
        if (!enabled) return 0;
        if (context == null) {
            context = App.getAppContext();
            if (context == null) return 0;
        }
        if (effectPlayer == null)
            effectPlayer = new MediaPlayer();
        else {
            // An effect already playing wins: the new request is dropped and 0 is returned, while
            // any other failure still returns 1.
            if (effectPlayer.isPlaying()) return 0;
            effectPlayer.reset();
        }
        try {
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(resId);
            if (afd != null) {
                effectPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            }
            effectPlayer.prepare();
            effectPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });
            effectPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Only checks the context argument for null and uses the stored context for the AudioManager.
     * With s true it requests transient focus on the music stream; with s false it abandons focus.
     * No listener is passed in either case.
     */
    public boolean requestAudioFocus(Context context, boolean s) {
        if (context == null) return false;
        if (this.context == null) return false;
        AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) return false;
        boolean result = false;
        if (s) {
            int focus = audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            // 1 is AUDIOFOCUS_REQUEST_GRANTED, so true means the system granted the request or
            // accepted the abandon.
            result = focus == 1;
        } else {
            int focus = audioManager.abandonAudioFocus(null);
            result = focus == 1;
        }
        return result;
    }

}
