/*
 * Shows the app version and links to the website, the agreement and privacy pages, the rules and
 * the permission settings, and runs an update check on request. A tap on view_update sends a GET
 * request for the newest server version. onSuccess compares that version's verNum with
 * versionCode. versionCode is only set as a side effect of getVersionText, which initViews calls
 * when it fills the version label. If the server is ahead, a dialog offers to open the download
 * address in the browser; otherwise a toast says the app is current.
 */
package com.raldefen.yinghuo.activity.common;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.bean.BaseResponse;
import com.raldefen.yinghuo.bean.LoginResponseBean;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;
import com.raldefen.yinghuo.models.http.BasicNameValuePair;
import com.raldefen.yinghuo.models.http.NameValuePair;
import com.raldefen.yinghuo.utils.JsonUtils;
import com.raldefen.yinghuo.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import com.raldefen.yinghuo.utils.AppUtils;

/**
 * 关于我们
 */
public class AboutMeActivity extends NetWorkActivity {

    //获取版本号
    private String versionListUrl = "/manage/version/list/onApp";

    /**
     * Holds the installed app's version code, filled by getVersionText. If the package lookup
     * fails it stays 0, so any server verNum above 0 counts as newer.
     */
    private int versionCode;

    @Override
    public void initParams() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about_me;
    }

    @Override
    public void initData() {
        initHttpService(this, 1);
    }

    private void requestVersionCheck() {
        showProgressDialog();
        // 参数
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // With one row per page, sorted by verNum descending, the single returned row is the
        // highest version on the server.
        params.add(new BasicNameValuePair("systemType", String.valueOf(1)));
        params.add(new BasicNameValuePair("pageNum", String.valueOf(1)));
        params.add(new BasicNameValuePair("pageSize", String.valueOf(1)));
        params.add(new BasicNameValuePair("orderByColumn", "verNum"));
        params.add(new BasicNameValuePair("isAsc", "desc"));
        httpService.startRequestHttpGetThread(versionListUrl, params, null, false);
    }

    /**
     * Returns "Version " plus the version name and records versionCode as it goes. On any
     * exception it returns an empty string and leaves versionCode unchanged.
     */
    private String getVersionText() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            return "Version " + packageInfo.versionName;
        } catch (Exception e) {
        }
        return "";
    }

    @Override
    public void onResponseWithoutJson(BaseResponse res, String action, String debData) {
    }

    @Override
    public void onSuccess(String json, String action, String debData) {
        closeProgressDialog();
        LoginResponseBean.VersionRes versionRes = JsonUtils.fromJson(json, LoginResponseBean.VersionRes.class);
        // The update dialog shows only if the list is not empty and the top verNum is strictly
        // greater. For example, server 12 against local 10 shows the dialog, while 10 against 10
        // shows the "already newest" toast.
        if (versionRes.rows != null && versionRes.rows.size() > 0 && versionRes.rows.get(0).verNum > versionCode) {
            // The row's name is passed as the version label and its address as the link to open.
            showUpdateDialog(versionRes.rows.get(0).name, versionRes.rows.get(0).address, versionRes.rows.get(0).updateContent);
        } else {
            showToast(R.string.is_new_version_text);
        }
    }

    @Override
    public void onFailure(String error, String action, String debData) {
        closeProgressDialog();
        showToast(error);
    }

    /**
     * vernum receives the server version's name and des its download address. The parts of the
     * message are joined with <br> separators.
     */
    private void showUpdateDialog(String vernum, final String des, String updateContent) {
        // Calling getVersionText again also refreshes versionCode.
        String content = "最新版本：" + vernum + "<br>当前版本：" + getVersionText();
        if (StringUtils.isNotEmpty(updateContent)) {
            content += "<br>更新说明:" + updateContent;
        }
        showMessageDialog(content, getString(R.string.button_cancel), getString(R.string.button_sure), new DialogClickListener() {

            @Override
            public void doRight() {
                closeMessageDialog();
                // The confirm button opens the download address in an external browser. The cancel
                // button only closes the dialog.
                AppUtils.openUrlInBrowser(getBaseContext(), des);
            }

            @Override
            public void doMiddle() {

            }

            @Override
            public void doLeft() {
                closeMessageDialog();
            }
        });
    }

    @Override
    public void initViews() {
        registerHeadComponent();
        headComponent.setTitle(getString(R.string.setting_about));

        ((TextView) findViewById(R.id.text_version)).setText(getVersionText());

        // view_rule gets its listener in initListeners instead. Every click lands in handleClick.
        findViewById(R.id.text_official_website).setOnClickListener(this);
        findViewById(R.id.text_xieyi).setOnClickListener(this);
        findViewById(R.id.text_privacy_policy).setOnClickListener(this);
        findViewById(R.id.view_update).setOnClickListener(this);
        findViewById(R.id.text_privacy_set).setOnClickListener(this);
    }

    @Override
    public void initListeners() {
        findViewById(R.id.view_rule).setOnClickListener(this);
    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.text_official_website://官网
                Uri uri = Uri.parse("https://" + getResources().getString(R.string.official_website));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

                break;
            case R.id.text_privacy_policy: //隐私协议
                Intent yhxy = new Intent(this, WebActivity.class);
                // Both legal pages open in WebActivity, which gets the page address as "urlStr"
                // and the title as "nameStr".
                yhxy.putExtra("urlStr", "https://www.app-vendor.example/privacy.html");
                yhxy.putExtra("nameStr", getString(R.string.label_privacy));
                startActivity(yhxy);
                break;

            case R.id.view_rule:
                startActivity(new Intent(this, CompetitionRuleActivity.class));
                break;
            case R.id.text_xieyi: //服务协议
                Intent yszc = new Intent(this, WebActivity.class);
                yszc.putExtra("urlStr", "https://www.app-vendor.example/agreement.html");
                yszc.putExtra("nameStr", getString(R.string.label_user_term));
                startActivity(yszc);
                break;
            case R.id.view_update:
                // The version check runs only when the user asks for it, never when the screen
                // opens.
                requestVersionCheck();
                break;

            case R.id.text_privacy_set:
                //权限
                startActivity(new Intent(this, PermissionSetActivity.class));
                break;

        }
    }
}
