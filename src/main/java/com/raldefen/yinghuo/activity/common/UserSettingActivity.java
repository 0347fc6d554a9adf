/*
 * Shows the signed-in user's profile and lets the user edit nickname, weight, gender and, while
 * the role type is 0, the role. Each edit changes the UserInfo object from
 * App.getInstance().getUserInfo() in place, updates its label and passes the object to
 * presenter.saveUserInfo. Picker edits share one CWheelPickerDialog rebuilt by showPicker, and the
 * request code set on it (1 weight, 2 gender, 3 role) chooses the branch in its OnValue callback.
 * Screens opened for a result use codes 1 (school detail) and 2 (join school or after a role
 * choice), which onActivityResult turns into updates of the school row. Logout clears cached data,
 * the app login state and the session before returning to the login screen.
 */
package com.raldefen.yinghuo.activity.common;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.skiprope.InputTextDialog;
import com.raldefen.yinghuo.activity.skiprope.JoinSchoolActivity;
import com.raldefen.yinghuo.activity.skiprope.StudentWorkListTodayActivity;
import com.raldefen.yinghuo.bean.UserInfo;
import com.raldefen.yinghuo.bean.common.SchoolBean;
import com.raldefen.yinghuo.dialog.CWheelPickerDialog;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogWheelClickListener;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.info.AppSession;
import com.raldefen.yinghuo.presenter.student.UserSettingPresenter;
import com.raldefen.yinghuo.utils.ActivityStackManager;
import com.raldefen.yinghuo.utils.AppDataCleaner;
import com.raldefen.yinghuo.utils.JsonUtils;
import com.raldefen.yinghuo.utils.FormatUtils;

/**
 * 个人设置页面
 */
