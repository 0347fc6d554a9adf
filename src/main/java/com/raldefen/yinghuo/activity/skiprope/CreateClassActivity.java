package com.raldefen.yinghuo.activity.skiprope;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.dialog.CWheelPickerDialog;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogWheelClickListener;
import com.raldefen.yinghuo.info.AppSession;
import com.raldefen.yinghuo.presenter.student.CreateClassPresenter;
import com.raldefen.yinghuo.utils.StringUtils;

/**
 * 创建班级；带 extra classInfo 时修改该班级。保存成功后返回 RESULT_OK 和 classInfo
 */
public class CreateClassActivity extends BaseActivity {
    private CreateClassPresenter presenter;
    private EditText nameEdit;
    private TextView gradeText;
    private String[] gradeNames;
    private int grade;
    private CWheelPickerDialog pickerDialog;

    @Override
    public int getLayoutId() {
        return R.layout.create_class_activity;
    }

    @Override
    public void initParams() {
        presenter = new CreateClassPresenter(this);
        gradeNames = getResources().getStringArray(R.array.skip_test_grade);
    }

    @Override
    public void initViews() {
        nameEdit = findViewById(R.id.et_class_name);
        gradeText = findViewById(R.id.tv_grade);
    }

    @Override
    public void initData() {
        presenter.loadClassInfo();
        if (presenter.getClassInfo() != null) {
            registerHeadComponent(getString(R.string.title_edit_class), 0, getString(R.string.back), 0, null, "", 0, null);
            nameEdit.setText(presenter.getClassInfo().name);
            setGrade(presenter.getClassInfo().grade);
        } else {
            registerHeadComponent(getString(R.string.label_create_class), 0, getString(R.string.back), 0, null, "", 0, null);
        }
    }

    @Override
    public void initListeners() {
        gradeText.setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    private void setGrade(int grade) {
        this.grade = grade;
        if (grade >= 1 && grade <= gradeNames.length) {
            gradeText.setText(gradeNames[grade - 1]);
        }
    }

    @Override
    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.tv_grade:
                closeKeyboard();
                pickerDialog = new CWheelPickerDialog(this, new DialogWheelClickListener() {
                    @Override
                    public void OnValue(int requestCode, CWheelPickerDialog.PickerType pickerType, String id, int index, int[] value) {
                        setGrade(value[0] + 1);
                    }

                    @Override
                    public void OnCancel() {
                    }
                });
                pickerDialog.setTextItems(gradeNames, grade > 0 ? grade - 1 : 0);
                pickerDialog.setTitleText(getString(R.string.tip_select_grade));
                pickerDialog.show();
                break;
            case R.id.btn_save:
                save();
                break;
        }
    }

    private void save() {
        String name = nameEdit.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            showToast(R.string.tip_input_class_name);
            return;
        }
        if (grade <= 0) {
            showToast(R.string.tip_select_grade);
            return;
        }
        if (AppSession.getInstance().getSchool() == null) {
            // 班级属于老师加入的学校
            showMessageDialog(getString(R.string.tip_join_school_first), getString(R.string.button_cancel), getString(R.string.button_sure), new DialogClickListener() {
                @Override
                public void doLeft() {
                    closeMessageDialog();
                }

                @Override
                public void doRight() {
                    closeMessageDialog();
                    startActivity(new Intent(CreateClassActivity.this, JoinSchoolActivity.class));
                }

                @Override
                public void doMiddle() {
                }
            });
            return;
        }
        closeKeyboard();
        presenter.createClass("", "", grade, name);
    }

    @Override
    public void releaseResources() {
    }
}
