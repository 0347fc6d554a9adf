/*
 * Shows the summary screen after a device workout, filling it from Intent extras: start time,
 * count, duration, calorie, device picture, optional BPM rows and, for action type 100, speed and
 * maximum BPM. initViews and initData read the extras and hide rows whose values are missing.
 * initBpmList loads the BPM rows into a list that toggleBpmList switches between one row and all
 * rows. Action types 202 and 100 get a header share button, which captures a view as an image and
 * hands its path to ShareUtils. A DeviceFinishPresenter, created in initParams and released in
 * releaseResources, handles reloading and re-uploading the record.
 */
package com.raldefen.yinghuo.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.adapter.RunningDataAdapter;
import com.raldefen.yinghuo.bean.common.ShareDocItem;
import com.raldefen.yinghuo.bean.common.SportCommonBean;
import com.raldefen.yinghuo.bean.student.StudentClassTask;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;
import com.raldefen.yinghuo.helper.ShareUtils;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.info.AppConstants;
import com.raldefen.yinghuo.utils.DateUtils;
import com.raldefen.yinghuo.utils.JsonUtils;
import com.raldefen.yinghuo.utils.ShareImageBuilder;
import com.raldefen.yinghuo.utils.SpUtils;
import com.raldefen.yinghuo.utils.StringUtils;
import com.raldefen.yinghuo.views.common.IDeviceRecordDetailView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.presenter.DeviceFinishPresenter;
import com.raldefen.yinghuo.utils.FormatUtils;

public class CommonDeviceFinishActivity extends BaseActivity implements IDeviceRecordDetailView {
    private String startTime;
    private int actionType;//运动类型
    private int num;//运动次数
    private int durationMinutes;//用时
    private float calorie;//消耗的卡路里
    private String calorieText;//格式化之后的卡路里数

    /**
     * When true, toggleBpmList has just cut the list to its first row, and the next toggle shows
     * every row and clears it; it starts false.
     */
    private boolean expanded;
    /**
     * Filled from the "bpms" extra in initBpmList; toggleBpmList hands bpmAdapter either all of it
     * or a one-row subList view of it.
     */
    private List<StudentClassTask.RecordBpm> bpmList = new ArrayList<>();
    private RunningDataAdapter bpmAdapter;
    private View seeAllFooter;
    private ListView bpmListView;

    private View shareView; //整个分享内容的容器
    private View contentView;
    private String shareImagePath;//分享的图片路径

    private boolean historyRecord;//是否是历史任务
    /**
     * If either record is non-null, the re-upload button is shown, and both records are passed to
     * the presenter when it is tapped.
     */
    private StudentClassTask.TaskProceedRecord taskRecord;
    private SportCommonBean sportRecord;
    private String recordId;

    private DeviceFinishPresenter presenter;

