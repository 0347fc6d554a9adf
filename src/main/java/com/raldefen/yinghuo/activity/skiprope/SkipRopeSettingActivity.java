/*
 * Shows and stores the skip-rope settings of the current user: voice prompts, background music,
 * beat pace, and prompt intervals by count and by time. Each setting is saved in the "yuyin"
 * preferences under a key that ends with the numeric user id. initViews reads the saved values
 * into switches and labels, and the listeners and picker callbacks write each change back at once.
 * One picker dialog is rebuilt on each click, and its request code (1, 2 or 3) sends the chosen
 * index to the matching field, label and preference key. Rope binding is held in a local stored
 * record; unbinding deletes it, a bind screen result replaces it, and both cases push the rope
 * address of the session's class member through the presenter.
 */
package com.raldefen.yinghuo.activity.skiprope;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.activity.common.CommonDeviceBindActivity;
import com.raldefen.yinghuo.activity.common.FeedbackActivity;
import com.raldefen.yinghuo.activity.common.MusicSettingActivity;
import com.raldefen.yinghuo.activity.common.WebActivity;
import com.raldefen.yinghuo.bean.common.MusicBean;
import com.raldefen.yinghuo.bean.health.FamilyMemberInfo;
import com.raldefen.yinghuo.dialog.CWheelPickerDialog;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogWheelClickListener;
import com.raldefen.yinghuo.helper.BackgroundProtectionSettings;
import com.raldefen.yinghuo.helper.SoundPlayer;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.info.AppSession;
import com.raldefen.yinghuo.presenter.student.SkipRopeSettingPresenter;
import com.raldefen.yinghuo.utils.JsonUtils;
import com.raldefen.yinghuo.utils.SpUtils;
import com.raldefen.yinghuo.widget.UISwitchButton;

import app.dao.DataObjectDao;
import com.raldefen.yinghuo.utils.FormatUtils;

public class SkipRopeSettingActivity extends BaseActivity {
    private CWheelPickerDialog pickerDialog;
    private SkipRopeSettingPresenter presenter;
    /**
     * Indexes into COUNT_OPTIONS and TIME_OPTIONS, not the counts or seconds themselves; -1 means
     * nothing has been saved yet.
     */
    private int intervalCount, intervalTime;
    private TextView tvCount, tvTime;

    /**
     * The saved index is stored, not this text, so reordering or removing entries changes what
     * existing saved values point to; valid indexes are 0 to 9.
     */
    public static final String[] COUNT_OPTIONS = {
            "10\u4e2a", "20\u4e2a", "30\u4e2a", "40\u4e2a", "50\u4e2a", "60\u4e2a", "70\u4e2a", "80\u4e2a", "90\u4e2a", "100\u4e2a"
    };

    /**
     * Uses the same index scheme as COUNT_OPTIONS with four entries, so a saved interval time is
     * shown only when it lies between 0 and 3.
     */
    public static final String[] TIME_OPTIONS = {
            "10\u79d2", "20\u79d2", "30\u79d2", "60\u79d2"
    };

    /**
     * A new dialog is built on every picker click; the one listener tells the callers apart only
     * by the request code that onClick sets after this returns.
     */
    private void createPickerDialog() {
        pickerDialog = null;
        pickerDialog = new CWheelPickerDialog(this, new DialogWheelClickListener() {
            @Override
            public void OnValue(int requestCode, CWheelPickerDialog.PickerType type, String data, int index, int[] posArr) {
                // 1: interval count, 2: interval time, 3: beat speed
                switch (requestCode) {
                    case 1:
                        // posArr[0] is the index picked on the first wheel; for example, picking
                        // the third count entry stores 2, which initViews later reads back as
                        // intervalCount.
                        SpUtils.put(getBaseContext(), "yuyin", "interval_count_skipRope_" + userId, posArr[0]);
                        intervalCount = posArr[0];
                        tvCount.setText(COUNT_OPTIONS[posArr[0]]);
                        break;
                    case 2:
                        SpUtils.put(getBaseContext(), "yuyin", "interval_time_skipRope_" + userId, posArr[0]);
                        intervalTime = posArr[0];
                        tvTime.setText(TIME_OPTIONS[posArr[0]]);
                        break;
                    case 3:
                        // beatSelect is assigned first because both the saved value and the label
                        // lookup below read it.
                        beatSelect = posArr[0];
                        SpUtils.put(getBaseContext(), "yuyin", "open_skipRope_beat_sel_" + userId, beatSelect);
                        selBeat.setText(beatNames[beatSelect]);
                        break;
                }
            }

            @Override
            public void OnCancel() {

            }
        });
    }

