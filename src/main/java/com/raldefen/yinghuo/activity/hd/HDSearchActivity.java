/*
 * Collects activity search criteria (name, date, address, project) and opens
 * HDSearchResultActivity with them, along with the sport, family and action subject extras this
 * screen was launched with. The date field is filled through a DatePickerDialog seeded from the
 * field's text or the current date. The results screen's result code is passed back to this
 * screen's caller.
 */
package com.raldefen.yinghuo.activity.hd;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.utils.DateUtils;
import com.raldefen.yinghuo.utils.JsonUtils;
import com.raldefen.yinghuo.utils.StringUtils;
import com.raldefen.yinghuo.utils.FormatUtils;

public class HDSearchActivity extends BaseActivity implements View.OnClickListener {
	private EditText nameEdit;
	private TextView timeText;
	private EditText addressEdit;
	private EditText projectEdit;
	private Button searchButton;

	/**
	 * Seed values for the date picker. The month is 0-based, as DatePickerDialog expects, and the
	 * click handler overwrites all three from the field before showing the picker.
	 */
	private static final int DATE_DIALOG_ID = 1;
	private int year = 2015;
	private int month = 0;
	private int day = 1;


	/**
	 * Returns true as soon as any of the four fields has text, and false only when all are empty.
	 * The search click refuses to go on when it gets false.
	 */
	private boolean hasEmptyCondition() {
		if (!StringUtils.isEmpty(nameEdit.getText().toString())) {
			return true;
		}
		if (!StringUtils.isEmpty(timeText.getText().toString())) {
			return true;
		}
		if (!StringUtils.isEmpty(addressEdit.getText().toString())) {
			return true;
		}
		if (!StringUtils.isEmpty(projectEdit.getText().toString())) {
			return true;
		}
		return false;
	}

	@Override
	public void initViews() {
		registerHeadComponent("查找活动", 0,
				getString(R.string.back), 0,
				null, "", 0,
				null);
		nameEdit = (EditText) findViewById(R.id.edt_name);
		timeText = (TextView) findViewById(R.id.text_time);
		addressEdit = (EditText) findViewById(R.id.edt_address);
		projectEdit = (EditText) findViewById(R.id.edt_project);
		searchButton = (Button) findViewById(R.id.btn_search);
		searchButton.setOnClickListener(this);
		timeText.setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		// Passes the results screen's result code, without data, to this screen's caller, whether
		// or not it is RESULT_OK.
		if (requestCode == 1)
			setResult(resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_search:
				if (!hasEmptyCondition()) {
					showToast("请填写查询条件！");
					return;
				}
				Intent intent = new Intent(this, HDSearchResultActivity.class);
				intent.putExtra("name", nameEdit.getText().toString());
				intent.putExtra("time", timeText.getText().toString());
				intent.putExtra("address", addressEdit.getText().toString());
				intent.putExtra("project", projectEdit.getText().toString());
				// Copied from this screen's own Intent with the same defaults, so missing values
				// arrive as 0 or null.
				intent.putExtra("sportId", getIntent().getIntExtra("sportId", 0));
				intent.putExtra("familyId", getIntent().getLongExtra("familyId", 0));
				intent.putExtra("actionSubject", getIntent().getIntExtra("actionSubject", 0));
				intent.putExtra("actionSubjects", getIntent().getIntArrayExtra("actionSubjects"));
				startActivityForResult(intent, 1);
				break;
			case R.id.text_time:
				String t = timeText.getText().toString();
				// Expects dash-separated year-month-day text, as dateSetListener writes it. An
				// empty field starts the picker on the current date from DateUtils.
				if (StringUtils.isEmpty(t)) {
					t = DateUtils.getCurrentDate();
				}
				if (!StringUtils.isEmpty(t)) {
					String[] ts = t.split("-");
					year = FormatUtils.parseIntOrZero(ts[0]);
					// DatePickerDialog months run from 0 to 11, so month 3 in the text becomes
					// index 2.
					month = FormatUtils.parseIntOrZero(ts[1]) - 1;
					day = FormatUtils.parseIntOrZero(ts[2]);
				}
				showDialog(DATE_DIALOG_ID);
				break;
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.hd_search;
	}

	@Override
	public Dialog onCreateDialog(int id) {
		switch (id) {
			case DATE_DIALOG_ID:
				return new DatePickerDialog(this, 3,
						this.dateSetListener, this.year, this.month, this.day);


		}
		return super.onCreateDialog(id);
	}

	public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker paramDatePicker, int year, int month, int day) {
			String monthStr = "";
			String dayStr = "";
			// Undoes the 0-based month and pads month and day to two digits, so index 2 and day 7
			// become 03 and 07.
			month += 1;
			if (month < 10)
				monthStr = "0" + month;
			else
				monthStr = monthStr + month;
			if (day < 10) {
				dayStr = "0" + day;
			} else
				dayStr = "" + day;
			timeText.setText(year + "-" + monthStr + "-" + dayStr);
		}

	};

	@Override
	public void initParams() {

	}

	@Override
	public void handleClick(View v) {

	}

	@Override
	public void releaseResources() {

	}

	@Override
	public void initListeners() {

	}

	@Override
	public void initData() {

	}

}
