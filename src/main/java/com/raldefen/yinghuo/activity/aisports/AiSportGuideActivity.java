/*
 * Shows the guide page for one sport, chosen by the "sportIndex" extra, and lets the user pick a
 * session length before starting. It fills the title, image, background colour and texts from
 * parallel resource arrays, all read at that same index. initData relies on the views looked up in
 * initViews. The wheel picker turns the chosen option into seconds, and the join button passes
 * that value and the "type" extra on to LivePreviewActivity.
 */
package com.raldefen.yinghuo.activity.aisports;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.dialog.CWheelPickerDialog;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogWheelClickListener;
import com.raldefen.yinghuo.utils.AppDataCleaner;
import com.raldefen.yinghuo.utils.StringUtils;

public class AiSportGuideActivity extends BaseActivity {
	private TextView desView;
	private TextView tipsView;
	private TextView standardView;
	private TextView evaluateView;
	private ImageView bgImage;
	private TextView evaluateLabel;
	private TextView timeView;
	private int sportType;
    private CWheelPickerDialog timePicker;
	/**
	 * Starts at 60 seconds, which matches the first option, so joining without opening the picker
	 * still sends a duration.
	 */
	private int durationSeconds=60;
	/**
	 * Option position i stands for i+1 whole minutes; the picker callback turns it into (i+1)*60
	 * seconds.
	 */
	private String[] durationOptions={"1分钟","2分钟","3分钟","4分钟","5分钟"};
	private View bgView;

	@Override
	public int getLayoutId() {
		return R.layout.activity_ai_guide;
	}

	@Override
	public void initParams() {
		
	}

	@Override
	public void initViews() {
		registerHeadComponent();
		desView=(TextView)findViewById(R.id.tv_des);
		standardView=(TextView)findViewById(R.id.tv_standard);
		tipsView=(TextView)findViewById(R.id.tv_tips);
		evaluateView=(TextView)findViewById(R.id.tv_evaluate);
		evaluateLabel=(TextView)findViewById(R.id.label_evaluate);
		bgImage=(ImageView)findViewById(R.id.img_bg);
		timeView=(TextView)findViewById(R.id.tv_time);
		bgView= findViewById(R.id.img_bg0);
	}

	@Override
	public void initListeners() {
		findViewById(R.id.btn_join).setOnClickListener(this);
		findViewById(R.id.view_set_time).setOnClickListener(this);
	}

	@Override
	public void initData() {
		sportType=getIntent().getIntExtra("type", 0);
		int sportIndex=getIntent().getIntExtra("sportIndex", 0);
		String [] sportList=getResources().getStringArray(R.array.sport_type);
		int[] sportImages = AppDataCleaner.getResourceIdArray(this, R.array.sport_res_main);
		// An index past the end of sport_type closes the page before any array is read at that
		// index.
		if(sportList.length<=sportIndex){
			finish();
			return;
		}
		bgImage.setImageResource(sportImages[sportIndex]);
		int[] bgColors = getResources().getIntArray(R.array.sport_res_bg);
		bgView.setBackgroundColor(bgColors[sportIndex]);
		headComponent.setTitle(sportList[sportIndex]);
		String[] des=getResources().getStringArray(R.array.sport_type_des);
		String[] standard=getResources().getStringArray(R.array.sport_type_standard);
		String[] tips=getResources().getStringArray(R.array.sport_type_tip);
		String[] evaluate=getResources().getStringArray(R.array.sport_type_evaluate);
		// The description is shown only when it is non-empty and is not just the sport name
		// repeated; otherwise its view is hidden.
		if(StringUtils.isNotEmpty(des[sportIndex])&&!sportList[sportIndex].equals(des[sportIndex])){
			desView.setText(des[sportIndex]);
		}else{
			hideView(desView);
		}
		standardView.setText(standard[sportIndex]);
		tipsView.setText(tips[sportIndex]);
		// The evaluation is shown only when it is longer than 10 characters; otherwise both the
		// text and its label are hidden.
		if(StringUtils.isNotEmpty(evaluate[sportIndex])&&evaluate[sportIndex].length()>10){
			evaluateView.setText(evaluate[sportIndex]);
		}else{
			hideView(evaluateView);
			hideView(evaluateLabel);
		}
	}
	

	@Override
	public void releaseResources() {
		
	}
	private void showTimePicker(){
        // A new dialog is built on every open, so nothing carries over from an earlier one.
        timePicker=null;
        timePicker=new CWheelPickerDialog(this, new DialogWheelClickListener() {
            @Override
            public void OnValue(int requestCode,CWheelPickerDialog.PickerType type, String yearValue, int monthIndex, int[] indexs) {
                if(requestCode==1){
					// The request code matches the 1 set in handleClick; for example, selecting
					// the third option (index 2) gives (2+1)*60 = 180 seconds.
					durationSeconds=(indexs[0]+1)*60;
                    timeView.setText(durationOptions[indexs[0]]);
                }
            }
            @Override
            public void OnCancel() {

            }
        });
	}
	@Override
	public void handleClick(View v) {
		switch (v.getId()) {
			case R.id.view_set_time:
				// This must come first, because it creates the timePicker that the next three
				// lines configure.
				showTimePicker();
				timePicker.setRequestCode(1);
				timePicker.setTextItems(durationOptions, 0);
				timePicker.show();
				break;
			case R.id.btn_join:
				// Passes the untouched "type" extra and the chosen duration in seconds.
				Intent intent=new Intent(this, LivePreviewActivity.class);
				intent.putExtra("type", sportType);
				intent.putExtra("durationSet", durationSeconds);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

}
