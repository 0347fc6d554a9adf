/*
 * Deletes the user's account after a confirmation dialog. A tap on delete_account shows the
 * dialog; confirming calls requestLogout, which sends a DELETE request with no headers or
 * parameters. onSuccess wipes local data, logs out, finishes every activity tracked by
 * ActivityStackManager and opens the login screen. onFailure closes the progress dialog and shows
 * the error text.
 */
package com.raldefen.yinghuo.activity.common;

import android.content.Intent;
import android.view.View;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.bean.BaseResponse;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.info.AppSession;
import com.raldefen.yinghuo.models.http.NameValuePair;
import com.raldefen.yinghuo.utils.ActivityStackManager;
import com.raldefen.yinghuo.utils.AppDataCleaner;

import java.util.ArrayList;

public class AccountDeleteActivity extends NetWorkActivity {

    private String logoutPath = "/user/account/logout";

    @Override
    public void onResponseWithoutJson(BaseResponse res, String action, String debData) {
    }

    @Override
    public void onSuccess(String json, String action, String debData) {
        closeProgressDialog();
        showToast(R.string.success_delete_account);
        // Local cache, login state and session are cleared before the screens close, so nothing
        // that opens afterwards sees the old account.
        AppDataCleaner.clearCache(getBaseContext());
        App.getInstance().logout();
        AppSession.getInstance().clear();
        // Closes every activity registered through BaseActivity.onCreate, this one included.
        ActivityStackManager.getInstance().finishAllActivities();
        // BaseActivity does not add LoginActivity to the activity stack, so a later
        // finishAllActivities will not close the login screen.
        startActivity(new Intent(getBaseContext(), LoginActivity.class));
    }

    public void requestLogout() {
        showProgressDialog();
        //参数
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
        // This delete call takes headers before params, while the GET call in AboutMeActivity
        // takes params first. Both lists are empty here.
        httpService.startDeleteRequestHttpThread(logoutPath, headers, params, false);
    }

    @Override
    public void onFailure(String error, String action, String debData) {
        closeProgressDialog();
        showToast(error);
    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.delete_account:
                showMessageDialog("确定要注销账号吗？", getString(R.string.button_cancel), getString(R.string.button_sure), new DialogClickListener() {
                    @Override
                    public void doLeft() {
                        closeMessageDialog();
                    }

                    @Override
                    public void doRight() {
                        closeMessageDialog();
                        requestLogout();
                    }

                    @Override
                    public void doMiddle() {
                    }
                });
                break;
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_delete_account;
    }

    @Override
    public void initViews() {
        // Sets the title and back label on the header. The zero and null arguments leave the other
        // header slots empty.
        registerHeadComponent(getString(R.string.title_delete_account), 0, getString(R.string.back), 0, null, null, 0, null);

        super.initViews();

    }

    @Override
    public void initListeners() {
        super.initListeners();

        findViewById(R.id.delete_account).setOnClickListener(this);


    }
}