    private UISwitchButton yuyinSwitch, bgmSwitch, beatSwitch;
    /**
     * Index into beatNames, so it is expected to lie between 0 and 2.
     */
    private int beatSelect;
    private TextView selBgm, selBeat;
    /**
     * Every preference key on this screen appends this id, which keeps settings apart between
     * users.
     */
    private long userId;
    private View lineView, line2View;
    /**
     * Null means no rope is bound, and showBindInfo renders the unbound layout from that.
     */
    private FamilyMemberInfo.FamilyMemberBindInfo bindInfo;
    /**
     * Sent as "actType" to the record screen and as "deviceType" to the feedback screen.
     */
    private int deviceType = 100;

    @Override
    public void initParams() {
        presenter = new SkipRopeSettingPresenter(this);
    }

    @Override
    public void releaseResources() {
        presenter.release();
    }

    @Override
    public void initViews() {
        yuyinSwitch = findViewById(R.id.switch_scale_yuyin);
        beatSwitch = findViewById(R.id.switch_beat);
        tvCount = findViewById(R.id.tv_count);
        tvTime = findViewById(R.id.tv_time);
        selBgm = findViewById(R.id.sel_bgm);
        selBeat = findViewById(R.id.sel_beat);
        lineView = findViewById(R.id.line);
        line2View = findViewById(R.id.line2);
        registerHeadComponent();
        headComponent.setTitleText(getString(R.string.title_skiprope_setting));
        // Must be set before any of the preference reads below, since their keys are built from
        // it.
        userId = FormatUtils.parseLongOrZero(App.getUserId());

        // Looks up the stored bind record whose bindType column is "21"; no match leaves bindInfo
        // null.
        bindInfo = (FamilyMemberInfo.FamilyMemberBindInfo) DataObjectDao.getInstance().getByColumn("bindType", "21", FamilyMemberInfo.FamilyMemberBindInfo.class);

        // Voice prompts default to on. The listener is added after setChecked, so loading the
        // saved state does not write it back.
        yuyinSwitch.setChecked((boolean) SpUtils.get(getBaseContext(), "yuyin", "open_skipRope_" + userId, true));
        yuyinSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                SpUtils.put(getBaseContext(), "yuyin", "open_skipRope_" + userId, b);
                // The change is also applied at once to the shared SoundPlayer, not only saved.
                SoundPlayer.getInstance(getBaseContext()).setEnabled(b);
            }
        });

        bgmSwitch = findViewById(R.id.switch_bgm);
        // This listener is registered before the setChecked call further down, so when loading
        // changes the state, the music row and its divider are shown or hidden to match the saved
        // value.
        bgmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                SpUtils.put(getBaseContext(), "yuyin", "open_skipRope_bg_" + userId, b);

                if (b) {
                    selBgm.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);
                } else {
                    selBgm.setVisibility(View.GONE);
                    lineView.setVisibility(View.GONE);
                }
            }
        });
        bgmSwitch.setChecked((boolean) SpUtils.get(getBaseContext(), "yuyin", "open_skipRope_bg_" + userId, true));

        // Must be filled before beatNames[beatSelect] is read below; its three entries give the
        // valid range of beatSelect.
        beatNames = new String[]{
                getString(R.string.speed_1),
                getString(R.string.speed_2),
                getString(R.string.speed_3)
        };
        beatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                SpUtils.put(getBaseContext(), "yuyin", "open_skipRope_beat_" + userId, b);

                if (b) {
                    selBeat.setVisibility(View.VISIBLE);
                    line2View.setVisibility(View.VISIBLE);
                } else {
                    selBeat.setVisibility(View.GONE);
                    line2View.setVisibility(View.GONE);
                }
            }
        });
        // The beat setting defaults to off, unlike voice and music, which default to on.
        beatSwitch.setChecked((boolean) SpUtils.get(getBaseContext(), "yuyin", "open_skipRope_beat_" + userId, false));
        selBeat.setOnClickListener(this);

        // Defaults to 0, the first speed name, when no beat has been chosen.
        beatSelect = (int) SpUtils.get(getBaseContext(), "yuyin", "open_skipRope_beat_sel_" + userId, 0);
        selBeat.setText(beatNames[beatSelect]);

        findViewById(R.id.skip_help).setOnClickListener(this);
        findViewById(R.id.tv_history_record).setOnClickListener(this);
        findViewById(R.id.tv_sync_record).setOnClickListener(this);
        findViewById(R.id.set_protect).setOnClickListener(this);

        findViewById(R.id.btn_rebinding).setOnClickListener(this);
        findViewById(R.id.ll_set_interval_count).setOnClickListener(this);
        findViewById(R.id.ll_set_interval).setOnClickListener(this);
        findViewById(R.id.btn_feedback).setOnClickListener(this);

        // A default of -1 marks "not chosen", and the range checks below then leave the layout's
        // own text in place.
        intervalCount = (int) SpUtils.get(getBaseContext(), "yuyin", "interval_count_skipRope_" + userId, -1);
        intervalTime = (int) SpUtils.get(getBaseContext(), "yuyin", "interval_time_skipRope_" + userId, -1);

        // The bounds check keeps a missing (-1) or out-of-range saved index from indexing past the
        // array.
        if (intervalCount >= 0 && intervalCount < COUNT_OPTIONS.length) {
            tvCount.setText(COUNT_OPTIONS[intervalCount]);
        }
        if (intervalTime >= 0 && intervalTime < TIME_OPTIONS.length) {
            tvTime.setText(TIME_OPTIONS[intervalTime]);
        }

        selBgm.setOnClickListener(this);
        // The current music is the stored MusicBean whose curSelect column is "1".
        MusicBean musicBean = (MusicBean) DataObjectDao.getInstance().getByColumn("curSelect", "1", MusicBean.class);
        // When nothing is stored and the "show_skip_Bg_first" flag is unset or true, a bundled
        // raw-resource track is built only to fill the label; it is not saved here.
        if (musicBean == null && (boolean) SpUtils.get(getBaseContext(), "yuyin", "show_skip_Bg_first", true)) {
            musicBean = new MusicBean("Thomas Greenberg - Easy Breeze", String.valueOf(R.raw.skip_bg_1), 2, 1, 0);
        }
        if (musicBean != null) {
            selBgm.setText(musicBean.resName);
        }

        findViewById(R.id.btn_unbind).setOnClickListener(this);
        showBindInfo();
    }

    // 显示绑定的跳绳；未绑定时隐藏同步与解绑
    private void showBindInfo() {
        // Runs after initViews and after every bind change, so the views switch in both
        // directions.
        TextView ropeView = findViewById(R.id.tv_rope_mac);
        TextView bindView = findViewById(R.id.btn_rebinding);
        if (bindInfo == null) {
            ropeView.setText(R.string.rope_setting_unbound);
            bindView.setText(R.string.rope_setting_bind);
            hideView(findViewById(R.id.tv_sync_record));
            hideView(findViewById(R.id.view_line1));
            hideView(findViewById(R.id.btn_unbind));
        } else {
            // The bound text places the rope's bindValue into the string resource.
            ropeView.setText(getString(R.string.rope_setting_bound, bindInfo.bindValue));
            bindView.setText(R.string.rope_setting_rebind);
            showView(findViewById(R.id.tv_sync_record));
            showView(findViewById(R.id.view_line1));
            showView(findViewById(R.id.btn_unbind));
        }
    }

    // 解除绑定：删除本地绑定，并清除班级中登记的跳绳
    private void unbindRope() {
        // Deletes by the same column and value that initViews queries, so the next time the screen
        // opens it finds no binding.
        DataObjectDao.getInstance().deleteByColumn("bindType", "21", FamilyMemberInfo.FamilyMemberBindInfo.class);
        bindInfo = null;
        // The server-side member is updated only when the session has class info with a member;
        // otherwise only the local record is removed.
        if (AppSession.getInstance().getClassInfo() != null && AppSession.getInstance().getClassInfo().member != null) {
            AppSession.getInstance().getClassInfo().member.ropeMacAddr = "";
            presenter.updateMember(AppSession.getInstance().getClassInfo().member);
        }
        showToast(R.string.rope_setting_unbind_done);
        showBindInfo();
    }

    /**
     * Filled in initViews; the beat label and beat picker both index into it with beatSelect.
     */
    public String[] beatNames;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request code 1 comes from the music screen, and -1 is Activity.RESULT_OK.
        if (requestCode == 1 && resultCode == -1) {
            if (bgmSwitch != null) {
                // Re-applies the music flag as it is now stored, so the music row's visibility
                // follows the preferences after returning.
                bgmSwitch.setChecked((boolean) SpUtils.get(getBaseContext(), "yuyin", "open_skipRope_bg_" + userId, true));

                if (data != null) {
                    // The label changes only when the result carries a "music" extra; otherwise
                    // the previous text stays.
                    MusicBean musicBean = (MusicBean) data.getSerializableExtra("music");
                    if (musicBean != null) {
                        selBgm.setText(musicBean.resName);
                    }
                }
            }
        }
        else if (requestCode == 2 && resultCode == -1) {
            if (data != null) {
                // This local variable shadows the field; the field is set through this.bindInfo.
                FamilyMemberInfo.FamilyMemberBindInfo bindInfo = (FamilyMemberInfo.FamilyMemberBindInfo) data.getSerializableExtra("bindData");
                if (bindInfo != null) {
                    this.bindInfo = bindInfo;
                    showBindInfo();
                }
                // The presenter is called only when the new address differs from the member's;
                // rebinding the same rope makes no update.
                if (bindInfo != null && AppSession.getInstance().getClassInfo() != null
                        && AppSession.getInstance().getClassInfo().member != null
                        && !bindInfo.bindValue.equals(AppSession.getInstance().getClassInfo().member.ropeMacAddr)) {
                    AppSession.getInstance().getClassInfo().member.ropeMacAddr = bindInfo.bindValue;
                    presenter.updateMember(AppSession.getInstance().getClassInfo().member);
                }
            }
        }
        // super is called last, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void handleClick(View v) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.skip_help) {
            Intent intent2 = new Intent(this, WebActivity.class);
            intent2.putExtra("urlStr", "https://www.help-site.example/help/tiaosheng/index.shtml");
            intent2.putExtra("nameStr", getString(R.string.hnjc_txt_use_help));
            startActivity(intent2);
        } else if (id == R.id.tv_history_record) {
            Intent intent2 = new Intent(this, SkipRopeRecordActivity.class);
            intent2.putExtra("actType", deviceType);
            // memberId is added only for a positive userId, so a user id of 0 sends no member id
            // to the record screen.
            if (userId > 0)
                intent2.putExtra("memberId", String.valueOf(userId));
            startActivity(intent2);
        }
        else if (id == R.id.tv_sync_record) {
            startActivity(new Intent(this, SkipRopeSyncActivity.class));
        }
        else if (id == R.id.btn_feedback) {
            Intent intent = new Intent(this, FeedbackActivity.class);
            intent.putExtra("deviceType", deviceType);
            startActivity(intent);
        }
        else if (id == R.id.sel_bgm) {
            Intent intent = new Intent(this, MusicSettingActivity.class);
            intent.putExtra("memberId", userId);
            intent.putExtra("resType", "ROPE_SKIP");
            // Request code 1 matches the music branch of onActivityResult.
            startActivityForResult(intent, 1);
        }
        else if (id == R.id.set_protect) {
            BackgroundProtectionSettings protectionSettings = new BackgroundProtectionSettings(this);
            protectionSettings.setProtect(1);
        }
        else if (id == R.id.btn_rebinding) {
            Intent intent1 = new Intent(this, CommonDeviceBindActivity.class);
            // 21 is the same value as the bindType column that initViews and unbindRope use.
            intent1.putExtra("deviceType", 21);
            intent1.putExtra("deviceModel", 101);
            intent1.putExtra("deviceImg", R.drawable.ts_wobin);
            intent1.putExtra("deviceName", "绑定"+ getString(R.string.label_student_skip_rope));
            // Request code 2 matches the binding branch of onActivityResult.
            startActivityForResult(intent1, 2);
        }
        else if (id == R.id.btn_unbind) {
            // Unbinding runs only from the right button, after the user confirms; the left button
            // only closes the dialog.
            showMessageDialog(getString(R.string.rope_setting_unbind_confirm), getString(R.string.button_cancel), getString(R.string.rope_setting_unbind), new DialogClickListener() {
                @Override
                public void doLeft() {
                    closeMessageDialog();
                }

                @Override
                public void doRight() {
                    closeMessageDialog();
                    unbindRope();
                }

                @Override
                public void doMiddle() {
                }
            });
        }
        else if (id == R.id.ll_set_interval_count) {
            // The request code must be set before show, because the listener branches on it when a
            // value is picked.
            createPickerDialog();
            pickerDialog.setRequestCode(1);
            // An unset index (-1) opens the wheel on the first entry.
            pickerDialog.setTextItems(COUNT_OPTIONS, intervalCount >= 0 ? intervalCount : 0);
            pickerDialog.show();
        }
        else if (id == R.id.ll_set_interval) {
            createPickerDialog();
            pickerDialog.setRequestCode(2);
            pickerDialog.setTextItems(TIME_OPTIONS, intervalTime >= 0 ? intervalTime : 0);
            pickerDialog.show();
        }
        else if (id == R.id.sel_beat) {
            createPickerDialog();
            pickerDialog.setRequestCode(3);
            // beatSelect is passed without a fallback because initViews already defaults it to 0.
            pickerDialog.setTextItems(beatNames, beatSelect);
            pickerDialog.show();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tiaosheng_setting;
    }
}
