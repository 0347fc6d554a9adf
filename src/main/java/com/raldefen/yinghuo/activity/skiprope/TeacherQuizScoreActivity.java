/*
 * Shows the per-student results of one class skip-rope test and lets the teacher send them by
 * email. initData fills in the class heading and asks SkipRopeQuizModel for the results of testId,
 * and readRecordDetailSuccess fills items and the header text. The header's right button opens an
 * input dialog whose confirm button comes back to handleClick, which requests the export.
 * exportSuccess or requestError then closes the progress dialog.
 */
package com.raldefen.yinghuo.activity.skiprope;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.adapter.student.SkipRopeScoreAdapter;
import com.raldefen.yinghuo.bean.student.SkipRopeQuiz;
import com.raldefen.yinghuo.bean.student.StudentClassInfo;
import com.raldefen.yinghuo.helper.SportCalculator;
import com.raldefen.yinghuo.models.student.SkipRopeQuizModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次班级跳绳测试的成绩（extra classInfo、testId），可导出到邮箱
 */
public class TeacherQuizScoreActivity extends BaseActivity implements SkipRopeQuizModel.CallBack {
    private SkipRopeQuizModel quizModel;
    private StudentClassInfo classInfo;
    private long testId;
    private List<SkipRopeQuiz.SkipRopeQuizItem> items = new ArrayList<>();
    private SkipRopeScoreAdapter adapter;
    private TextView classNameText, testInfoText, countText;

    @Override
    public int getLayoutId() {
        return R.layout.teacher_quiz_score_activity;
    }

    @Override
    public void initParams() {
        quizModel = new SkipRopeQuizModel(this);
        classInfo = (StudentClassInfo) getIntent().getSerializableExtra("classInfo");
        // 0 when the extra is missing.
        testId = getIntent().getLongExtra("testId", 0);
    }

    @Override
    public void initViews() {
        // Passing this as the listener routes the right-hand export button to handleClick.
        registerHeadComponent(getString(R.string.title_quiz_score), 0, getString(R.string.back), 0, null,
                getString(R.string.label_export), 0, this);
        classNameText = findViewById(R.id.tv_classname);
        testInfoText = findViewById(R.id.tv_test_info);
        countText = findViewById(R.id.tv_member_count);
        ListView listView = findViewById(R.id.list_score);
        listView.setEmptyView(getEmptyView(listView, R.layout.layout_empty));
        adapter = new SkipRopeScoreAdapter(this, items);
        listView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        if (classInfo != null) {
            // Without classInfo the heading is left unset.
            classNameText.setText(String.format(getString(R.string.param_class_name), String.valueOf(classInfo.grade), classInfo.getDisplayName()));
        }
        showProgressDialog();
        quizModel.getTestResult(testId);
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.btn_header_right:
                // 输入邮箱，空地址由对话框拒绝
                new InputTextDialog(this, this).show();
                break;
            case R.id.dialog_btn_join:
                showProgressDialog();
                // The confirm button's tag carries the entered address.
                quizModel.exportTestResult(testId, (String) view.getTag());
                break;
        }
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public void readRecordDetailSuccess(SkipRopeQuiz.QuizDetailResponse res) {
        closeProgressDialog();
        // Cleared first so that a repeated result replaces the list instead of adding to it.
        items.clear();
        if (res != null && res.records != null) {
            items.addAll(res.records);
        }
        if (res != null && res.data != null) {
            SkipRopeQuiz quiz = res.data;
            // Subtype 4 is the continuous mode chosen in TeacherQuizSelectActivity and gets a
            // fixed label. Other subtypes are described from testSubType and testValue.
            String type = quiz.testSubType == 4 ? getString(R.string.label_max_continuous)
                    : SportCalculator.getModeDescription(quiz.testSubType, this, quiz.testValue);
            testInfoText.setText(type + "  " + (quiz.gmtCreate == null ? "" : quiz.gmtCreate));
        }
        // The count is the number of result rows received, or 0 when records was null.
        countText.setText(String.format(getString(R.string.param_member_count), String.valueOf(items.size())));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void exportSuccess() {
        closeProgressDialog();
        showToast(R.string.tip_export_success);
    }

    @Override
    public void requestError(String info) {
        closeProgressDialog();
        showToast(info);
    }

    @Override
    public void readRecordSuccess(SkipRopeQuiz.QuizResponse res) {
    }

    @Override
    public void addRecordSuccess() {
    }

    @Override
    public void updateSuccess(SkipRopeQuiz quiz) {
    }

    @Override
    public void deleteSuccess() {
    }
}