public class UserSettingActivity extends BaseActivity{
    private TextView nicknameView, roleView, genderView, weightView, schoolView, pwdView;
    private UserSettingPresenter presenter;
    /**
     * Replaced on every showPicker call; handleClick must call showPicker before configuring and
     * showing it.
     */
    private CWheelPickerDialog wheelPickerDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_setting;
    }

    @Override
    public void initViews() {
        registerHeadComponent(getString(R.string.user_info), 0, getString(R.string.back),
                0, null, "", 0, null);
        nicknameView = findViewById(R.id.txt_nickname);
        roleView = findViewById(R.id.tv_role);
        genderView = findViewById(R.id.tv_gender);
        weightView = findViewById(R.id.tv_weight);
        schoolView = findViewById(R.id.tv_school);
        pwdView = findViewById(R.id.txt_set_pwd);
    }

    @Override
    public void initParams() {
        presenter = new UserSettingPresenter(this);
    }

    @Override
    public void releaseResources() {
        presenter.release();
    }

    @Override
    public void initData() {
        nicknameView.setText(App.getInstance().getUserInfo().nickName);
        // Weight is kept as thousandths of the shown value, e.g. 65300 shows as 65.3.
        weightView.setText(FormatUtils.formatDigits((float) App.getInstance().getUserInfo().weight/(float)1000, 1));
        // Gender 1 shows "女" and any other value "男", the same order as the gender picker items.
        genderView.setText(App.getInstance().getUserInfo().gender == 1?"女":"男");
        roleView.setText(App.getInstance().getUserInfo().getRoleDes());
        // Only role type 2 sees the school row; the name is filled in only when the session has a
        // school.
        if (App.getInstance().getUserInfo().roleType == 2) {
            // 教师信息
            if (AppSession.getInstance().getSchool() != null) {
                schoolView.setText(AppSession.getInstance().getSchool().name);
            }
        } else {
            hideView(findViewById(R.id.view_school));
            hideView(findViewById(R.id.line_school));
        }
    }

    @Override
    public void initListeners() {
        findViewById(R.id.view_weight).setOnClickListener(this);
        findViewById(R.id.view_gender).setOnClickListener(this);
        // The role row only reacts and gets an arrow when the role type is 0.
        if (App.getInstance().getRoleType() == 0) {
            findViewById(R.id.view_role).setOnClickListener(this);
            roleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow, 0);
        }
        findViewById(R.id.view_name_set).setOnClickListener(this);
        findViewById(R.id.view_school).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
        findViewById(R.id.btn_change).setOnClickListener(this);
        findViewById(R.id.view_id).setOnClickListener(this);
        findViewById(R.id.delete_account).setOnClickListener(this);
    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.view_weight:
                showPicker();
                // Picks from 10 to 100 with one decimal, starting at the current weight.
                wheelPickerDialog.setDecimalRange(10f, 100f, App.getInstance().getWeightKg(),1);
                wheelPickerDialog.setRequestCode(1);
                wheelPickerDialog.show();
                break;
            case R.id.view_gender:
                showPicker();
                wheelPickerDialog.setTextItems(new String[] {"男", "女"},
                        App.getInstance().getUserInfo().gender == 1 ? 1 : 0);
                wheelPickerDialog.setRequestCode(2);
                wheelPickerDialog.show();
                break;
            case R.id.view_role:
                if (App.getInstance().getRoleType() == 0) {
                    showPicker();
                    // Role type 1 preselects index 0 and 2 preselects index 1; type 0 falls back
                    // to index 0.
                    wheelPickerDialog.setTextItems(new String[]{"学生", "教师"},
                            App.getInstance().getUserInfo().roleType > 0 ? App.getInstance().getUserInfo().roleType - 1 : 0);
                    wheelPickerDialog.setRequestCode(3);
                    wheelPickerDialog.show();
                }
                break;
            case R.id.view_name_set:
                // The dialog reports its confirm button back through this activity's handleClick
                // as the dialog_btn_join case below.
                new InputTextDialog(this, this, "请输入昵称").show();
                break;
            case R.id.view_school:
                // Without a school the join screen opens with code 2; with one, the detail screen
                // opens with code 1 and may offer leaving the school.
                if (AppSession.getInstance().getSchool() == null) {
                    // 跳转加入学校页面
                    startActivityForResult(new Intent(getBaseContext(),
                            JoinSchoolActivity.class), 2);
                } else {
                    // 进入校园详情页
                    Intent intent = new Intent(this, SchoolDetailActivity.class);
                    intent.putExtra("data", AppSession.getInstance().getSchool());
                    intent.putExtra("showQuit", true);
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.dialog_btn_join:
                // The confirm button's tag holds the entered nickname.
                String name = v.getTag().toString();
                UserInfo userInfo = App.getInstance().getUserInfo();
                nicknameView.setText(name);
                userInfo.nickName = name;
                presenter.saveUserInfo(userInfo);
                break;
            case R.id.btn_logout:
                showMessageDialog(getString(R.string.tip_logout),
                        getString(R.string.button_cancel), getString(R.string.button_sure), new DialogClickListener() {
                    @Override
                    public void doLeft() {
                        closeMessageDialog();
                    }

                    @Override
                    public void doMiddle() {

                    }

                    @Override
                    public void doRight() {
                        closeMessageDialog();
                        // Order matters: local data and the session are cleared and every open
                        // activity finished before the login screen starts, so no page keeps the
                        // old user's state.
                        AppDataCleaner.clearCache(getBaseContext());
                        App.getInstance().logout();
                        AppSession.getInstance().clear();
                        ActivityStackManager.getInstance().finishAllActivities();
                        startActivity(new Intent(getBaseContext(), LoginActivity.class));
                    }
                });
                break;
            case R.id.view_id:
                startActivity(new Intent(this, PasswordSetActivity.class));
                break;
            case R.id.btn_change:
                // Result code 3 has no branch in onActivityResult and only reaches the superclass.
                startActivityForResult(new Intent(this, ChangeAccountSelActivity.class), 3);
                break;
            case R.id.delete_account:
                startActivity(new Intent(this, AccountDeleteActivity.class));
                break;
            default:
                break;
        }
    }

    private void showPicker() {
        // A fresh dialog is built each time so that the request code and items set by handleClick
        // start from a new instance.
        wheelPickerDialog = null;
        wheelPickerDialog = new CWheelPickerDialog(this, new DialogWheelClickListener() {
            @Override
            public void OnValue(int requestCode, CWheelPickerDialog.PickerType type, String str, int position, int[] selectItem) {
                if (requestCode == 1) {
                    float value = FormatUtils.parseFloatOrZero(str);
                    weightView.setText(FormatUtils.formatDigits(value, 1));
                    UserInfo userInfo = App.getInstance().getUserInfo();
                    // Converts back to thousandths with rounding, e.g. 65.3 becomes 65300.
                    userInfo.weight = Math.round(value * 1000);
                    presenter.saveUserInfo(userInfo);
                } else if (requestCode == 2) {
                    genderView.setText(str);
                    UserInfo userInfo = App.getInstance().getUserInfo();
                    // Picker index 0 "男" and 1 "女" double as the stored gender code.
                    userInfo.gender = selectItem[0];
                    presenter.saveUserInfo(userInfo);
                } else if (requestCode == 3) {
                    // Index 1 stores role type 2 and opens the join school screen; index 0 stores
                    // role type 1 and opens another screen, also with code 2.
                    if (selectItem[0] == 1) {
                        // 选择教师
                        roleView.setText(str);
                        UserInfo userInfo = App.getInstance().getUserInfo();
                        userInfo.roleType = 2;
                        presenter.saveUserInfo(userInfo);
                        // 加入学校
                        startActivityForResult(new Intent(getBaseContext(),
                                JoinSchoolActivity.class), 2);
                    } else {
                        roleView.setText(str);
                        // 选择学生
                        UserInfo userInfo = App.getInstance().getUserInfo();
                        userInfo.roleType = 1;
                        presenter.saveUserInfo(userInfo);
                        startActivityForResult(new Intent(getBaseContext(),
                                StudentWorkListTodayActivity.class), 2);
                    }
                    // Drops the arrow after a role choice, although the row's click listener
                    // remains.
                    roleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }

            @Override
            public void OnCancel() {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // RESULT_OK from the school detail screen only resets the label here; the session is not
        // changed in this branch.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // 清除学校信息
                schoolView.setText(R.string.text_default);
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // A returned school is shown, stored in the session and its row revealed, which
                // also covers a user who just became a teacher.
                if (data != null && data.hasExtra("schoolBean")) {
                    SchoolBean serializableExtra =
                            (SchoolBean) data.getSerializableExtra("schoolBean");
                    if (serializableExtra != null) {
                        schoolView.setText(serializableExtra.name);
                        AppSession.getInstance().setSchool(serializableExtra);
                        // 放开选择
                        showView(findViewById(R.id.view_school));
                        showView(findViewById(R.id.line_school));
                    }
                }
                // Passed on to the caller on any RESULT_OK for code 2, even when no school came
                // back.
                setResult(RESULT_OK);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