    @Override
    public void handleClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_header_left:
                closeRecord();
                break;
            // For action types 202 and 100, initData gives this button its own listener that
            // shares the record instead.
            case R.id.btn_header_right:
                presenter.loadRecord(recordId);
                break;
            case R.id.content:
                // Tapping the content area only collapses the BPM list: it toggles while all rows
                // are shown (expanded is false) and the adapter holds more than one row, and never
                // expands it.
                if (!expanded && bpmAdapter != null && bpmAdapter.getCount() > 1) {
                    toggleBpmList();
                }
                break;
            case R.id.ll_see_all:
                toggleBpmList();
                break;
            case R.id.btn_re_upload:
                // Either argument may be null; the button is shown only when at least one of them
                // is set.
                presenter.uploadRecord(sportRecord,taskRecord);
                break;
        }
    }

    @Override
    public void initParams() {
        // The presenter gets this activity both as its view and, via setContext, as its context;
        // releaseResources calls its release().
        presenter = new DeviceFinishPresenter(this);
        presenter.setContext(this);
    }

    @Override
    public void releaseResources() {
        presenter.release();
    }

    @Override
    public void initData() {
        // Extras missing from the Intent come back as null, 0 or false, which the checks below
        // treat as absent data.
        startTime = getIntent().getStringExtra("startTime");
        actionType = getIntent().getIntExtra("actionType", 0);
        historyRecord = getIntent().getBooleanExtra("historyRecord", false);
        num = getIntent().getIntExtra("num", 0);
        recordId = getIntent().getStringExtra("id");
        sportRecord = (SportCommonBean) getIntent().getSerializableExtra("record");
        taskRecord = (StudentClassTask.TaskProceedRecord) getIntent().getSerializableExtra("taskRecord");

        ((TextView) findViewById(R.id.tv_time_date)).setText(startTime);
        // A count of zero or less hides the whole count row; closeRecord later reads this row's
        // visibility to decide whether to open the activity details page.
        if (num > 0) {
            ((TextView) findViewById(R.id.txt_number)).setText(String.valueOf(getIntent().getIntExtra("num", 0)));
        } else {
            findViewById(R.id.ll_num).setVisibility(View.GONE);
        }

        //设备差异性的数据
        if (actionType == 202 || actionType == 100) {
            // Only action type 100 shows speed data: the rate is num divided by
            // durationMinutes/60, so 120 counts with a durationMinutes of 120 gives 120 / 2 =
            // 60.0; durationMinutes is the value initViews derives from the "duration" extra.
            if (actionType == 100) {
                findViewById(R.id.device_extra_data).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_bpm)).setText(String.format(getString(R.string.speed_bpm), FormatUtils.formatDigits((float) num / ((float) durationMinutes / 60), 1)));
                // A missing or non-positive maxBpm makes the maximum field reuse the average speed
                // text just set.
                float bpmMax = getIntent().getFloatExtra("maxBpm", 0);
                if (bpmMax > 0) {
                    ((TextView) findViewById(R.id.tv_bpm_max)).setText(FormatUtils.formatDigits(bpmMax, 1) + " BPM");
                } else {
                    ((TextView) findViewById(R.id.tv_bpm_max)).setText(((TextView) findViewById(R.id.tv_bpm)).getText());
                }
                findViewById(R.id.tip_share).setVisibility(View.VISIBLE);
                TextView txtOneTime = findViewById(R.id.txt_number_1);
                TextView txtContinuously = findViewById(R.id.txt_number_2);
                // The break-off and continuous count row appears only when a "breakOff" extra
                // exists and "continuity" is above zero; otherwise it keeps its layout visibility.
                if (getIntent().hasExtra("breakOff") && getIntent().getIntExtra("continuity", 0) > 0) {
                    findViewById(R.id.ll_other).setVisibility(View.VISIBLE);
                    txtOneTime.setText(String.valueOf(getIntent().getIntExtra("breakOff", 0)));
                    txtContinuously.setText(String.valueOf(getIntent().getIntExtra("continuity", 0)));
                }
            }
            // Both action types 202 and 100 reach this point, so both get the share icon and a
            // header listener that calls shareRecord.
            setRightImg(R.drawable.share_icon);
            findViewById(R.id.btn_header_right).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareRecord();
                }
            });
        }
        // A sport or task record passed in means the upload can be retried, so the re-upload
        // button is shown and routed to handleClick.
        if (sportRecord != null || taskRecord != null) {
            showView(findViewById(R.id.btn_re_upload));
            findViewById(R.id.btn_re_upload).setOnClickListener(this);
        }
        // For records that are not history records, the feedback prompt appears once per action
        // type: the "device_user_" + actionType flag in the "setting_cache_data" store is set to 1
        // right after the dialog opens, whatever the user picks.
        if (!historyRecord) {
            int deviceUsed = (Integer) SpUtils.get(this, "setting_cache_data", "device_user_" + actionType, 0);
            if (deviceUsed == 0) {
                showUpMessageDialog(getString(R.string.device_use_feedback),
                        "去反馈", "下次吧", new DialogClickListener() {
                            @Override
                            public void doLeft() {
                                closeMessageDialog();
                                Intent springIntent = new Intent(getBaseContext(), FeedbackActivity.class);
                                springIntent.putExtra("deviceType", actionType);
                                startActivity(springIntent);
                            }

                            @Override
                            public void doRight() {
                                closeMessageDialog();
                            }

                            @Override
                            public void doMiddle() {

                            }
                        });
                SpUtils.put(this, "setting_cache_data", "device_user_" + actionType, 1);
            }
        }
        initBpmList();
    }

    @Override
    public void setDetailView(SportCommonBean.EmsDetail emsDetail) {
    }

    @Override
    public void initListeners() {
        findViewById(R.id.content).setOnClickListener(this);
        findViewById(R.id.btn_header_left).setOnClickListener(this);
    }

    @Override
    public void initViews() {
        registerHeadComponent("", 0, getString(R.string.back), 0, null, "", 0, this);
        calorie = getIntent().getFloatExtra("calorie", 0);
        calorieText = FormatUtils.formatDigits(calorie, 1);
        // Integer division by 100 drops any remainder, so a "duration" extra of 6099 gives 60; the
        // speed calculation in initData and the timing label both use this value.
        durationMinutes = getIntent().getIntExtra("duration", 0) / 100;
        String title = getIntent().getStringExtra("title");
        // With no "title" extra, or an empty one, the header falls back to the skip record string.
        if (StringUtils.isEmpty(title)) {
            SessionManager.setTitle(getString(R.string.skip_record));
        } else {
            SessionManager.setTitle(title);
        }
        // The calorie row depends on whether the extra exists, not on its value, so a value of 0
        // that was sent is still shown.
        if (getIntent().hasExtra("calorie")) {
            ((TextView) findViewById(R.id.text_calorie)).setText(calorieText);
        } else {
            findViewById(R.id.ll_calorie).setVisibility(View.GONE);
        }
        ((ImageView) findViewById(R.id.img_device)).setImageResource(getIntent().getIntExtra("pic", 0));
        ((TextView) findViewById(R.id.tv_timing)).setText(FormatUtils.formatMinutesSeconds(durationMinutes));
    }

    /**
     * 关闭运动记录界面：满足条件时先打开活动详情页
     */
    private void closeRecord() {
        // The activity details web page opens only when the count row is visible (num above zero),
        // the record is not a history record and an "actionId" extra exists; this activity
        // finishes in every case. With memberId 0 the path carries only the user id, and a
        // positive memberId is added as familyId.
        if (findViewById(R.id.ll_num).getVisibility() == View.VISIBLE && !historyRecord && getIntent().hasExtra("actionId")) {
            int actionId = getIntent().getIntExtra("actionId", 0);
            long memberId = getIntent().getLongExtra("memberId", 0);
            Intent feedbackIntent = new Intent(getBaseContext(), WebActivity.class);
            if (memberId > 0) {
                feedbackIntent.putExtra("urlStr", AppConstants.ApiUrls.appBaseUrl + String.format("/activity/general/%s?userId=%s&familyId=%s", actionId, App.getUserId(), memberId));
            } else {
                feedbackIntent.putExtra("urlStr", AppConstants.ApiUrls.appBaseUrl + String.format("/activity/general/%s?userId=%s", actionId, App.getUserId()));
            }
            feedbackIntent.putExtra("actionId", String.valueOf(actionId));
            feedbackIntent.putExtra("memberId", memberId);
            feedbackIntent.putExtra("nameStr", getString(R.string.active_details));
            startActivityForResult(feedbackIntent, 1);
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 shows the share tip again, which shareRecord hid; a result code of 200
        // returns without the success toast, and any other result code shows it.
        if (requestCode == 2) {
            showView(findViewById(R.id.tip_share));
            if (resultCode == 200) {
                return;
            }
            showToast(getResources().getString(R.string.share_success));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the Android back key; it goes through closeRecord like the header back
        // button and is consumed by returning true.
        if (keyCode == 4) {
            closeRecord();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //隐藏重新上传按钮
    public void hideReUploadButton() {
        hideView(findViewById(R.id.btn_re_upload));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_finish;
    }

    /**
     * These static accessors let code outside this class read and set the private share fields and
     * start sharing; shareRecord's screenshot callback also goes through them.
     */
    public static int getDeviceType(CommonDeviceFinishActivity activity) {
        return activity.actionType;
    }

    public static String getShareImagePath(CommonDeviceFinishActivity activity) {
        return activity.shareImagePath;
    }

    public static View getShareView(CommonDeviceFinishActivity activity) {
        return activity.shareView;
    }

    public static void setShareImagePath(CommonDeviceFinishActivity activity,String shareImagePath) {
        activity.shareImagePath = shareImagePath;
    }

    public static void shareFromButton(CommonDeviceFinishActivity activity) {
        activity.shareRecord();
    }

    private void initBpmList() {
        // Rows come only from the "bpms" extra, and the cast expects that extra to hold a List of
        // RecordBpm.
        if (getIntent().hasExtra("bpms")) {
            bpmList.addAll((List<StudentClassTask.RecordBpm>) getIntent().getSerializableExtra("bpms"));
        }
        // An empty list hides the whole BPM section and leaves bpmAdapter null, which handleClick
        // checks before toggling.
        if (bpmList.size() > 0) {
            bpmListView = (ListView) findViewById(R.id.list_bpm);
            bpmAdapter = new RunningDataAdapter(this, bpmList);
            bpmListView.setAdapter(bpmAdapter);
            // With more than one row, the footer is added and the list is toggled once, so it
            // starts showing only the first row, with expanded set to true.
            if (bpmList.size() > 1) {
                addSeeAllFooter();
                toggleBpmList();
            }
        } else {
            hideView(findViewById(R.id.view_bpm));
        }
    }

    private void addSeeAllFooter() {
        // The null check means the footer is inflated and attached only once; removeFooterView
        // before addFooterView keeps the same view from being added twice.
        if (seeAllFooter == null) {
            seeAllFooter = getLayoutInflater().inflate(R.layout.item_list_see_all, null);
            seeAllFooter.findViewById(R.id.ll_see_all).setOnClickListener(this);
            bpmListView.removeFooterView(seeAllFooter);
            bpmListView.addFooterView(seeAllFooter);
        }
    }

    private void shareRecord() {
        // shareView is looked up once and cached; it is made visible before the capture so that it
        // has content to draw.
        if (shareView == null) {
            shareView = findViewById(R.id.share_view);
        }
        hideView(findViewById(R.id.tip_share));
        shareView.setVisibility(View.VISIBLE);
        // The 300 ms sleep runs on a background thread so the newly shown view can lay out without
        // blocking the UI thread; the capture then runs back on the UI thread through
        // runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    //稍等片刻再截图
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //截图分享数据
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        View shareContent;
                        try {
                            // Captures the share_content child when the share view has one, and
                            // otherwise the share view itself; the image is saved under
                            // shotImgPath, and the returned path is stored in shareImagePath.
                            View v = getShareView(CommonDeviceFinishActivity.this).findViewById(R.id.share_content);
                            if (v == null) {
                                shareContent = getShareView(CommonDeviceFinishActivity.this);
                            } else {
                                shareContent = v;
                            }
                            ShareImageBuilder shareImageBuilder = new ShareImageBuilder(CommonDeviceFinishActivity.this);
                            setShareImagePath(CommonDeviceFinishActivity.this,shareImageBuilder.saveViewToPath(shareContent, shotImgPath));
                        } catch (Exception e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setShareImagePath(CommonDeviceFinishActivity.this,null);
                                    showToast(getString(R.string.share_cut_failure));
                                }
                            });
                            return;
                        }

                        // The doc item is left empty, so the content shared is the saved image at
                        // the stored path.
                        ShareDocItem shareDocItem = new ShareDocItem();
                        ShareUtils.shareDoc(CommonDeviceFinishActivity.this, shareDocItem, getShareImagePath(CommonDeviceFinishActivity.this));
                    }
                });
            }
        }.start();
    }

    /**
     * When expanded is true (one row showing), this puts back all rows, shows the collapse label
     * with an up arrow and clears the flag; otherwise it shows only the first row with the see-all
     * label and sets the flag. It needs bpmAdapter and seeAllFooter, which exist only after
     * initBpmList found more than one row.
     */
    public void toggleBpmList() {
        if (expanded) {
            bpmAdapter.setRecords(bpmList);
            ((TextView) seeAllFooter.findViewById(R.id.tv_see)).setText("点击收起");
            ((TextView) seeAllFooter.findViewById(R.id.tv_see)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ll_chakan_quanbu_up, 0);
            findViewById(R.id.view_bpm).setBackgroundResource(R.drawable.round_grey_bg_top);
            expanded = false;
        } else {
            bpmAdapter.setRecords(bpmList.subList(0, 1));
            ((TextView) seeAllFooter.findViewById(R.id.tv_see)).setText("查看全部");
            ((TextView) seeAllFooter.findViewById(R.id.tv_see)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ll_chakan_quanbu, 0);
            findViewById(R.id.view_bpm).setBackgroundResource(R.drawable.round_grey_bg_top_transparent);
            expanded = true;
        }
        bpmAdapter.notifyDataSetChanged();
    }

    /**
     * Maps a value to a random percentage string by band, adding a random offset to each band's
     * base: a value of 150 falls in the band up to 200 and gives 31 to 50 percent, and anything
     * above 5000 gives 98 or 99 percent; each call creates a new Random.
     */
    private String randomPercent(int value) {
        Random random = new Random();
        return value <= 50 ? (random.nextInt(6) + 15 + "%")
                : value <= 100 ? (random.nextInt(10) + 21 + "%")
                : value <= 200 ? (random.nextInt(20) + 31 + "%")
                : value <= 300 ? (random.nextInt(10) + 51 + "%")
                : value <= 400 ? (random.nextInt(2) + 61 + "%")
                : value <= 500 ? (random.nextInt(3) + 63 + "%")
                : value <= 600 ? (random.nextInt(4) + 67 + "%")
                : value <= 700 ? (random.nextInt(2) + 71 + "%")
                : value <= 800 ? (random.nextInt(2) + 73 + "%")
                : value <= 900 ? (random.nextInt(2) + 75 + "%")
                : value <= 2000 ? (random.nextInt(9) + 81 + "%")
                : value <= 3000 ? (random.nextInt(3) + 90 + "%")
                : value <= 4000 ? (random.nextInt(3) + 93 + "%")
                : value <= 5000 ? (random.nextInt(2) + 96 + "%")
                : (random.nextInt(2) + 98 + "%");
    }
}
