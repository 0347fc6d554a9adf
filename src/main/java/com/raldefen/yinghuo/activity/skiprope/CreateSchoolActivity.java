package com.raldefen.yinghuo.activity.skiprope;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.dialog.CWheelPickerDialog;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogWheelClickListener;
import com.raldefen.yinghuo.presenter.student.CreateSchoolPresenter;
import com.raldefen.yinghuo.utils.StringUtils;

/**
 * 创建学校：名称、所在地区（省/市/区，来自 /region/*）、详细地址、加入码和简介。保存成功后返回 RESULT_OK 和 schoolBean
 */
public class CreateSchoolActivity extends BaseActivity {
    private CreateSchoolPresenter presenter;
    private EditText nameEdit, addressEdit, codeEdit, aboutEdit;
    private TextView provinceText, cityText, areaText;
    private CWheelPickerDialog pickerDialog;
    private String provinceName, cityName, areaName;

    @Override
    public int getLayoutId() {
        return R.layout.create_school_activity;
    }

    @Override
    public void initParams() {
        presenter = new CreateSchoolPresenter(this);
    }

    @Override
    public void initViews() {
        registerHeadComponent(getString(R.string.label_add_school), 0, getString(R.string.back), 0, null, "", 0, null);
        nameEdit = findViewById(R.id.et_school_name);
        addressEdit = findViewById(R.id.et_address);
        codeEdit = findViewById(R.id.et_join_code);
        aboutEdit = findViewById(R.id.et_about);
        provinceText = findViewById(R.id.tv_province);
        cityText = findViewById(R.id.tv_city);
        areaText = findViewById(R.id.tv_area);
    }

    @Override
    public void initData() {
        presenter.loadSchool();
    }

    @Override
    public void initListeners() {
        provinceText.setOnClickListener(this);
        cityText.setOnClickListener(this);
        areaText.setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    /**
     * 显示选中的省份（加载后默认第一个）
     */
    public void setProvince(String province) {
        provinceName = province;
        provinceText.setText(province);
    }

    private void showPicker(final int requestCode, String[] names, String title) {
        if (names == null || names.length == 0) {
            showToast(R.string.tip_region_loading);
            return;
        }
        closeKeyboard();
        pickerDialog = new CWheelPickerDialog(this, new DialogWheelClickListener() {
            @Override
            public void OnValue(int code, CWheelPickerDialog.PickerType pickerType, String text, int count, int[] value) {
                int index = value[0];
                if (code == 1) {
                    presenter.selectProvince(index);
                    setProvince(text);
                    // 换了省份后重新选择城市和区县
                    cityName = null;
                    areaName = null;
                    cityText.setText("");
                    areaText.setText("");
                    presenter.loadCities(index);
                } else if (code == 2) {
                    presenter.selectCity(index);
                    cityName = text;
                    cityText.setText(text);
                    areaName = null;
                    areaText.setText("");
                    presenter.loadAreas(index);
                } else if (code == 3) {
                    presenter.selectArea(index);
                    areaName = text;
                    areaText.setText(text);
                }
            }

            @Override
            public void OnCancel() {
            }
        });
        pickerDialog.setRequestCode(requestCode);
        pickerDialog.setTextItems(names, 0);
        pickerDialog.setTitleText(title);
        pickerDialog.show();
    }

    @Override
    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.tv_province:
                showPicker(1, presenter.getProvinceNames(), getString(R.string.tip_select_province));
                break;
            case R.id.tv_city:
                showPicker(2, presenter.getCityNames(), getString(R.string.tip_select_city));
                break;
            case R.id.tv_area:
                if (cityName == null) {
                    showToast(R.string.tip_select_city);
                    return;
                }
                showPicker(3, presenter.getAreaNames(), getString(R.string.tip_select_area));
                break;
            case R.id.btn_save:
                save();
                break;
        }
    }

    private void save() {
        String name = nameEdit.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            showToast(R.string.tip_input_school_name);
            return;
        }
        if (provinceName == null || cityName == null || areaName == null) {
            showToast(R.string.tip_select_region);
            return;
        }
        closeKeyboard();
        String region = provinceName + (cityName.equals(provinceName) ? "" : " " + cityName) + " " + areaName;
        presenter.createSchool(region, addressEdit.getText().toString().trim(), name,
                codeEdit.getText().toString().trim(), aboutEdit.getText().toString().trim(), null);
    }

    @Override
    public void releaseResources() {
    }
}
