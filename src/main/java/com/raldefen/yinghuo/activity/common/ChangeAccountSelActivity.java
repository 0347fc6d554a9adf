/*
 * Lists the accounts saved in the local database and switches the app to one of them. initData
 * inflates a row for each stored UserInfo, tags it with that user and sends its clicks to
 * handleClick. In handleClick, a view with id account_current and a UserInfo tag triggers the
 * switch, and the add button opens the login screen. A switch saves the current token, logs out,
 * restores the chosen user's last saved token, clears session and class-task data, then finishes
 * all activities and starts the main screen.
 */
package com.raldefen.yinghuo.activity.common;

import android.content.ContentValues;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.bean.LoginResponseBean;
import com.raldefen.yinghuo.bean.UserInfo;
import com.raldefen.yinghuo.bean.student.StudentClassTask;
import com.raldefen.yinghuo.helper.ImageLoaderHelper;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.info.AppSession;
import com.raldefen.yinghuo.utils.ActivityStackManager;
import com.raldefen.yinghuo.utils.DateUtils;
import com.raldefen.yinghuo.utils.SpUtils;

import java.util.List;

import app.dao.DataObjectDao;

public class ChangeAccountSelActivity extends BaseActivity {
    private LinearLayout accountListLayout;

    @Override
    public void initListeners() {

    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.account_current:
                // Views with no UserInfo tag are ignored.
                if (v.getTag() == null)
                    return;
                UserInfo info = (UserInfo) v.getTag();
                if (info == null)
                    return;
                // Choosing the account already in use skips the switch and just returns result
                // code 1.
                if (info.getId() == App.getInstance().getUserInfo().getId()) {
                    setResult(1);
                } else {
                    // 切换不是退出：当前账号的令牌留着，以便切换回来
                    LoginResponseBean.AccessBean current = App.getInstance().accessBean;
                    // Read before logout() so the current token is at hand to save afterward.
                    App.getInstance().logout();
                    if (current != null) DataObjectDao.getInstance().add(current);
                    // Set in memory here and written to the database through the ContentValues
                    // update below.
                    info.recordTime = DateUtils.getCurrentTime();

                    // Cached class tasks are deleted so the next account does not see them.
                    DataObjectDao.getInstance().deleteAll(StudentClassTask.class);
                    App.getInstance().setUserInfo(info);
                    // 恢复该账号保存的令牌
                    LoginResponseBean.AccessBean accessBean = (LoginResponseBean.AccessBean) DataObjectDao.getInstance()
                            .getLastWhere(" where userId=?", new String[]{String.valueOf(info.getId())}, LoginResponseBean.AccessBean.class);
                    // If this user has no saved token, the token fields stay as logout() left
                    // them.
                    if (accessBean != null) {
                        App.getInstance().accessBean = accessBean;
                        // tokenType and accessToken are joined with no separator added here.
                        App.accessToken = accessBean.tokenType + accessBean.accessToken;
                        SpUtils.put(this, "login", "accessToken", App.accessToken);
                        // 存为最新的令牌，下次启动仍是该账号
                        DataObjectDao.getInstance().deleteById(accessBean.getId(), LoginResponseBean.AccessBean.class);
                        accessBean.setId(0);
                        DataObjectDao.getInstance().add(accessBean);
                    }
                    AppSession.getInstance().clear();

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("recordTime", info.recordTime);
                    DataObjectDao.getInstance().updateById(info.getId(), contentValues, UserInfo.class);
                    // All activities are closed before MainActivity starts, so the screens are
                    // rebuilt for the new account.
                    ActivityStackManager.getInstance().finishAllActivities();
                    startActivity(new Intent(this, MainActivity.class));
                    setResult(RESULT_OK);
                }
                finish();
                break;
            case R.id.view_add:
                // The login result returns to onActivityResult, which only passes it to super.
                startActivityForResult(new Intent(this, LoginActivity.class), 1);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_account;
    }

    @Override
    public void initViews() {
        accountListLayout = findViewById(R.id.linear_account);
        registerHeadComponent();
        headComponent.setTitle(getString(R.string.account_change));
        findViewById(R.id.account_current).setOnClickListener(this);
        findViewById(R.id.view_add).setOnClickListener(this);
    }

    @Override
    public void initData() {
        List<UserInfo> userInfoList = (List<UserInfo>) DataObjectDao.getInstance().listAll(UserInfo.class);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Starting at 1 puts the rows after the layout's first child, in list order: three users
        // land at positions 1, 2 and 3.
        int index = 1;
        for (UserInfo userInfo : userInfoList) {
            // Inflated with no parent, so the row root's XML layout params are not applied;
            // addView gives it default ones.
            View addView = inflater.inflate(R.layout.item_user_account, null);
            ImageView imageView = addView.findViewById(R.id.img_head1);
            ImageLoaderHelper.displayDefault(userInfo.headUrl, imageView);
            TextView textView = addView.findViewById(R.id.tv_name);
            textView.setText(userInfo.nickName);
            addView.setOnClickListener(this);
            addView.setTag(userInfo);
            accountListLayout.addView(addView, index++);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void initParams() {

    }

    @Override
    public void releaseResources() {

    }
}
