/*
 * Lets a user pick background music for one resource type and member, preview it, and turn
 * background music on or off. The presenter supplies the local list and later a server list
 * through updateMusicList, and built-in raw tracks fill an empty list. Selection lives in each
 * MusicBean's curSelect flag and is saved through DataObjectDao. The on/off switch is saved with
 * SpUtils under a per-member key. The shared SoundPlayer plays either raw resources or downloaded
 * files. Leaving through back or the header button reports a result only if the selection or the
 * switch changed.
 */
package com.raldefen.yinghuo.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.adapter.MusicSelectAdapter;
import com.raldefen.yinghuo.bean.common.MusicBean;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;
import com.raldefen.yinghuo.helper.SoundPlayer;
import com.raldefen.yinghuo.utils.JsonUtils;
import com.raldefen.yinghuo.utils.SpUtils;
import com.raldefen.yinghuo.utils.StringUtils;
import com.raldefen.yinghuo.widget.RoundProgressBar;
import com.raldefen.yinghuo.widget.UISwitchButton;

import java.util.List;

import app.dao.DataObjectDao;
import app.presenter.MusicSettingPresenter;
import com.raldefen.yinghuo.utils.FormatUtils;

public class MusicSettingActivity extends BaseActivity {
    private ListView listView;
    private MusicSelectAdapter adapter;
    private List<MusicBean> musicList;
    /**
     * Id of the entry selected when the screen opened, compared at exit to detect a new selection.
     */
    private int selectedId;
    /**
     * Set by any preview or selection change, and forced true at exit when the selection or switch
     * differs from the start. Only when it is true is RESULT_OK returned.
     */
    private boolean changed = false;
    /**
     * Switch state at start, compared in finishWithResult.
     */
    private boolean initialChecked;
    private UISwitchButton switchButton;
    private SoundPlayer player;
    /**
     * Becomes true once a track starts playing. When the switch is turned back on it chooses
     * resumeVoice over resumeMusic.
     */
    private boolean playing;
    private String resType;
    private long memberId;
    private String defaultResType = "ROPE_SKIP";
    private String sleepBgmResType = "SLEEP_BGM";
    /**
     * Rebuilt in initData with the member id appended, so each member keeps their own switch
     * setting.
     */
    private String bgKeyPrefix = "open_skipRope_bg_";

    private MusicSettingPresenter presenter ;

    @Override
    public void initParams() {
        presenter = new MusicSettingPresenter(this);
        presenter.setContext(this);
    }

    @Override
    public void releaseResources() {
        presenter.release();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tiaosheng_music_setting;
    }

