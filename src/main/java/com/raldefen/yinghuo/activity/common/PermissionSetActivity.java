package com.raldefen.yinghuo.activity.common;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.utils.MPermissionUtils;
import com.raldefen.yinghuo.utils.AppUtils;

/**
 * 权限设置：列出应用用到的系统权限及是否已允许，点击任一项到系统设置中修改
 */
public class PermissionSetActivity extends BaseActivity {

    private TextView cameraState;
    private TextView storageState;
    private TextView locationState;
    private TextView bluetoothState;

    @Override
    public int getLayoutId() {
        return R.layout.activity_permission_set;
    }

    @Override
    public void initParams() {
    }

    @Override
    public void initViews() {
        registerHeadComponent(getString(R.string.title_permission_set), 0, getString(R.string.back),
                0, null, "", 0, null);
        cameraState = (TextView) findViewById(R.id.tv_camera_state);
        storageState = (TextView) findViewById(R.id.tv_storage_state);
        locationState = (TextView) findViewById(R.id.tv_location_state);
        bluetoothState = (TextView) findViewById(R.id.tv_bluetooth_state);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListeners() {
        findViewById(R.id.view_camera).setOnClickListener(this);
        findViewById(R.id.view_storage).setOnClickListener(this);
        findViewById(R.id.view_location).setOnClickListener(this);
        findViewById(R.id.view_bluetooth).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从系统设置返回时刷新
        showState(cameraState, Manifest.permission.CAMERA);
        showState(storageState, Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE);
        showState(locationState, Manifest.permission.ACCESS_FINE_LOCATION);
        showState(bluetoothState, Build.VERSION.SDK_INT >= 31 ? Manifest.permission.BLUETOOTH_SCAN
                : Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void showState(TextView view, String permission) {
        boolean granted = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        view.setText(granted ? R.string.permission_granted : R.string.permission_go_setting);
    }

    @Override
    public void handleClick(View view) {
        AppUtils.openAppSettings(this);
    }

    @Override
    public void releaseResources() {
    }
}
