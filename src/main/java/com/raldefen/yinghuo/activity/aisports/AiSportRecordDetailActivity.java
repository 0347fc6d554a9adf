/*
 * Shows one finished AI sport record, built from intent extras plus the current user's avatar and
 * nickname taken from App. The title extra serves as both the page heading and the sport name in
 * the formatted caption. The start button only closes the page, and it is hidden when the record
 * comes from history.
 */
package com.raldefen.yinghuo.activity.aisports;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.helper.ImageLoaderHelper;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.utils.DateUtils;
import com.raldefen.yinghuo.utils.JsonUtils;
import com.raldefen.yinghuo.utils.FormatUtils;

public class AiSportRecordDetailActivity extends BaseActivity {
	private TextView calorieView;
	private TextView timingView;
	private TextView numberView;
	private TextView timeDateView;
	private TextView nameView;
	private TextView sportNameView;
	private ImageView deviceImage;
	private ImageView headImage;

	@Override
	public int getLayoutId() {
		return R.layout.activity_ai_sport_detail;
	}

	@Override
	public void initParams() {
		
	}

	@Override
	public void initViews() {
		registerHeadComponent();
		calorieView=(TextView) findViewById(R.id.text_calorie);
		timingView=(TextView) findViewById(R.id.tv_timing);
		numberView=(TextView) findViewById(R.id.txt_number);
		timeDateView=(TextView) findViewById(R.id.tv_time_date);
		deviceImage = (ImageView)findViewById(R.id.img_device);
		nameView = (TextView)findViewById(R.id.tv_name);
		sportNameView = (TextView)findViewById(R.id.tv_sport_name);
		headImage = (ImageView)findViewById(R.id.img_head);
	}

	@Override
	public void initListeners() {
		findViewById(R.id.btn_start).setOnClickListener(this);
	}

	@Override
	public void initData() {
		String title = getIntent().getStringExtra("title");
        headComponent.setTitle(title);
		calorieView.setText(FormatUtils.formatDigits(getIntent().getFloatExtra("calorie", 0), 1));
		// The "duration" extra is divided by 100 before formatting, so 12000 is passed in as 120;
		// integer division drops any remainder.
		timingView.setText(FormatUtils.formatMinutesSeconds((getIntent().getIntExtra("duration", 0)/100)));
		numberView.setText(String.valueOf(getIntent().getIntExtra("count", 0)));
		timeDateView.setText(getIntent().getStringExtra("startTime"));
		// Falls back to a fixed drawable when no "img" extra was supplied.
		deviceImage.setImageResource(getIntent().getIntExtra("img", R.drawable.ss_leijishijian));
		ImageLoaderHelper.displayDefault(App.getInstance().getHeadImageUrl(), headImage);
		nameView.setText(App.getInstance().getNickName());
		// The sport_ai_name string is used as a format pattern, with the title inserted into it.
		sportNameView.setText(String.format(getString(R.string.sport_ai_name), title));
		// History records have no start action, so the button is hidden for them.
		if (getIntent().getBooleanExtra("historyRecord", false)) {
			hideView(findViewById(R.id.btn_start));
		}
	}
	

	@Override
	public void releaseResources() {
		
	}

	@Override
	public void handleClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start:
			// The button just finishes this page, returning to whatever screen launched it.
			finish();
			break;

		default:
			break;
		}
	}

}
