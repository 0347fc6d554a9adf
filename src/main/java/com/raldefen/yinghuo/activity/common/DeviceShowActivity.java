/*
 * Shows the skip-rope page for a device that is not yet bound and starts binding from it. The bind
 * button opens CommonDeviceBindActivity with a fixed skip-rope type, model, image and name. When
 * binding returns RESULT_OK, this activity passes the returned Intent on as its own result and
 * finishes.
 */
package com.raldefen.yinghuo.activity.common;

import android.content.Intent;
import android.view.View;

import androidx.annotation.Nullable;

import com.raldefen.yinghuo.R;

public class DeviceShowActivity extends BaseActivity {

    @Override
    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.btn_binding:
                Intent intent = new Intent(this, CommonDeviceBindActivity.class);
                intent.putExtra("deviceType", 21);
                intent.putExtra("deviceModel", 101);
                intent.putExtra("deviceImg", R.drawable.ts_wobin);
                intent.putExtra("deviceName", "绑定" + getString(R.string.label_student_skip_rope));
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    public void initParams() {

    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        findViewById(R.id.btn_binding).setOnClickListener(this);
        findViewById(R.id.btn_learn_more).setOnClickListener(this);
    }

    @Override
    public void initViews() {
        registerHeadComponent();
        SessionManager.setTitle(getString(R.string.title_skiprope));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        // Only request code 1, the binding request, is handled; any other outcome, including a
        // cancelled bind, leaves this page open.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK,intent);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_unbound_new;
    }
}
