/*
 * Shows the result of a one-minute jump-rope test: the count, a score looked up from per-grade and
 * per-gender standards, four threshold labels and an indicator on a four-band bar, with options to
 * save or share. initViews binds the views and initData merges intent extras with an optional
 * proceed record, then calls updateGrade. updateGrade scores the count and, after a 200 ms delay,
 * places the indicator. saveRecord submits the record through the presenter, and the public
 * callbacks onUploadSuccess and onUploadFailed react to the outcome, closing the screen when
 * finishOnDone was set by the exit dialog. Sharing copies the on-screen values into a hidden
 * layout, renders it to an image on a worker thread and hands the image path to ShareUtils.
 */
package com.raldefen.yinghuo.activity.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.bean.common.ShareDocItem;
import com.raldefen.yinghuo.bean.common.SportCommonBean;
import com.raldefen.yinghuo.bean.student.StudentClassTask;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;
import com.raldefen.yinghuo.helper.ImageLoaderHelper;
import com.raldefen.yinghuo.helper.ShareUtils;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.presenter.student.SkipMinuteTestPresenter;
import com.raldefen.yinghuo.utils.SpUtils;
import com.raldefen.yinghuo.utils.ShareImageBuilder;
import com.raldefen.yinghuo.utils.StringUtils;
import com.raldefen.yinghuo.utils.DateUtils;
import com.raldefen.yinghuo.widget.ScrollTabs;

import java.text.SimpleDateFormat;

import app.dao.DataObjectDao;

/**
 * 1 分钟跳绳
 */

