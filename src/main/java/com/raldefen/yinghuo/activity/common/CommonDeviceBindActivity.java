package com.raldefen.yinghuo.activity.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.bean.common.BleTypeBean;
import com.raldefen.yinghuo.bean.common.BluetoothDeviceC;
import com.raldefen.yinghuo.bean.health.FamilyMemberInfo;
import com.raldefen.yinghuo.helper.BLEDeviceHelper;
import com.raldefen.yinghuo.helper.BlePermissionHelper;
import com.raldefen.yinghuo.helper.SkipRopeCmdHelper;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.service.BTScanService;
import com.raldefen.yinghuo.service.ProtectBgScanService;
import com.raldefen.yinghuo.utils.ActivityStackManager;
import com.raldefen.yinghuo.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

import app.dao.DataObjectDao;

/**
 * 绑定设备（跳绳）
 * 搜索：向全部跳绳广播上报指令（6），以未绑定主人码 EEEE 发出，附近未绑定的跳绳回应后列出；
 * 绑定：用户选中一根后向它发指令，跳绳收到发给自己的指令即认本机为主人，回应中带上本机识别码即绑定成功，
 * 保存到本地表 FamilyMemberBindInfo（bindType 21，只保留一条），返回 RESULT_OK 与 bindData
 */
public class CommonDeviceBindActivity extends BaseActivity implements BTScanService.DataCallBack, AdapterView.OnItemClickListener {
    public static final String UNBOUND_OWNER = "EEEE";// 未绑定跳绳的主人码
    public static final String ROPE_DEVICE_CODE = "0765";// 跳绳版本编码（与班级测试一致）
    public static final String ROPE_PRODUCT_MODEL = "12";// 跳绳产品型号（协议级别12）
    private static final long SEARCH_MS = 30000;
    private static final long BIND_TIMEOUT_MS = 8000;

    private int deviceType;
    private int deviceImg;
    private String deviceName;

    private ImageView deviceImgView;
    private TextView deviceNameView, stateView;
    private ListView deviceListView;
    private Button searchButton;

    private BLEDeviceHelper bleHelper;
    private SkipRopeCmdHelper cmdHelper;
    private BTScanService scanService;
    private boolean serviceBound;
    private Handler handler = new Handler();

