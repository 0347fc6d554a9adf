package com.raldefen.yinghuo.activity.common;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.bean.common.SchoolBean;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;
import com.raldefen.yinghuo.helper.ImageLoaderHelper;
import com.raldefen.yinghuo.presenter.student.SchoolDetailPresenter;
import com.raldefen.yinghuo.utils.StringUtils;

/**
 * 学校详情（extra data：SchoolBean）。
 * showDelete：管理员删除学校；showQuit：老师退出已加入的学校；都没有时输入加入码加入学校。
 * 学校有变化时返回 RESULT_OK（加入时带 schoolBean）。
 */
public class SchoolDetailActivity extends BaseActivity {
    private SchoolDetailPresenter presenter;
    private EditText joinCodeEdit;
    private boolean showDelete;
    private boolean showQuit;

    @Override
    public int getLayoutId() {
        return R.layout.school_detail_activity;
    }

    @Override
    public void initParams() {
        presenter = new SchoolDetailPresenter(this);
        showDelete = getIntent().getBooleanExtra("showDelete", false);
        showQuit = getIntent().getBooleanExtra("showQuit", false);
    }

    @Override
    public void initViews() {
        registerHeadComponent(getString(R.string.title_school_detail), 0, getString(R.string.back), 0, null, "", 0, null);
        joinCodeEdit = findViewById(R.id.et_join_code);
    }

    @Override
    public void initData() {
        presenter.loadSchool();
        SchoolBean school = presenter.getSchool();
        if (school == null) {
            showToast(R.string.error_data_restart);
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_name)).setText(school.name);
        ((TextView) findViewById(R.id.tv_region)).setText(school.addrRegion == null ? "" : school.addrRegion);
        ((TextView) findViewById(R.id.tv_address)).setText(school.addrDetail == null ? "" : school.addrDetail);
        ((TextView) findViewById(R.id.tv_about)).setText(school.comments == null ? "" : school.comments);
        if (StringUtils.isNotEmpty(school.headUrl)) {
            ImageLoaderHelper.displayWithGreyDefault(school.headUrl, (ImageView) findViewById(R.id.img_school));
        }
        TextView codeText = findViewById(R.id.tv_join_code);
        if (StringUtils.isNotEmpty(school.joinCode)) {
            // 只有学校的老师能看到加入码
            codeText.setText(String.format(getString(R.string.param_join_code), school.joinCode));
        } else {
            hideView(codeText);
        }

        if (showDelete || showQuit) {
            hideView(findViewById(R.id.view_join));
        }
        if (!showDelete) {
            hideView(findViewById(R.id.btn_delete_school));
        }
        if (!showQuit) {
            hideView(findViewById(R.id.btn_quit_school));
        }
    }

    @Override
    public void initListeners() {
        findViewById(R.id.btn_join_school).setOnClickListener(this);
        findViewById(R.id.btn_delete_school).setOnClickListener(this);
        findViewById(R.id.btn_quit_school).setOnClickListener(this);
    }

    @Override
    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.btn_join_school:
                closeKeyboard();
                presenter.joinSchool(joinCodeEdit.getText().toString().trim());
                break;
            case R.id.btn_delete_school:
                showMessageDialog(getString(R.string.tip_delete_school_sure), getString(R.string.button_cancel), getString(R.string.button_sure), new DialogClickListener() {
                    @Override
                    public void doLeft() {
                        closeMessageDialog();
                    }

                    @Override
                    public void doRight() {
                        closeMessageDialog();
                        presenter.deleteSchool();
                    }

                    @Override
                    public void doMiddle() {
                    }
                });
                break;
            case R.id.btn_quit_school:
                showMessageDialog(getString(R.string.tip_quit_school_sure), getString(R.string.button_cancel), getString(R.string.button_sure), new DialogClickListener() {
                    @Override
                    public void doLeft() {
                        closeMessageDialog();
                    }

                    @Override
                    public void doRight() {
                        closeMessageDialog();
                        presenter.quitSchool();
                    }

                    @Override
                    public void doMiddle() {
                    }
                });
                break;
        }
    }

    @Override
    public void releaseResources() {
    }
}