    @Override
    public void initData() {
        // A missing or empty resType falls back to ROPE_SKIP.
        resType = getIntent().getStringExtra("resType");
        if (StringUtils.isEmpty(resType)) {
            resType = defaultResType;
        }
        memberId = getIntent().getLongExtra("memberId", 0);
        bgKeyPrefix = "open_skipRope_bg_" + memberId;
        switchButton = (UISwitchButton) findViewById(R.id.switch_scale_yuyin);
        listView = (ListView) findViewById(R.id.listview);
        registerHeadComponent(getString(R.string.music_bgm), 0, "", 0,
                this, "", 0, null);
        // The stored switch value defaults to true when nothing has been saved.
        switchButton.setChecked((Boolean) SpUtils.getValue(getBaseContext(),
                "yuyin", bgKeyPrefix, true));
        initialChecked = switchButton.isChecked();
        switchButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SpUtils.putValue(getBaseContext(), "yuyin", bgKeyPrefix, isChecked);
            // Turning the switch off silences both players and disables the list and the adapter's
            // row actions. Turning it on reverses that and resumes playback.
            if (!isChecked) {
                if (player != null) {
                    player.pauseVoice();
                    player.pauseMusic();
                }
                listView.setClickable(false);
                adapter.setActionEnabled(false);
                listView.setEnabled(false);
            } else {
                listView.setClickable(true);
                adapter.setActionEnabled(true);
                listView.setEnabled(true);
                if (playing) {
                    player.resumeVoice();
                } else {
                    player.resumeMusic();
                }
            }
        });
        // This list instance is kept and later changed in place, because the adapter is built on
        // the same object.
        musicList = presenter.loadMusicList(resType);
        player = SoundPlayer.getInstance(this);
        player.setEnabled(true);
        // Runs before the selection is read, so an entry is selected even when the presenter
        // returned nothing. The first entry with curSelect 1 supplies selectedId.
        addDefaultMusic();
        for (MusicBean b :
                musicList) {
            if (b.curSelect == 1) {
                selectedId = Long.valueOf(b.getId()).intValue();
                break;
            }
        }
        adapter = new MusicSelectAdapter(this, musicList, resType);
        listView.setAdapter(adapter);
        // When checked is true, the music channel is paused and the row either resumes or starts
        // playing. The isPlay flags are then set so this row is the only one playing.
        adapter.setClickListener((position, checked) -> {
            if (checked) {
                player.pauseMusic();
                // A row marked isPause resumes where it stopped instead of restarting.
                if (musicList.get(position).isPause) {
                    player.resumeVoice();
                } else {
                    playing = true;
                    // 下载状态为2时localPath是内置的raw资源id
                    if (musicList.get(position).downloadStatus == 2) {
                        player.playVoice(FormatUtils.parseIntOrZero(musicList.get(position).localPath));
                    } else {
                        player.playFile(musicList.get(position).localPath, null);
                    }
                }
                for (MusicBean musicBean : musicList) {
                    musicBean.isPlay = false;
                }
                musicList.get(position).isPlay = true;
            } else {
                player.pauseMusic();
                player.pauseVoice();
                musicList.get(position).isPlay = false;
            }
            changed = true;
            adapter.notifyDataSetChanged();
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
                    // For a row with downloadStatus 0, the dialog asks whether to download now.
                    // Accepting hands the row's progress bar and play icon to the adapter, and
                    // selection stops here either way.
                    if (musicList.get(position).downloadStatus == 0) {
                        showMessageDialog("音乐还未下载，是否现在下载？", getString(R.string.label_no),
                                getString(R.string.label_yes), new DialogClickListener() {
                                    @Override
                                    public void doLeft() {
                                        closeMessageDialog();
                                    }

                                    @Override
                                    public void doMiddle() {

                                    }

                                    @Override
                                    public void doRight() {
                                        adapter.startDownload(musicList.get(position),
                                                (RoundProgressBar) view.findViewById(R.id.progress),
                                                (ImageView) view.findViewById(R.id.img_play));
                                        closeMessageDialog();
                                    }
                                });
                        return;
                    }
                    // For the default rope-skip type, picking any downloaded item clears the
                    // show_skip_Bg_first flag.
                    if (defaultResType.equals(resType)) {
                        SpUtils.putValue(getBaseContext(), "yuyin",
                                "show_skip_Bg_first", Boolean.FALSE);
                    }
                    // Tapping the current selection does nothing further.
                    if (musicList.get(position).curSelect == 1) {
                        return;
                    }
                    changed = true;
                    // Clears and saves every previously selected entry, so at most one entry stays
                    // selected in storage.
                    for (int i = 0; i < musicList.size(); i++) {
                        MusicBean musicBean = musicList.get(i);
                        if (musicBean.curSelect == 1) {
                            musicBean.curSelect = 0;
                            DataObjectDao.getInstance().saveOrUpdate(musicBean);
                        }
                    }
                    // Simulates a tap on the row's play icon so the new choice is previewed,
                    // before the selection flag moves to this row.
                    view.findViewById(R.id.img_play).performClick();
                    musicList.get(position).curSelect = 1;
                    adapter.notifyDataSetChanged();
                    DataObjectDao.getInstance().saveOrUpdate(musicList.get(position));
                }
        );
        // Applies the disabled state when the switch was already off at start, since the change
        // listener only fires on later toggles.
        if (!switchButton.isChecked()) {
            listView.setClickable(false);
            adapter.setActionEnabled(false);
            listView.setEnabled(false);
        }
        // 读取服务端的音乐列表
        presenter.downloadMusic(resType);
    }

    /**
     * Called with the server list. The contents are swapped into the existing list so the adapter
     * keeps its reference, and the built-in tracks are added again if the list is empty. Does
     * nothing before initData has built the adapter.
     */
    public void updateMusicList(List<MusicBean> musicList) {
        if (adapter != null) {
            this.musicList.clear();
            this.musicList.addAll(musicList);
            addDefaultMusic();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * flag stays true only when no entry is selected, and the selected entry, if any, is also
     * marked as playing. With an empty list nothing is selected, so the first built-in track
     * becomes the selection. Each built-in entry stores its raw resource id as a string with
     * download status 2, which matches the playVoice branch of the click listener.
     */
    private void addDefaultMusic() {
        boolean flag = true;
        for (MusicBean b : musicList) {
            if (b.curSelect == 1) {
                flag = false;
                b.isPlay = true;
                break;
            }
        }
        if (musicList.size() == 0) {
            musicList.add(0, new MusicBean("Thomas Greenberg - Easy Breeze",
                    String.valueOf(R.raw.skip_bg_1), 2, flag ? 1 : 0, 0));
            musicList.add(new MusicBean("Deep East Music - High Brow Low Down",
                    String.valueOf(R.raw.skip_bg_2), 2, 0, 0));
            musicList.add(new MusicBean("Thomas Greenberg - Easy Breeze",
                    String.valueOf(R.raw.skip_bg_4), 2, 0, 0));
        }
    }

    @Override
    public void initViews() {
    }

    @Override
    public void handleClick(View v) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_left:
                finishWithResult();
                break;
            case R.id.btn_rebinding:
                // Finishes with result code 2 rather than RESULT_OK.
                setResult(2);
                finish();
                break;
            case R.id.skip_help:
                //使用帮助
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("urlStr", "https://help.example/help/tiaosheng/index.shtml");
                intent.putExtra("nameStr", getString(R.string.hnjc_txt_use_help));
                startActivity(intent);
                break;
        }
    }

    /**
     * 完成选择，返回结果
     */
    private void finishWithResult() {
        // music stays null when no entry is selected, and is then still sent if the switch alone
        // changed.
        MusicBean music = null;
        for (MusicBean b :
                musicList) {
            if (b.curSelect == 1) {
                music = b;
                if (selectedId != b.getId()) {
                    changed = true;
                }
                break;
            }
        }
        if (!changed) {
            if (initialChecked != switchButton.isChecked()) {
                changed = true;
            }
        }
        if (changed) {
            Intent data = new Intent();
            data.putExtra("music", music);
            setResult(Activity.RESULT_OK, data);
        }
        finish();
    }

    @Override
    public void onDestroy() {
        // Stops the shared player when the screen is destroyed.
        if (player != null)player.stopVoicePlayer();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the result is set before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses preview playback while the screen is hidden.
        if (player != null) {
            player.pauseVoice();
        }
    }
}
