/*
 * Edits the online sign-up settings: an optional six-digit password and whether the name, unit and
 * phone fields are required. initViews fills the form from the caller's extras, falling back to
 * name required and the other two not required. goSubmit returns the edited values to the caller
 * with RESULT_OK. The header back button, the confirm button and the hardware back key all go
 * through goSubmit, so leaving the screen always tries to save. An invalid password keeps the user
 * on the screen. The radio group only shows or hides the team entry, which opens the team
 * structure screen.
 */
package com.raldefen.yinghuo.activity.common;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.hd.HDTeamStructureActivity;
import com.raldefen.yinghuo.utils.StringUtils;

/**
 * 在线报名设置：报名密码及必填信息
 */
public class HDOnlineJoinSetActivity extends BaseActivity {

    private TextView passwordEdit;
    private CheckBox nameMustCheck, depMustCheck, phoneMustCheck;
    private RadioGroup joinTypeGroup;

    /**
     * The password may be empty; any other length than 6 shows a toast and returns without
     * finishing. Example: "12345" is rejected, while "" and "123456" pass. The result intent
     * carries only the password and the three flags.
     */
    private void goSubmit() {
        String pwd = passwordEdit.getText().toString();
        if (StringUtils.isNotEmpty(pwd) && pwd.length() != 6) {
            showToast(getString(R.string.apply_psd_six));
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("joinPwd", pwd);
        intent.putExtra("nameMust", nameMustCheck.isChecked());
        intent.putExtra("depMust", depMustCheck.isChecked());
        intent.putExtra("phoneMust", phoneMustCheck.isChecked());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void initParams() {

    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void initViews() {
        registerHeadComponent(getString(R.string.apply_setting), 0, getString(R.string.back), 0
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goSubmit();
                    }
                }, "", 0, null);
        //填写上次设置
        passwordEdit = (TextView) findViewById(R.id.edit_apply_password);
        nameMustCheck = (CheckBox) findViewById(R.id.checkbox_name);
        depMustCheck = (CheckBox) findViewById(R.id.checkbox_unit);
        phoneMustCheck = (CheckBox) findViewById(R.id.checkbox_phone);
        String pwd = getIntent().getStringExtra("joinPwd");
        if (StringUtils.isNotEmpty(pwd))
            passwordEdit.setText(pwd);
        // These defaults apply when the caller passes no earlier settings.
        nameMustCheck.setChecked(getIntent().getBooleanExtra("nameMust", true));
        depMustCheck.setChecked(getIntent().getBooleanExtra("depMust", false));
        phoneMustCheck.setChecked(getIntent().getBooleanExtra("phoneMust", false));

        joinTypeGroup = (RadioGroup) findViewById(R.id.radioGroup2);
    }

    @Override
    public int getLayoutId() {
        return R.layout.hd_setting_apply_online;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        // Choosing personal hides the team entry and choosing team shows it. Nothing about the
        // choice is stored.
        joinTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radiobutton_personal) {
                    hideView(findViewById(R.id.view_set_team));
                } else if (checkedId == R.id.radiobutton_team) {
                    showView(findViewById(R.id.view_set_team));
                }
            }
        });

        findViewById(R.id.view_set_team).setOnClickListener(this);
        findViewById(R.id.btn_sure).setOnClickListener(this);
    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.view_set_team:
                startActivity(new Intent(this, HDTeamStructureActivity.class));
                break;
            case R.id.btn_sure:
                goSubmit();
                break;
        }

    }

    /**
     * Consuming the back key sends the user through goSubmit instead of plain finishing, so
     * settings are returned or the password error is shown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goSubmit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