public class SkipMinuteTestActivity extends BaseActivity {
    private HorizontalScrollView scrollView;
    private ImageView headImage, levelIndicator, failImage, passImage, goodImage, excellentImage, extraImage;
    private TextView nameText, timeText, numberText, scoreText, level1Text, level2Text, level3Text, level4Text;
    private ScrollTabs topTab;
    private Button saveButton;
    /**
     * Jump count; the intent default is 60, and proceedRecord.num replaces it when a record is
     * passed in.
     */
    private int num;
    /**
     * grade is 1-based, matching the skip_test_grade tab labels at index grade - 1. A gender of 1
     * picks the female standards; any other value picks the male arrays.
     */
    private int grade = 1, gender;
    private SkipMinuteTestPresenter presenter;
    private String startTime;
    private Handler handler = new Handler();
    /**
     * Set only by the delayed runnable in updateGrade, so it stays empty until that runs;
     * shareResult copies it onto the share card.
     */
    private String levelDesc = "";
    /**
     * passScore is 80 for grades 1–6 and 75 above grade 6. It is the boundary between the second
     * and third level bands.
     */
    private int score, passScore = 80;
    /**
     * A non-null record makes the screen editable: the grade tabs respond, the save button shows
     * and saveRecord has something to submit.
     */
    private StudentClassTask.TaskProceedRecord proceedRecord;
    private boolean historyRecord;
    /**
     * Set only by the exit dialog's save choice, so that either upload callback closes the screen
     * afterwards.
     */
    private boolean finishOnDone;
    /**
     * Path of the rendered share image. Once set, later shares reuse it without rendering again.
     */
    private String shotPath;
    private View shareLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_tiaosheng_test;
    }

    private void showExitDialog() {
        // A visible save button means a record is loaded and not yet uploaded, because
        // onUploadSuccess hides it. Otherwise the screen closes straight away with RESULT_OK.
        if (saveButton.getVisibility() == View.VISIBLE) {
            showMessageDialog("是否保存本次测试记录？", getString(R.string.label_no),
                    getString(R.string.label_yes), new DialogClickListener() {
                        @Override
                        public void doLeft() {
                            closeMessageDialog();
                            if (proceedRecord != null) {
                                // Declining the save removes the local copy of the record from
                                // DataObjectDao by its id, looked up under SportCommonBean.
                                DataObjectDao.getInstance().deleteById(proceedRecord.getId(), SportCommonBean.class);
                            }
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void doRight() {
                            closeMessageDialog();
                            finishOnDone = true;
                            saveRecord();
                        }

                        @Override
                        public void doMiddle() {

                        }
                    });
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Shifts the score by a fixed amount per band. For example, 100 gives 99, 85 gives 86, 75
     * gives 77, 65 gives 68, 30 gives 27 and 0 gives 1.
     */
    private int calculatePercent() {
        int percent = score;
        if (percent >= 96) {
            percent -= 1;
        } else if (percent >= 80) {
            percent += 1;
        } else if (percent >= 70) {
            percent += 2;
        } else if (percent >= 60) {
            percent += 3;
        } else if (percent >= 10) {
            percent -= 3;
        } else {
            percent += 1;
        }
        return Math.round(percent);
    }

    /**
     * Fills the share layout from the current on-screen state, so updateGrade must have run first.
     * The indicator's left padding is copied so the bar position on the card matches the screen.
     */
    private void shareResult() {
        showProgressDialog();

        ((TextView) shareLayout.findViewById(R.id.tv_number)).setText(String.valueOf(num));
        ((TextView) shareLayout.findViewById(R.id.tv_score)).setText(String.valueOf(score));
        ((TextView) shareLayout.findViewById(R.id.text_baifenbi)).setText(calculatePercent() + "%");
        ((TextView) shareLayout.findViewById(R.id.tv_level4)).setText(level4Text.getText());
        ((TextView) shareLayout.findViewById(R.id.tv_level3)).setText(level3Text.getText());
        ((TextView) shareLayout.findViewById(R.id.tv_level2)).setText(level2Text.getText());
        ((TextView) shareLayout.findViewById(R.id.tv_level1)).setText(level1Text.getText());
        ((ImageView) shareLayout.findViewById(R.id.indicator_level)).setPadding(levelIndicator.getPaddingLeft(), 0, 0, 0);
        ((ImageView) shareLayout.findViewById(R.id.img_head)).setImageDrawable(headImage.getDrawable());
        ((TextView) shareLayout.findViewById(R.id.txt_nickname)).setText(nameText.getText());
        ((TextView) shareLayout.findViewById(R.id.tv_level_des)).setText(levelDesc);

        // The label array is indexed by grade - 1, so this guard keeps the lookup from using a
        // negative index.
        if (grade > 0) {
            ((TextView) shareLayout.findViewById(R.id.txt_grade)).setText(getResources().getStringArray(R.array.skip_test_grade)[grade - 1] + getString(R.string.skip_test_grade_des));
        }
        if (StringUtils.isNotEmpty(startTime)) {
            ((TextView) shareLayout.findViewById(R.id.text_date)).setText(DateUtils.formatDate(DateUtils.DATE_FORMAT, startTime));
        }

        // Rendering happens off the UI thread. onClick makes the share layout visible just before
        // this call, and the 200 ms sleep gives it time to be laid out before saveViewToPath
        // captures it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (StringUtils.isEmpty(shotPath)) {
                    try {
                        Thread.sleep(200);
                        ShareImageBuilder builder = new ShareImageBuilder(SkipMinuteTestActivity.this);
                        shotPath = builder.saveViewToPath(shareLayout.findViewById(R.id.share_content), shotImgPath);
                    } catch (Exception e) {
                        shotPath = null;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(getString(R.string.share_cut_failure));
                            }
                        });
                        return;
                    }
                }
                // The handler was created with the activity on the main thread, so the dialog
                // close and the share call run there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressDialog();
                        ShareUtils.shareDoc(SkipMinuteTestActivity.this, new ShareDocItem(), shotPath);
                    }
                });
            }
        }).start();
    }

    /**
     * Types 1–6 use the primary score table and 7 and above use the junior one. Every type above 8
     * falls into the third junior standards, and gender chooses the female or male variant in each
     * case.
     */
    private void updateGrade(final int type) {
        grade = type;

        int[] grade_score;
        if (type > 6) {
            grade_score = getResources().getIntArray(R.array.skip_junior_scores);
            passScore = 75;
        } else {
            grade_score = getResources().getIntArray(R.array.skip_grade_score);
            passScore = 80;
        }

        // 获取评分标准
        int[] array = null;
        if (type == 1) {
            if (gender == 1) {
                array = getResources().getIntArray(R.array.skip_grade1_standards_female);
            } else {
                array = getResources().getIntArray(R.array.skip_grade1_standards);
            }
        } else if (type == 2) {
            if (gender == 1) {
                array = getResources().getIntArray(R.array.skip_grade2_standards_female);
            } else {
                array = getResources().getIntArray(R.array.skip_grade2_standards);
            }
        } else if (type == 3) {
            if (gender == 1) {
                array = getResources().getIntArray(R.array.skip_grade3_standards_female);
            } else {
                array = getResources().getIntArray(R.array.skip_grade3_standards);
            }
        } else if (type == 4) {
            if (gender == 1) {
                array = getResources().getIntArray(R.array.skip_grade4_standards_female);
            } else {
                array = getResources().getIntArray(R.array.skip_grade4_standards);
            }
        } else if (type == 5) {
            if (gender == 1) {
                array = getResources().getIntArray(R.array.skip_grade5_standards_female);
            } else {
                array = getResources().getIntArray(R.array.skip_grade5_standards);
            }
        } else if (type == 6) {
            if (gender == 1) {
                array = getResources().getIntArray(R.array.skip_grade6_standards_female);
            } else {
                array = getResources().getIntArray(R.array.skip_grade6_standards);
            }
        } else if (type == 7) {
            if (gender == 1) {
                array = getResources().getIntArray(R.array.skip_junior_female1);
            } else {
                array = getResources().getIntArray(R.array.skip_junior_male1);
            }
        } else if (type == 8) {
            if (gender == 1) {
                array = getResources().getIntArray(R.array.skip_junior_female2);
            } else {
                array = getResources().getIntArray(R.array.skip_junior_male2);
            }
        } else {
            if (gender == 1) {
                array = getResources().getIntArray(R.array.skip_junior_female3);
            } else {
                array = getResources().getIntArray(R.array.skip_junior_male3);
            }
        }

        // Each threshold needs a matching score at the same index. If there are more thresholds
        // than scores, a toast is shown and the score and labels keep their previous values.
        if (array.length > grade_score.length) {
            showToast(R.string.error_data_other);
            return;
        }

        score = 0;

        // The loop walks from the last index down to 0 and overwrites score at each threshold the
        // count reaches, so the lowest matching index wins. With thresholds 120, 110, 100, scores
        // 100, 95, 90 and a count of 105, only index 2 matches, giving 90. A count below every
        // threshold leaves 0.
        for (int i = array.length - 1; i >= 0; i--) {
            if (num >= array[i]) {
                score = grade_score[i];
            }
        }

        // The labels show thresholds at fixed positions: 5, 10, 15 and 20 for junior grades, and
        // 2, 4, 14 and 19 otherwise. The arrays therefore need at least 21 and 20 entries
        // respectively.
        if (type > 6) {
            level4Text.setText(String.valueOf(array[5]));
            level3Text.setText(String.valueOf(array[10]));
            level2Text.setText(String.valueOf(array[15]));
            level1Text.setText(String.valueOf(array[20]));
        } else {
            level4Text.setText(String.valueOf(array[2]));
            level3Text.setText(String.valueOf(array[4]));
            level2Text.setText(String.valueOf(array[14]));
            level1Text.setText(String.valueOf(array[19]));
        }
        scoreText.setText(String.valueOf(score));

        // The delay lets the band images be measured; before layout getMeasuredWidth returns 0 and
        // the indicator would stay at the left.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String[] levelArray = getResources().getStringArray(R.array.skip_test_level);

                int percent;
                // The bar is made of four images laid left to right, and the offset interpolates
                // linearly within the band the score falls in. For example, with passScore 80 a
                // score of 70 gives the width of the fail image plus half the width of the pass
                // image.
                if (score < 60) {
                    levelDesc = levelArray[0];
                    percent = (int) (failImage.getMeasuredWidth() * (score / 60f));
                } else if (score < passScore) {
                    levelDesc = levelArray[1];
                    percent = failImage.getMeasuredWidth() + (int) (passImage.getMeasuredWidth() * ((score - 60) / (float) (passScore - 60)));
                } else if (score < 90) {
                    levelDesc = levelArray[2];
                    percent = failImage.getMeasuredWidth() + passImage.getMeasuredWidth() + (int) (goodImage.getMeasuredWidth() * ((score - passScore) / (float) (90 - passScore)));
                } else {
                    levelDesc = levelArray[3];
                    percent = failImage.getMeasuredWidth() + passImage.getMeasuredWidth() + goodImage.getMeasuredWidth() + (int) (excellentImage.getMeasuredWidth() * ((score - 90) / 10f));
                }
                // Moves the indicator 20 px to the left and clamps at 0, so low scores pin it to
                // the left edge.
                percent -= 20;
                if (percent < 0) {
                    percent = 0;
                }
                levelIndicator.setPadding(percent, 0, 0, 0);
                // For junior grades the view_top scroll view is scrolled to its right end.
                if (type > 6) {
                    if (scrollView != null) {
                        scrollView.fullScroll(View.FOCUS_RIGHT);
                    }
                }
            }
        }, 200);

        // Remembers the last grade shown; initData reads it back when the incoming grade is 0.
        SpUtils.put(this, "cache_data", "skip_one_minute_test_grade", type);
    }

    /**
     * Writes the currently selected grade and score into the record's params before submitting the
     * whole record. Without a record, nothing is sent.
     */
    public void saveRecord() {
        if (proceedRecord != null) {
            StudentClassTask.TaskRecordExtra params = proceedRecord.params;
            if (params != null) {
                params.grade = grade;
                params.score = score;
            }
            presenter.submitTaskRecord(proceedRecord);
        }
    }

    /**
     * On failure the save button stays visible, so the exit dialog will ask again, unless
     * finishOnDone closes the screen now.
     */
    public void onUploadFailed() {
        showToast(R.string.error_data_upload);
        if (finishOnDone) {
            finish();
        }
    }

    /**
     * Hiding the save button makes later exits skip the dialog. Disabling the tabs freezes the
     * grade that was saved.
     */
    public void onUploadSuccess() {
        if (saveButton != null) {
            saveButton.setVisibility(View.GONE);
            topTab.setClickable(false);
            topTab.setEnabled(false);
            showToast(R.string.save_success);
        }
        if (finishOnDone) {
            finish();
        }
    }

    @Override
    public void initParams() {
        presenter = new SkipMinuteTestPresenter(this);
    }

    @Override
    public void releaseResources() {
        presenter.release();
    }

    /**
     * Intent extras come first. A proceed record then replaces num, startTime and gender, and its
     * params replace grade and gender again, so the params gender wins over the user profile.
     */
    @Override
    public void initData() {
        proceedRecord = (StudentClassTask.TaskProceedRecord) getIntent().getSerializableExtra("skipBean");
        num = getIntent().getIntExtra("num", 60);
        gender = getIntent().getIntExtra("gender", 0);
        grade = getIntent().getIntExtra("level", 1);
        historyRecord = getIntent().getBooleanExtra("historyRecord", false);
        startTime = getIntent().getStringExtra("startTime");

        if (proceedRecord != null) {
            num = proceedRecord.num;
            startTime = proceedRecord.startTime;
            gender = App.getInstance().getUserInfo().gender;
            StudentClassTask.TaskRecordExtra params = proceedRecord.params;
            if (params != null) {
                grade = params.grade;
                gender = params.gender;
            }
        }
        // A grade of 0 falls back to the cached grade, defaulting to 1. Values above 9 are clamped
        // to 9, the number of tabs.
        if (grade == 0) {
            grade = (int) SpUtils.get(this, "cache_data", "skip_one_minute_test_grade", 1);
        }
        if (grade > 9) {
            grade = 9;
        }

        ImageLoaderHelper.displayDefault(App.getInstance().getUserInfo().getHeaderUrl(), headImage);
        nameText.setText(App.getInstance().getUserInfo().nickName);
        // A value shorter than 12 characters gets a midnight time appended before it is formatted
        // for display.
        if (startTime.length() < 12) {
            startTime += " 00:00:00";
        }
        timeText.setText(DateUtils.formatDate(new SimpleDateFormat("yyyy.MM.dd"), startTime));

        topTab.setMaxNum(9);
        String[] params = getResources().getStringArray(R.array.skip_test_grade);
        topTab.setParams(params);
        // The tab index is 0-based, one less than grade.
        topTab.setCurrentTab(grade - 1);
        numberText.setText(String.valueOf(num));

        // This must run after num, gender and grade are final and the views are bound, because it
        // reads all of them.
        updateGrade(grade);

        if (proceedRecord != null) {
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initListeners() {
        saveButton.setOnClickListener(this);
        findViewById(R.id.btn_header_left).setOnClickListener(this);
        // Without a record the tabs are inert and the result is view-only.
        if (proceedRecord == null) {
            topTab.setClickable(false);
            topTab.setEnabled(false);
        } else {
            topTab.setOnItemClickListener(new ScrollTabs.OnItemClickListener() {
                @Override
                public void onItemClick(int position, String params) {
                    // Tab positions are 0-based, so position 0 means grade 1. Rescoring here only
                    // changes what is shown until saveRecord submits it.
                    updateGrade(position + 1);
                    topTab.selectTab(position);
                }
            });
        }
    }

    @Override
    public void initViews() {
        registerHeadComponent(getString(R.string.one_min_test), 0, "", 0, this, "", R.drawable.share_icon, this);
        setTitle(getString(R.string.label_one_minute_test));
        headImage = findViewById(R.id.img_head);
        levelIndicator = findViewById(R.id.indicator_level);
        nameText = findViewById(R.id.tv_name);
        numberText = findViewById(R.id.tv_number);
        scoreText = findViewById(R.id.tv_score);
        timeText = findViewById(R.id.tv_record_time);
        topTab = findViewById(R.id.topTab);
        saveButton = findViewById(R.id.btn_save);
        level1Text = findViewById(R.id.tv_level1);
        level2Text = findViewById(R.id.tv_level2);
        level3Text = findViewById(R.id.tv_level3);
        level4Text = findViewById(R.id.tv_level4);
        failImage = findViewById(R.id.img_ts_bujige);
        passImage = findViewById(R.id.img_ts_jige);
        goodImage = findViewById(R.id.img_ts_lianghao);
        excellentImage = findViewById(R.id.img_ts_youxiu);
        shareLayout = findViewById(R.id.ts_share_1minute);
        scrollView = findViewById(R.id.view_top);
    }

    @Override
    public void handleClick(View view) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request code 2 hides the share layout again. A result code of 200 returns early, with no
        // success toast and without calling super.
        if (requestCode == 2) {
            shareLayout.setVisibility(View.GONE);
            if (resultCode == 200) {
                return;
            }
            showToast(getResources().getString(R.string.share_success));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // The header share button shows the share layout before shareResult captures it.
        switch (view.getId()) {
            case R.id.btn_header_left:
                showExitDialog();
                break;
            case R.id.btn_save:
                saveRecord();
                break;
            case R.id.btn_header_right:
                shareLayout.setVisibility(View.VISIBLE);
                shareResult();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Removes pending runnables, including the delayed indicator update, so none of them touch
        // views after the screen is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        // Back goes through the same exit dialog as the header button; returning true consumes the
        // key so the default finish does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, e);
    }
}
