/*
 * Lets the student set a target jump count or a duration for a session, then starts
 * SkipRopeInTaskActivity with that target. The intent's mode picks the count form (1) or the
 * duration form (2). The starting value is the one cached under "skipModeValue_"+mode in
 * "cache_data" when it is positive, and otherwise the modeValue extra. Each tap on the value or
 * the label opens a fresh CWheelPickerDialog, whose callback rewrites modeValue, the display and
 * the cache. An OK result from the session closes this screen with OK, and StuMainFragment reloads
 * its daily tasks on that result.
 */
package com.raldefen.yinghuo.activity.skiprope;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.dialog.CWheelPickerDialog;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogWheelClickListener;
import com.raldefen.yinghuo.utils.FormatUtils;
import com.raldefen.yinghuo.utils.SpUtils;
import com.raldefen.yinghuo.utils.DateUtils;

public class SkipSelectValActivity extends BaseActivity {

    private TextView valueView;
    private TextView labelView;
    private CWheelPickerDialog picker;
    /**
     * 1 means a jump count and 2 means a duration in seconds; mode 2 also fills hours, minutes and
     * seconds.
     */
    private int mode;
    private int savedValue;
    /**
     * The target passed to the session: a count in mode 1, or total seconds in mode 2.
     */
    private int modeValue;
    /**
     * hours, minutes and seconds hold the last duration split, so the next picker opens on it.
     */
    private int hours;
    private int minutes;
    private int seconds;

    private void showPicker(){
        picker = null;
        // A new dialog is built on each call, so callers must call showPicker before they
        // configure and show picker.
        picker = new CWheelPickerDialog(this, new DialogWheelClickListener() {
            @Override
            public void OnValue(int requestCode, CWheelPickerDialog.PickerType pickerType, String val, int momentary, int[] values) {
                switch (requestCode){
                    case 1:{
                        // How the wheel values are read depends on the request code, not on the
                        // current mode, and mode is then set to match.
                        mode = 1;
                        // five digit wheels, from ten-thousands down to units
                        int filterVal = values[0]* 10000+values[1] * 1000 + values[2] * 100 + values[3] * 10 + values[4];
                        modeValue = filterVal;
                        valueView.setText(String.valueOf(modeValue));
                    }
                    break;
                    case 2:{
                        minutes = values[1];
                        seconds = values[2];
                        hours = values[0];
                        mode = 2;
                        // Example: wheels 0,2,5 (hours, minutes, seconds) give 125 seconds.
                        modeValue = hours * 3600 + minutes * 60 + seconds;
                        valueView.setText(FormatUtils.formatMinutesSeconds(modeValue));
                    }
                    break;
                };
                // The value is cached per mode, so a count and a duration are kept apart; initData
                // restores the right one on the next visit.
                SpUtils.putValue(getBaseContext(),"cache_data","skipModeValue_"+mode,modeValue);
            }
            @Override
            public void OnCancel() {
            }
        });
    }

    @Override
    public void releaseResources() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.view_rope_skip_select;
    }

    @Override
    public void initParams() {

    }

    @Override
    public void initData() {
        mode = getIntent().getIntExtra("mode", 1);
        // A stored 0, which is also the default when nothing is cached, counts as unset.
        savedValue = (int) SpUtils.getValue(getBaseContext(),"cache_data","skipModeValue_"+mode,0);
        if(savedValue > 0) {
            modeValue = savedValue;
        }else {
            // The default of 120 applies when neither the cache nor the intent supplies a value.
            modeValue = getIntent().getIntExtra("modeValue", 120);
        }
        if(mode == 2){
            labelView.setText(R.string.label_set_duration);
            valueView.setText(FormatUtils.formatMinutesSeconds(modeValue));
            // Splits the total seconds for the picker; for example, 3725 gives 1 hour, 2 minutes
            // and 5 seconds.
            hours = modeValue / 3600;
            minutes = (modeValue % 3600)/60;
            seconds = modeValue % 60;
        }else {
            labelView.setText(R.string.label_set_count);
            valueView.setText(String.valueOf(modeValue));
        }
    }

    @Override
    public void initListeners() {
        findViewById(R.id.skip_start_set).setOnClickListener(this);
        valueView.setOnClickListener(this);
        findViewById(R.id.tv_set_label).setOnClickListener(this);
        findViewById(R.id.btn_header_left_set).setOnClickListener(this);
    }

    @Override
    public void initViews() {
        valueView = (TextView) findViewById(R.id.mode_set_value);
        labelView = (TextView) findViewById(R.id.tv_set_label);
    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()){
            case R.id.btn_header_left_set:
                finish();
                break;
            case R.id.btn_skip_set:
            case R.id.mode_set_value:
            case R.id.tv_set_label:
                if(mode == 1){
                    showPicker();
                    picker.setRequestCode(1);
                    // The count wheels span 10 to 59999 and open on the current value.
                    picker.setIntegerRange(10,59999,modeValue);
                    picker.setTitleText(getString(R.string.tip_skip_set_count));
                    picker.show();
                }else if(mode == 2){
                    showPicker();
                    picker.setRequestCode(2);
                    // The hour labels are built from 0.0 to 2.0, and the minute and second labels
                    // from 0.0 to 59.0, each in steps of 1.0; the wheels open on the stored split.
                    picker.setThreeColumnText(FormatUtils.rangeLabels(0.0,2.0,1.0,getString(R.string.unit_hour)),
                            FormatUtils.rangeLabels(0.0,59.0,1.0,getString(R.string.unit_minute)),
                            FormatUtils.rangeLabels(0.0,59.0,1.0,getString(R.string.unit_second)),
                            hours,minutes,seconds);
                    picker.setTitleText(getString(R.string.tip_skip_set_time));
                    picker.show();
                }
                break;
            case R.id.skip_start_set:
                Intent intent = new Intent(this, SkipRopeInTaskActivity.class);
                intent.putExtra("mode",mode);
                // Sessions started from this screen are not one-minute tests.
                intent.putExtra("modeValue",modeValue);
                intent.putExtra("oneMinuteTest",false);
                startActivityForResult(intent,1);
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if(requestCode == 1 && resultCode == RESULT_OK){
            // Mirrors the session's OK result to whoever started this screen.
            setResult(RESULT_OK);
            this.finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