    private List<BleTypeBean> devices = new ArrayList<>();
    private List<String> deviceLabels = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private boolean searching;
    // 正在绑定的跳绳
    private BleTypeBean bindingDevice;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BTScanService.BTScanBinder binder = (BTScanService.BTScanBinder) service;
            scanService = binder.getService();
            scanService.setDataCallBack(CommonDeviceBindActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            scanService = null;
        }
    };

    private Runnable searchEndTask = new Runnable() {
        @Override
        public void run() {
            stopAdvertising();
            searching = false;
            stateView.setText(devices.isEmpty() ? R.string.bind_search_none : R.string.bind_select_tip);
            searchButton.setEnabled(true);
        }
    };

    private Runnable bindTimeoutTask = new Runnable() {
        @Override
        public void run() {
            bindingDevice = null;
            showToast(R.string.bind_failed);
            startSearch();
        }
    };

    @Override
    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.btn_search:
                startSearch();
                break;
        }
    }

    @Override
    public void initParams() {
        deviceType = getIntent().getIntExtra("deviceType", 21);
        deviceImg = getIntent().getIntExtra("deviceImg", R.drawable.ts_wobin);
        deviceName = getIntent().getStringExtra("deviceName");
    }

    @Override
    public void releaseResources() {
        handler.removeCallbacksAndMessages(null);
        stopAdvertising();
        stopServices();
    }

    @Override
    public void initData() {
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, deviceLabels);
        deviceListView.setAdapter(adapter);
        if (BlePermissionHelper.ensureBluetoothPermission(this)) {
            initBle();
        }
    }

    @Override
    public void initListeners() {
        searchButton.setOnClickListener(this);
        deviceListView.setOnItemClickListener(this);
    }

    @Override
    public void initViews() {
        registerHeadComponent();
        headComponent.setTitle(deviceName);
        deviceImgView = findViewById(R.id.img_device);
        deviceNameView = findViewById(R.id.tv_device_name);
        stateView = findViewById(R.id.tv_bind_state);
        deviceListView = findViewById(R.id.list_devices);
        searchButton = findViewById(R.id.btn_search);
        deviceImgView.setImageResource(deviceImg);
        deviceNameView.setText(deviceName);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_device_bind;
    }

    @Override
    public void onPermissionGranted() {
        super.onPermissionGranted();
        initBle();
    }

    private void initBle() {
        if (bleHelper != null) {
            return;
        }
        bleHelper = BLEDeviceHelper.getInstance(this);
        cmdHelper = SkipRopeCmdHelper.getInstance(this);
        cmdHelper.configure(App.getUserId(), ROPE_DEVICE_CODE, ROPE_PRODUCT_MODEL, SkipRopeCmdHelper.ALL_ROPES);
        Intent scanIntent = new Intent(this, BTScanService.class);
        scanIntent.putExtra("flag", 7);
        scanIntent.putExtra("devId", cmdHelper.getDisplayModel());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !ActivityStackManager.isAppForeground(this)) {
            startForegroundService(scanIntent);
        } else {
            startService(scanIntent);
            startService(new Intent(this, ProtectBgScanService.class));
        }
        serviceBound = bindService(scanIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        startSearch();
    }

    private void stopServices() {
        if (serviceBound) {
            if (scanService != null) {
                scanService.setDataCallBack(null);
            }
            unbindService(serviceConnection);
            serviceBound = false;
            scanService = null;
        }
        if (bleHelper != null) {
            stopService(new Intent(this, ProtectBgScanService.class));
            stopService(new Intent(this, BTScanService.class));
        }
    }

    /**
     * 搜索未绑定的跳绳：请全部以 EEEE 为主人码的跳绳上报
     */
    public void startSearch() {
        if (bleHelper == null) {
            return;
        }
        handler.removeCallbacks(searchEndTask);
        handler.removeCallbacks(bindTimeoutTask);
        bindingDevice = null;
        devices.clear();
        deviceLabels.clear();
        adapter.notifyDataSetChanged();
        searching = true;
        searchButton.setEnabled(false);
        stateView.setText(R.string.bind_searching);
        cmdHelper.setMacAddress(SkipRopeCmdHelper.ALL_ROPES);
        bleHelper.startAdvertisingWithData(cmdHelper.buildCmdByType(1, 6, 0, 0, 0, 0, 0), UNBOUND_OWNER, 1);
        handler.postDelayed(searchEndTask, SEARCH_MS);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (bindingDevice != null || position >= devices.size()) {
            return;
        }
        bindingDevice = devices.get(position);
        handler.removeCallbacks(searchEndTask);
        searching = false;
        searchButton.setEnabled(false);
        stateView.setText(getString(R.string.bind_binding, bindingDevice.macAddress));
        // 指令发给所选跳绳，跳绳由此记下本机识别码
        cmdHelper.configure(App.getUserId(), ROPE_DEVICE_CODE, ROPE_PRODUCT_MODEL, bindingDevice.macAddress);
        bleHelper.startAdvertisingWithData(cmdHelper.buildCmdByType(1, 6, 0, 0, 0, 0, 0), cmdHelper.getCmdCode(), cmdHelper.getProtocolLevel());
        handler.postDelayed(bindTimeoutTask, BIND_TIMEOUT_MS);
    }

    @Override
    public void setData(BluetoothDeviceC device) {
        BleTypeBean bean = cmdHelper == null ? null : cmdHelper.toBleTypeBean(device);
        if (bean == null || bean.macAddress == null) {
            return;
        }
        if (bindingDevice != null) {
            if (bean.macAddress.equalsIgnoreCase(bindingDevice.macAddress) && device.userId.startsWith(cmdHelper.getCmdCode())) {
                onBound(bindingDevice);
            }
        } else if (searching && bean.isBind) {
            for (BleTypeBean item : devices) {
                if (item.macAddress.equalsIgnoreCase(bean.macAddress)) {
                    return;
                }
            }
            bean.macAddress = bean.macAddress.toUpperCase();
            devices.add(bean);
            deviceLabels.add(getString(R.string.bind_device_item, bean.macAddress));
            adapter.notifyDataSetChanged();
            stateView.setText(R.string.bind_select_tip);
        }
    }

    @Override
    public void setAbNormal() {
        stateView.setText(R.string.bind_bluetooth_abnormal);
    }

    private void onBound(BleTypeBean device) {
        handler.removeCallbacks(bindTimeoutTask);
        stopAdvertising();
        bindingDevice = null;
        FamilyMemberInfo.FamilyMemberBindInfo bindInfo = new FamilyMemberInfo.FamilyMemberBindInfo();
        bindInfo.bindType = deviceType;
        bindInfo.deviceId = ROPE_PRODUCT_MODEL;
        bindInfo.deviceLabel = ROPE_DEVICE_CODE;
        bindInfo.bindValue = device.macAddress;
        bindInfo.btName = device.deviceName;
        bindInfo.memberId = FormatUtils.parseLongOrZero(App.getUserId());
        DataObjectDao.getInstance().deleteByColumn("bindType", String.valueOf(deviceType), FamilyMemberInfo.FamilyMemberBindInfo.class);
        DataObjectDao.getInstance().add(bindInfo);
        showToast(R.string.bind_success);
        Intent intent = new Intent();
        intent.putExtra("bindData", bindInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void stopAdvertising() {
        try {
            if (bleHelper != null) {
                bleHelper.stopAdvertising();
            }
        } catch (Exception e) {
        }
    }
}
