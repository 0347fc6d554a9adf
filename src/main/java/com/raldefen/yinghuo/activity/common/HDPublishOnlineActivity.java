/*
 * Collects the settings for a sports activity on one form, checks them, and then either publishes
 * the activity or opens a web preview of it. The form covers the name, start and end times, sport,
 * ranking rule and sign-up rules, plus an optional team and header image. Views are looked up in
 * initViews, and intent extras and calendars are set in initData, which ends by calling init; init
 * and fillFromActivity use those views and calendars, so initViews has to run first. An image from
 * the album or camera is cropped into one per-user file at headerImagePath, which publishing sends
 * and onDestroy deletes. Publish results come back as messages to handler; a new skipping activity
 * then shows a share card with a QR code.
 */
package com.raldefen.yinghuo.activity.common;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.core.content.FileProvider;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.hd.HDTeamModelActivity;
import com.raldefen.yinghuo.bean.common.ShareDocItem;
import com.raldefen.yinghuo.bean.hd.ActivityInfo;
import com.raldefen.yinghuo.bean.hd.HDDataBean;
import com.raldefen.yinghuo.dialog.CWheelPickerDialog;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogWheelClickListener;
import com.raldefen.yinghuo.helper.ImageLoaderHelper;
import com.raldefen.yinghuo.helper.ShareUtils;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.info.AppConstants;
import com.raldefen.yinghuo.info.AppSession;
import com.raldefen.yinghuo.models.http.NetWorkHelper;
import com.raldefen.yinghuo.utils.DateUtils;
import com.raldefen.yinghuo.utils.FormatUtils;
import com.raldefen.yinghuo.utils.JsonUtils;
import com.raldefen.yinghuo.utils.ShareImageBuilder;
import com.raldefen.yinghuo.utils.SoftKeyboardUtils;
import com.raldefen.yinghuo.utils.StringUtils;
import com.raldefen.yinghuo.utils.UploadUtils;
import com.raldefen.yinghuo.widget.ActionSheet;
import com.zxing.encoding.EncodingHandler;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import presenter.HDPublishPresenter;
import com.raldefen.yinghuo.utils.AppUtils;
import com.raldefen.yinghuo.utils.PhotoUtils;

public class HDPublishOnlineActivity extends BaseActivity implements
		View.OnClickListener, ActionSheet.ActionSheetListener {
	/**
	 * Request code for pickImageListener; onActivityResult passes the chosen image to cropImage
	 * with request 103.
	 */
	private final static int REQUEST_PICK_IMAGE = 201;
	private ActivityInfo activityInfo;
	/**
	 * The three required-field flags come from HDOnlineJoinSetActivity (request 130) or from the
	 * saved sign-up settings, and submitActivity turns each into 1 or 0.
	 */
	private boolean phoneRequired;
	private boolean nameRequired;
	private boolean orgRequired;
	/**
	 * A non-empty join password makes submitActivity set requiredPasswd to 1.
	 */
	private String joinPassword;
	/**
	 * While the name field has focus, the keyboard toolbar stays hidden whatever the keyboard
	 * does.
	 */
	private boolean nameFocused;
	private ScrollView mainScrollView;
	private int keyboardShownHeight;
	private int keyboardHiddenHeight;
	private View keyboardToolbar;
	private TextView activityDetailView;
	private TextView headerImgMsgView;
	/**
	 * Full date-time strings sent to the server; an empty string means no time was chosen, which
	 * validateInput rejects.
	 */
	private String startTimeText = "";
	private String endTimeText = "";
	private CWheelPickerDialog wheelPicker;
	private TextView inputValueButton;
	/**
	 * Zero means no team template is chosen; any value above zero makes submitActivity set
	 * activityType to 1.
	 */
	public long orgTemplateId;
	private TextView sportTypeView;
	private TextView startTimeView;
	private TextView endTimeView;
	private Uri pickedImageUri;
	private View addPicButton;
	private EditText nameEdit;
	private ImageView headerImageView;
	/**
	 * Built with no Looper, so it runs on the thread that creates the activity. what 2 means
	 * success with the QR code text in obj, 3 means failure with a message in obj, and 4 means a
	 * server error.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				AppSession.getInstance().needsRefresh = false;
				qrCodeContent = (String) msg.obj;
				closeProgressDialog();
				showToast("发起活动成功");
				setResult(RESULT_OK);
				// Editing just closes the screen, while a new or copied activity goes on to the
				// share card built from qrCodeContent.
				if (isUpdate)
					finish();
				else
					showShareView();
			} else if (msg.what == 3) {
				AppSession.getInstance().needsRefresh = false;
				String text = msg.obj.toString();
				closeProgressDialog();
				showToast(text);
			} else if (msg.what == 4) {
				showToast(getString(R.string.error_other_server));
			}
		}
	};
	private Bitmap headerBitmap;
	private int teamMode = 0;
	private Date startDate = null;
	private Date endDate = null;
	/**
	 * One image file per user: the camera writes to it, the crop writes to it, and upload and
	 * publish read from it.
	 */
	private String headerImagePath = AppConstants.PathConstants.logoImageFullDir
			+ "hd" + App.getUserId() + ".png";
	private long activityId;
	private boolean imageChanged = false;
	private int fromType;
	private String extraText;
	private int orderType;
	private ActionSheet actionSheet;
	private Uri cameraImageUri;
	/**
	 * Index into the 30-entry minute list for live mode; the duration in seconds is 60 times
	 * (index + 1).
	 */
	private int skipMinuteIndex = 0;
	/**
	 * Starting selection of the three-column picker for timed skipping, 0 h 5 min 0 s until the
	 * user picks a value.
	 */
	private int skipHour = 0;
	private int skipMinute = 5;
	private int skipSecond = 0;
	private String qrCodeContent;
	/**
	 * Set to true before an upload starts and cleared in onUploadDone; submitPublish waits while
	 * it is true.
	 */
	private boolean uploading;
	private String uploadedFileName;
	private boolean openDetailsOnFinish;
	private TextView tipTypeView;
	private TextView teamCountView;
	/**
	 * 0 publishes and 1 opens the preview; the two header-right buttons set it.
	 */
	private int submitMode = 0;
	/**
	 * -1 means no sport chosen, which validateInput rejects, but initData replaces it with the
	 * intent value or 100.
	 */
	private int sportType = -1;
	private RadioGroup skipRadioGroup;
	/**
	 * Set by the skip radio listener: 2 distance, 4 time, 3 count, 1 time limit, 0 count limit.
	 * validateInput needs orderFixedNum for 0, 1 and 3.
	 */
	private int skipType = 2;
	private int orderFixedType;
	private int orderFixedNum;
	private File imageFile = new File(headerImagePath);
	private int exeType;
	private HDPublishPresenter presenter;
	private boolean isUpdate = false;
	private TextView teamNameView;
	private Calendar startCalendar;
	private Calendar endCalendar;
	private Calendar minCalendar;
	private Calendar maxCalendar;
	private int unusedIndex = 0;
	private int uploadProgress = 100;
	/**
	 * sportTypeNames and sportTypeValues are parallel arrays; index 3 pairs the skipping name with
	 * the value 100 that init tests.
	 */
	private final String[] sportTypeNames = { "跑步", "徒步", "骑行", "跳绳" };
	private final int[] sportTypeValues = { 0, 4, 3, 100 };
	private final String[] rankTypeNames = { "总距离", "速度", "最多次数" };
	private final int[] rankTypeValues = { 2, 0, 3, 1 };
	/**
	 * Parallel to distanceValues; each value is the distance in kilometres for the label at the
	 * same index.
	 */
	private final String[] distanceNames = { "全马", "半马", "15公里", "14公里",
			"13公里", "12公里", "11公里", "10公里", "9公里", "8公里", "7公里", "6公里",
			"5公里", "4公里", "3公里", "2公里", "1公里" };
	private final int[] distanceValues = { 42, 21, 15, 14, 13, 12, 11, 10, 9, 8,
			7, 6, 5, 4, 3, 2, 1 };
	/**
	 * Records focus on the name field, and hides the keyboard toolbar as soon as the field gains
	 * focus.
	 */
	private View.OnFocusChangeListener nameFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			nameFocused = hasFocus;
			if (hasFocus)
				keyboardToolbar.setVisibility(View.GONE);
		}
	};
	/**
	 * Closes the keyboard before opening the gallery picker, so the result arrives under
	 * REQUEST_PICK_IMAGE.
	 */
	private View.OnClickListener pickImageListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			closeKeyboard();
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_PICK_IMAGE);
		}
	};
	private TextView liveDurationView;
	private RadioGroup typeRadioGroup;
	private boolean isCopy = false;
	private String[] unusedTextItems;
	private String[] unusedTextOptions;

	/**
	 * Returns 0 after a toast for the first missing field or lack of network, 3 when a new
	 * activity starts in the past or the check throws, 4 when the end is before the start, and 2
	 * when all is valid. For example, an empty name gives a toast and 0, and no later check runs.
	 */
	private int validateInput() {
		if ("".equals(nameEdit.getText().toString())) {
			showToast("请输入活动名称!");
		} else if (teamMode == 1 && orgTemplateId == 0) {
			showToast("请选择团队组织!");
		} else if (sportType < 0) {
			showToast("请选择比赛项目!");
		} else if ((skipType == 3 || skipType == 0) && orderFixedNum == 0) {
			showToast("请设置完成1次比赛需要跳绳的个数!");
		} else if (skipType == 1 && orderFixedNum == 0) {
			showToast("请设置跳绳的时间!");
		} else if (!NetWorkHelper.isNetworkAvailable(this)) {
			showToast("无网络连接！");
		} else if ("".equals(startTimeText)) {
			showToast("请填写活动开始时间！");
		} else if ("".equals(endTimeText)) {
			showToast("请填写活动结束时间！");
		} else {
			try {
				Date d = new Date();
				// Only new activities are checked against the current time; when editing, only the
				// order of start and end is checked.
				if (!isUpdate && d.after(startCalendar.getTime())) {
					return 3;
				} else if (endCalendar.before(startCalendar)) {
					return 4;
				} else {
					return 2;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return 3;
			}

		}
		return 0;
	}

	private void init() {
		if (teamMode == 1)
			showView(findViewById(R.id.view_team));
		// Clearing the upload key means the first upload from this screen sends no uploadRandom
		// parameter.
		AppSession.getInstance().sessionKey = null;
		findViewById(R.id.relative_how_sponsor).setOnClickListener(this);
		// 不能超过20个字
		nameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int editorCharacter = nameEdit.getText().toString()
						.length();
				if (editorCharacter >= 20)
					showToast("要求少于20个字");
			}
		});

		typeRadioGroup = (RadioGroup) findViewById(R.id.radioGroup_skip_type);

		typeRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int id) {
						if (id == R.id.radio_type_online) {
							exeType = 0;
							findViewById(R.id.ll_rules).setVisibility(
									View.VISIBLE);
							findViewById(R.id.ll_skip_duration).setVisibility(
									View.GONE);
							findViewById(R.id.line_hd_dur).setVisibility(
									View.GONE);
						} else if (id == R.id.radio_type_live) {
							exeType = 1;
							findViewById(R.id.ll_rules).setVisibility(
									View.GONE);
							findViewById(R.id.ll_skip_duration).setVisibility(
									View.VISIBLE);
							findViewById(R.id.line_hd_dur).setVisibility(
									View.VISIBLE);
						}
					}
				});

		// The mode is checked after the listener is attached, so the change goes through it and
		// sets exeType and which sections are visible.
		if (exeType == 1) {
			typeRadioGroup.check(R.id.radio_type_live);
		} else {
			typeRadioGroup.check(R.id.radio_type_online);
		}

		if (isUpdate || isCopy) {
			fillFromActivity();
			sportTypeView.setOnClickListener(this);
		} else if (sportType == 100) {
			findViewById(R.id.img_sel_sport_type).setVisibility(View.GONE);
			tipTypeView.setText(R.string.hd_publish_tip_skip_count);
			findViewById(R.id.btn_header_right_one).setVisibility(View.GONE);
			sportTypeView.setText(sportTypeNames[3]);
			sportTypeView.setTextColor(getResources().getColor(
					R.color.hd_text_color));
			showSkipOptions();
		} else {
			sportTypeView.setOnClickListener(this);
		}

		// fromType 1 to 5 picks an entry by fromType - 1; for example fromType 2 checks
		// radio_count_skip. This applies only in online mode.
		int[] id = new int[] { R.id.radio_distance_skip, R.id.radio_count_skip,
				R.id.radio_time_skip, R.id.radio_skip_limit_time,
				R.id.radio_skip_limit_count };
		if (fromType > 0 && exeType == 0)
			skipRadioGroup.check(id[fromType - 1]);
		// A "title" extra replaces the header text and hides the help link; otherwise the header
		// shows whether the screen is copying, editing or creating.
		if (getIntent().hasExtra("title")) {
			((TextView) findViewById(R.id.txt_header))
					.setText(getIntent().getStringExtra("title"));
			findViewById(R.id.relative_how_sponsor).setVisibility(View.GONE);
		} else if (isCopy) {
			((TextView) findViewById(R.id.txt_header)).setText("复制活动");
		} else if (isUpdate) {
			((TextView) findViewById(R.id.txt_header)).setText("编辑活动");
		} else {
			((TextView) findViewById(R.id.txt_header)).setText("发起活动");
		}
	}

	/**
	 * When editing, refuses a change if the saved start is earlier than six hours from now.
	 * Example: start 14:00, now 09:00, limit 15:00, so it shows a toast and returns false.
	 */
	private boolean checkTimeEditable() {
		if (isUpdate && AppSession.getInstance().hdDetail != null) {
			Date d = DateUtils
					.parseDateTime(AppSession.getInstance().hdDetail.activityInfo.exeStartTime);
			Calendar c = Calendar.getInstance();
			c.add(Calendar.HOUR_OF_DAY, 6);
			if (d.before(c.getTime())) {
				showToast(getString(R.string.hnjc_text_hd_no_change_time));
				return false;
			}
		}
		return true;
	}

	private void submitActivity(int submitMode1) {
		// Builds a fresh ActivityInfo from the current fields on each call; the id is set only
		// when editing an existing activity.
		activityInfo = new ActivityInfo();
		if (isUpdate && activityId > 0)
			activityInfo.setId(activityId);
		activityInfo.userId = FormatUtils.parseLongOrZero(App.getUserId());
		activityInfo.name = nameEdit.getText().toString();
		activityInfo.exeStartTime = startTimeText;
		activityInfo.exeEndTime = endTimeText;
		activityInfo.orderFixedType = orderFixedType;
		activityInfo.orderFixedNum = orderFixedNum;
		activityInfo.activityDetail = activityDetailView.getText().toString();
		activityInfo.actionType = sportType;
		activityInfo.exeType = exeType;
		activityInfo.orderType = orderType;
		if (AppSession.getInstance().getSchool() != null) {
			activityInfo.schoolId = AppSession.getInstance().getSchool().schoolId;
		}

		// Submission stops with a toast when the rules text is longer than 1024 characters.
		if (StringUtils.isNotEmpty(activityInfo.activityDetail)
				&& activityInfo.activityDetail.length() > 1024) {
			showToast("比赛须知不能超过1000个字符");
			return;
		}
		ActivityInfo.ActivitySetting signSetting = new ActivityInfo.ActivitySetting();

		signSetting.passwd = joinPassword;
		// requiredPasswd is set only when a password exists; otherwise it keeps its default.
		if (StringUtils.isNotEmpty(signSetting.passwd))
			signSetting.requiredPasswd = 1;

		signSetting.requiredName = nameRequired ? 1 : 0;
		signSetting.requiredOrg = orgRequired ? 1 : 0;
		signSetting.requiredPhone = phoneRequired ? 1 : 0;

		signSetting.orgTemplateId = orgTemplateId;
		if (orgTemplateId > 0)
			activityInfo.activityType = 1;

		submitPublish(activityInfo, signSetting, submitMode1);
	}

	@SuppressWarnings("unused")
	private String extractFileName(String url) {
		if (!StringUtils.isNotEmpty(url))
			return "";
		int idx = url.lastIndexOf("/");
		if (idx <= 0)
			return "";
		String fn = url.substring(idx + 1);
		if (fn.indexOf("_") > 0)
			fn = "";
		return fn;
	}

	/**
	 * Offers album (index 0) and camera (index 1), which onOtherButtonClick handles, and an
	 * outside touch cancels.
	 */
	private void showImageSourceSheet() {
		setTheme(R.style.ActionSheetStyleIOS7);
		actionSheet = ActionSheet
				.createBuilder(this, getSupportFragmentManager(),
						findViewById(R.id.content))
				.setCancelButtonTitle(getString(R.string.button_cancel))
				.setOtherButtonTitles(new String[] { "相册", "相机" })
				.setCancelableOnTouchOutside(true).setListener(this)
				.show();
	}

	/**
	 * Copies the saved activity from AppSession.hdDetail into the fields and views; it needs
	 * startCalendar and endCalendar from initData. Checking a skip radio makes its listener set
	 * skipType and orderType to match orderType 0, 1, 2, 10 or 11.
	 */
	private void fillFromActivity() {
		if (AppSession.getInstance().hdDetail != null) {
			ActivityInfo info = AppSession.getInstance().hdDetail.activityInfo;
			activityId = info.getId();
			if (isUpdate || isCopy) {
				String startTime = DateUtils.formatDate(
						DateUtils.DATE_FORMAT, info.exeStartTime);
				startTimeText = info.exeStartTime;
				// The raw server string is kept for submission, while the view shows it
				// reformatted with DATE_FORMAT.
				startCalendar.setTime(DateUtils.parseDateTime(info.exeStartTime));
				startTimeView.setText(startTime);

				String endTime = DateUtils.formatDate(DateUtils.DATE_FORMAT,
						info.exeEndTime);
				endTimeText = info.exeEndTime;
				endCalendar.setTime(DateUtils.parseDateTime(info.exeEndTime));
				if (AppSession.getInstance().hdDetail.orgTemplate != null) {
					teamNameView.setText(AppSession.getInstance().hdDetail.orgTemplate.name);
				}
				endTimeView.setText(endTime);

				exeType = info.exeType;
				orderType = info.orderType;
				orderFixedNum = info.orderFixedNum;
				orderFixedType = info.orderFixedType;

				if (exeType == 0) {
					if (orderType == 0)
						skipRadioGroup.check(R.id.radio_distance_skip);
					else if (orderType == 1)
						skipRadioGroup.check(R.id.radio_time_skip);
					else if (orderType == 2)
						skipRadioGroup.check(R.id.radio_count_skip);
					else if (orderType == 10)
						skipRadioGroup.check(R.id.radio_skip_limit_count);
					else if (orderType == 11)
						skipRadioGroup.check(R.id.radio_skip_limit_time);
					typeRadioGroup.check(R.id.radio_type_online);
				} else {
					typeRadioGroup.check(R.id.radio_type_live);
				}

			}

			if (AppSession.getInstance().hdDetail.signSetting != null) {
				joinPassword = AppSession.getInstance().hdDetail.signSetting.passwd;
				nameRequired = AppSession.getInstance().hdDetail.signSetting.requiredName == 1;
				orgRequired = AppSession.getInstance().hdDetail.signSetting.requiredOrg == 1;
				phoneRequired = AppSession.getInstance().hdDetail.signSetting.requiredPhone == 1;
				orgTemplateId = AppSession.getInstance().hdDetail.signSetting.orgTemplateId;
			}
			// A team activity shows the team section, and its count is the saved orderFixedNum.
			if (AppSession.getInstance().hdDetail.activityInfo.activityType == 1) {
				teamMode = 1;
				showView(findViewById(R.id.view_team));
				teamCountView.setText(String.valueOf(orderFixedNum));
			}
			activityDetailView.setText(info.activityDetail);

			nameEdit.setText(info.name);
			// A saved picture is only displayed; imageChanged stays false and imageFile is not
			// written.
			if (!TextUtils.isEmpty(info.picUrl1)) {
				headerImgMsgView.setVisibility(View.GONE);
				ImageLoaderHelper.displayDefault(info.picUrl1, headerImageView);
			}
		}
	}

	/**
	 * A new dialog is made on each open; the request code set afterwards decides which branch of
	 * OnValue takes the value.
	 */
	private void initWheelPicker() {
		wheelPicker = null;
		wheelPicker = new CWheelPickerDialog(this, new DialogWheelClickListener() {

			@Override
			public void OnValue(int requestType, CWheelPickerDialog.PickerType type, String value,
					int position, int[] values) {

				switch (requestType) {
				// The picked text has no year, so startCalendar's year is put in front before
				// parsing with dateTimePattern; the end time (case 1) also takes the start
				// calendar's year.
				case 0:
					startTimeView.setText(value);
					startCalendar.setTime(FormatUtils
							.parseDate(startCalendar.get(Calendar.YEAR) + "-" + value, DateUtils.dateTimePattern));
					startTimeText = DateUtils.formatDateTime(startCalendar.getTime());

					break;
				case 1:
					endTimeView.setText(value);
					endCalendar.setTime(FormatUtils
							.parseDate(startCalendar.get(Calendar.YEAR) + "-" + value, DateUtils.dateTimePattern));
					endTimeText = DateUtils.formatDateTime(endCalendar.getTime());

					break;
				// Converts hours, minutes and seconds into seconds, e.g. 0 h 5 min 30 s gives 330,
				// shown through formatSeconds.
				case 3:
					skipHour = values[0];
					skipMinute = values[1];
					skipSecond = values[2];
					orderFixedNum = (skipHour * 3600 + skipMinute * 60 + skipSecond);
					inputValueButton.setText(DateUtils
							.formatSeconds(orderFixedNum));
					break;
				case 4:
					orderFixedNum = FormatUtils.parseIntOrZero(value);
					inputValueButton.setText(orderFixedNum + "");
					break;
				// The team count also sets orderFixedType to 3.
				case 5:
					orderFixedNum = FormatUtils.parseIntOrZero(value);
					teamCountView.setText(orderFixedNum + "");
					orderFixedType = 3;
					break;
				// Index 0 to 29 maps to 60 to 1800 seconds; for example index 4 gives 300.
				case 11:
					skipMinuteIndex = values[0];
					liveDurationView.setText(FormatUtils.numberedLabels("分钟", 30, 1)[values[0]]);
					orderFixedNum = 60 * (skipMinuteIndex + 1);
					break;
				default:
					break;
				}
			}

			@Override
			public void OnCancel() {

			}
		});
	}

	/**
	 * Shows the skip rule group and checks distance ranking, whose listener sets skipType 2 and
	 * orderType 0.
	 */
	private void showSkipOptions() {
		skipRadioGroup.setVisibility(View.VISIBLE);
		((RadioButton) findViewById(R.id.radio_distance_skip)).setChecked(true);
		findViewById(R.id.line_hd_type).setVisibility(View.VISIBLE);
	}

	/**
	 * Starts the system crop at a 71:30 ratio with 710 by 300 output, writing through a
	 * FileProvider URI to imageFile. PhotoUtils grants access to both the input and output URIs,
	 * and the result comes back under requestType.
	 */
	public void cropImage(Uri imageUri, int requestType) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imageUri, "image/*");
		Uri mUri = FileProvider.getUriForFile(this, "com.raldefen.yinghuo.provider", imageFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 71); // 裁剪框比例
		intent.putExtra("aspectY", 30);
		intent.putExtra("outputX", 710);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);
		PhotoUtils.grantCropPermissions(this, intent, imageUri, mUri);
		startActivityForResult(intent, requestType);

	}

	/**
	 * Does nothing when no image file exists. A reply of "0" or one that fails to parse as JSON
	 * sends message 3; on success the returned uploadRandom is stored as sessionKey and sent back
	 * on the next upload.
	 */
	private void uploadHeaderImage() {
		if (!imageFile.exists())
			return;

		uploading = true;
		UploadUtils.getInstance().setOnUploadProcessListener(new UploadUtils.OnUploadProcessListener() {

			@Override
			public void initUpload(int fileSize) {
				// The listener stores the file size reported at the start in uploadProgress.
				uploadProgress = fileSize;
			}

			@Override
			public void onUploadProcess(int uploadSize) {

			}

			@Override
			public void onUploadDone(int responseCode, String message) {
				uploading = false;

				if ("0".equals(message)) {
					sendHandlerMessageWithText(3, "图片上传失败！");
				} else {
					UploadUtils.UploadRes uploadRes = JsonUtils.fromJson(message,
							UploadUtils.UploadRes.class);
					if (uploadRes == null) {
						sendHandlerMessageWithText(3, "图片上传失败！");
					} else {
						AppSession.getInstance().sessionKey = uploadRes.uploadRandom;
						uploadedFileName = uploadRes.fileName;
						AppSession.getInstance().needsRefresh = false;
					}
				}
			}
		});

		HashMap<String, String> params = new HashMap<>();
		params.put("userId", App.getUserId());
		if (activityId > 0)
			params.put("actionId", String.valueOf(activityId));
		if (StringUtils.isNotEmpty(AppSession.getInstance().sessionKey))
			params.put("uploadRandom", AppSession.getInstance().sessionKey);
		UploadUtils
				.getInstance()
				.uploadFile(imageFile, "advertimg",
						AppConstants.ApiUrls.appBaseUrl
								+ "/activity/uploadCheckImg2.do", params);
	}

	@Override
	public void finish() {
		// After super.finish, the activity detail page opens only when openDetailsOnFinish is set,
		// built from the user id and activityId.
		super.finish();

		if (openDetailsOnFinish) {
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("urlStr",
					AppConstants.ApiUrls.appBaseUrl
							+ String.format("/activity/detail/%s/%s.do",
									App.getUserId(), activityId));
			intent.putExtra("nameStr", getString(R.string.active_details));
			startActivity(intent);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.hd_publish_online;
	}

	@Override
	public void initParams() {
		presenter = new HDPublishPresenter(this);
		presenter
				.attachView(this);
	}

	@Override
	public void releaseResources() {
		presenter.detachView();
	}

	@Override
	public void initData() {
		// Bounds for the date pickers run from now to 31 December of the current year; endCalendar
		// starts at midnight today.
		startCalendar = Calendar.getInstance();
		endCalendar = Calendar.getInstance();
		maxCalendar = Calendar.getInstance();
		minCalendar = Calendar.getInstance();
		maxCalendar.set(Calendar.MONTH, 11);
		maxCalendar.set(Calendar.DAY_OF_MONTH, 31);
		DateUtils.clearTimeOfDay(endCalendar);

		teamMode = getIntent().getIntExtra("teamSet", 0);
		fromType = getIntent().getIntExtra("fromType", 0);
		orderType = getIntent().getIntExtra("orderType", 0);
		// When no sportType extra is given it defaults to 100, so the form opens in skipping mode.
		sportType = getIntent().getIntExtra("sportType", 100);
		exeType = getIntent().getIntExtra("exeType", 0);
		isUpdate = getIntent().getBooleanExtra("isUpdate", false);
		orderFixedType = getIntent().getIntExtra("orderFixedType", 0);
		isCopy = getIntent().getBooleanExtra("copy", false);
		// init runs last because it reads the extras and calendars set above.
		init();
	}

	@Override
	public void initListeners() {
		findViewById(R.id.view_set_team).setOnClickListener(this);
	}

	@Override
	public void initViews() {
		teamCountView = (TextView) findViewById(R.id.tv_team_count);
		teamNameView = (TextView) findViewById(R.id.tv_team_name);
		keyboardToolbar = findViewById(R.id.kb_hd_add_pic);
		mainScrollView = ((ScrollView) findViewById(R.id.vv_main));
		findViewById(R.id.tv_ruler).setOnClickListener(this);
		findViewById(R.id.img_hd_add_pic2).setOnClickListener(pickImageListener);
		activityDetailView = (TextView) findViewById(R.id.richText);
		SoftKeyboardUtils
				.observeSoftKeyboard(this, new SoftKeyboardUtils.OnSoftKeyboardChangeListener() {

					@Override
					public void onSoftKeyBoardChange(int softkeybardHeight,
                                                     boolean visible) {
						// When the name field has no focus, the toolbar follows the keyboard; 200
						// ms after the keyboard opens, the scroll view moves up by its own top
						// offset.
						if (nameFocused) {
							keyboardToolbar.setVisibility(View.GONE);
						} else {
							if (!visible) {
								keyboardHiddenHeight = softkeybardHeight;
								keyboardToolbar.setVisibility(View.GONE);
							} else {
								keyboardShownHeight = softkeybardHeight;
								keyboardToolbar.setVisibility(View.VISIBLE);
								// 在软键盘显示的时候，将可滚动视图挤上去，
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										mainScrollView.scrollBy(0, mainScrollView.getTop());
									}
								}, 200);
							}
						}
					}
				});
		headerImgMsgView = (TextView) findViewById(R.id.text_header_img_msg);
		startTimeView = (TextView) findViewById(R.id.btn_start_time);
		endTimeView = (TextView) findViewById(R.id.btn_end_time);
		inputValueButton = (Button) findViewById(R.id.edit_input_km);
		sportTypeView = (TextView) findViewById(R.id.btn_bisai_type);
		nameEdit = (EditText) findViewById(R.id.edit_name);
		nameEdit.setOnFocusChangeListener(nameFocusListener);

		headerImageView = (ImageView) findViewById(R.id.img_header_img);
		tipTypeView = (TextView) findViewById(R.id.tip_type);
		liveDurationView = (TextView) findViewById(R.id.tv_live_dur);

		findViewById(R.id.ll_skip_duration).setOnClickListener(this);
		startTimeView.setOnClickListener(this);
		endTimeView.setOnClickListener(this);
		inputValueButton.setOnClickListener(this);
		addPicButton = findViewById(R.id.img_hd_add_pic);
		addPicButton.setOnClickListener(pickImageListener);
		findViewById(R.id.btn_header_right_one).setOnClickListener(this);
		findViewById(R.id.btn_header_right_two).setOnClickListener(this);
		findViewById(R.id.btn_header_left).setOnClickListener(this);
		findViewById(R.id.ll_hd_join).setOnClickListener(this);
		headerImageView.setOnClickListener(this);
		skipRadioGroup = (RadioGroup) findViewById(R.id.radioGroup_skip);
		skipRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, @IdRes int id) {
						// Maps each rule radio to skipType and orderType, and shows the count or
						// time input for the three rules that need orderFixedNum.
						if (id == R.id.radio_distance_skip) {
							// 距离
							skipType = 2;
							orderType = 0;
							tipTypeView
									.setText(R.string.hd_publish_tip_skip_count);
							findViewById(R.id.ll_bisai_km).setVisibility(
									View.GONE);
						} else if (id == R.id.radio_time_skip) {
							// 时间
							skipType = 4;
							orderType = 1;
							tipTypeView.setText("按跳绳的累计时间排名");
							findViewById(R.id.ll_bisai_km).setVisibility(
									View.GONE);
						} else if (id == R.id.radio_count_skip) {
							// 次数
							skipType = 3;
							orderType = 2;
							tipTypeView.setText("按完成比赛的次数排名，需设置完成比赛跳绳个数");
							findViewById(R.id.ll_bisai_km).setVisibility(
									View.VISIBLE);
							((TextView) findViewById(R.id.bs_params_tip))
									.setText("跳绳个数");
							((TextView) findViewById(R.id.edit_input_km))
									.setText("请设置跳绳个数");
						} else if (id == R.id.radio_skip_limit_time) {
							// 跳绳时间
							skipType = 1;
							orderType = 11;
							tipTypeView
									.setText(R.string.hd_publish_tip_skip_duration);
							findViewById(R.id.ll_bisai_km).setVisibility(
									View.VISIBLE);
							((TextView) findViewById(R.id.bs_params_tip))
									.setText("跳绳时间");
							((TextView) findViewById(R.id.edit_input_km))
									.setText("请设置跳绳的时间");
						} else if (id == R.id.radio_skip_limit_count) {
							// 跳绳个数
							skipType = 0;
							orderType = 10;
							tipTypeView.setText("按完成一定个数跳绳的时间倒序排名");
							findViewById(R.id.ll_bisai_km).setVisibility(
									View.VISIBLE);
							((TextView) findViewById(R.id.bs_params_tip))
									.setText("跳绳个数");
							((TextView) findViewById(R.id.edit_input_km))
									.setText("请设置跳绳个数");
						}
					}
				});
		findViewById(R.id.view_set_team_count).setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestType, int resultCode, Intent intent) {
		// resultCode 100 is checked before any request code, so it loads the image whatever
		// request it came from; request 200 or 600, or resultCode 500, closes the screen with
		// RESULT_OK.
		super.onActivityResult(requestType, resultCode, intent);
		if (resultCode == 100) {
			headerBitmap = BitmapFactory.decodeFile(headerImagePath);
			headerImageView.setImageBitmap(headerBitmap);
			headerImgMsgView.setVisibility(View.GONE);
			imageChanged = true;
		} else if (requestType == 200) {
			this.setResult(RESULT_OK);
			this.finish();
		} else if (resultCode == 500) {
			this.setResult(RESULT_OK);
			this.finish();
		} else if (requestType == REQUEST_PICK_IMAGE) {
			if (intent != null && intent.getData() != null)
				cropImage(intent.getData(), 103);
		} else if (requestType == 2) { // 如果是直接从相册获取
			if (intent == null)
				return;
			pickedImageUri = intent.getData();
			if (pickedImageUri != null)
				cropImage(pickedImageUri, 103);
			else {
				headerBitmap = (Bitmap) (intent.getExtras() == null ? null
						: intent.getExtras().get("data"));
			}
		} else if (requestType == 1) {
			if (resultCode == RESULT_OK)
				cropImage(FileProvider.getUriForFile(this, "com.raldefen.yinghuo.provider", imageFile), 103);
		} else if (requestType == 103) {
			headerBitmap = BitmapFactory.decodeFile(headerImagePath);
			if (headerBitmap == null)
				return;
			imageChanged = true;
			headerImageView.setImageBitmap(headerBitmap);
			hideView(headerImgMsgView);
		} else if (requestType == 130) {
			// Reads back the sign-up settings sent under the same keys in onClick.
			joinPassword = intent.getStringExtra("joinPwd");
			nameRequired = intent.getBooleanExtra("nameMust", false);
			orgRequired = intent.getBooleanExtra("depMust", false);
			phoneRequired = intent.getBooleanExtra("phoneMust", false);
		} else if (requestType == 600) {
			this.setResult(RESULT_OK);
			this.finish();
		} else if (requestType == 1000 && resultCode == RESULT_OK) {
			// Keeps the previous template id when the result does not include one.
			orgTemplateId = intent.getLongExtra("orgTemplateId", orgTemplateId);
			if (intent.hasExtra("teamName"))
				teamNameView.setText(intent.getStringExtra("teamName"));
		}

	}

	@Override
	public void handleClick(View view) {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The integer pickers accept values from 10 to 50000.
		Integer min = 10;
		Integer max = 50000;

		if (id == R.id.btn_header_left) {
			finish();
		} else if (id == R.id.btn_header_right_one) {
			// The first header-right button previews (mode 1) and the second publishes (mode 0).
			submitMode = 1;
			onPublishClick();
		} else if (id == R.id.btn_header_right_two) {
			submitMode = 0;
			onPublishClick();
		} else if (id == R.id.btn_start_time) {
			if (!checkTimeEditable()) {
				return;
			}
			initWheelPicker();
			wheelPicker.setRequestCode(0);
			wheelPicker.setTimeRangeMdHm(minCalendar, maxCalendar, startCalendar);
			wheelPicker.show();
		} else if (id == R.id.btn_end_time) {
			if (!checkTimeEditable()) {
				return;
			}
			// With no end time chosen yet, the picker starts at midnight today.
			if ("".equals(endTimeView.getText().toString())
					|| "必填".equals(endTimeView.getText().toString())) {
				DateUtils.clearTimeOfDay(endCalendar);
			} else {
				endTimeView.getText().toString();
			}
			initWheelPicker();
			wheelPicker.setRequestCode(1);

			wheelPicker.setTimeRangeMdHm(minCalendar, maxCalendar, endCalendar);
			wheelPicker.show();
		} else if (id == R.id.edit_input_km) {
			initWheelPicker();
			// Time-limit skipping uses hours 0 to 2 plus minutes and seconds (request 3); other
			// rules pick a count (request 4) starting at 100 or the current value.
			if (skipType == 1) {
				String[] hour = FormatUtils.buildRange(0.0, 2.0, 1.0,
						getString(R.string.unit_hour));
				String[] minute = FormatUtils.buildRange(0.0, 59.0, 1.0,
						getString(R.string.unit_minute));
				String[] second = FormatUtils.buildRange(0.0, 59.0, 1.0,
						getString(R.string.unit_second));
				wheelPicker.setRequestCode(3);
				wheelPicker.setThreeColumnText(hour, minute, second, skipHour,
						skipMinute, skipSecond);

			} else {
				wheelPicker.setRequestCode(4);
				wheelPicker.setIntegerRange(min, max, orderFixedNum <= 0 ? 100 : orderFixedNum);
			}
			wheelPicker.show();
		} else if (id == R.id.img_header_img) {
			showImageSourceSheet();
		} else if (id == R.id.relative_how_sponsor) {
			Intent intent4 = new Intent(this, WebActivity.class);
			intent4.putExtra("urlStr",
					"https://www.sports-help.example/appcms/huodongfaqijc/1362.shtml");
			intent4.putExtra("nameStr",
					getString(R.string.hnjc_txt_hd_help));
			startActivity(intent4);
		} else if (id == R.id.ll_hd_join) {
			Intent intent = new Intent(getBaseContext(),
					HDOnlineJoinSetActivity.class);
			intent.putExtra("joinPwd", joinPassword);
			intent.putExtra("nameMust", nameRequired);
			intent.putExtra("depMust", orgRequired);
			intent.putExtra("phoneMust", phoneRequired);
			startActivityForResult(intent, 130);
		} else if (id == R.id.view_set_team) {
			Intent intent = new Intent(this, HDTeamModelActivity.class);
			intent.putExtra("orgTemplateId", orgTemplateId);
			startActivityForResult(intent, 1000);
		} else if (id == R.id.view_set_team_count) {
			initWheelPicker();
			wheelPicker.setRequestCode(5);
			// The team count picker starts at 200 until a count has been set.
			wheelPicker.setIntegerRange(min, max, orderFixedNum <= 0 ? 200 : orderFixedNum);
			wheelPicker.show();
		} else if (id == R.id.ll_skip_duration) {
			initWheelPicker();
			String[] names = FormatUtils.numberedLabels("分钟", 30, 1);
			wheelPicker.setRequestCode(11);
			wheelPicker.setTextItems(names, skipMinuteIndex);
			wheelPicker.show();
		} else if (id == R.id.tv_ruler) {
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("urlStr", "https://www.sports-org.example/activity.html");
			intent.putExtra("nameStr", "活动免责条款");
			startActivity(intent);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (imageFile.exists())
			imageFile.delete();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet sheet, int index) {
		final int ALBUM = 0;
		final int CAMERA = 1;

		switch (index) {
		// Album returns as request 2; camera first asks for permissions, and onPermissionGranted
		// opens the camera.
		case ALBUM:
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			/* 开启Pictures画面Type设定为image */
			intent.setType("image/*");
			/* 取得相片后返回本画面 */
			startActivityForResult(intent, 2);
			actionSheet.dismiss();
			break;
		case CAMERA:
			actionSheet.dismiss();
			// 利用系统自带的相机应用:拍照
			String[] neededPers = new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
			requestPerssions(neededPers);
			break;
		}
	}

	@Override
	public void onPermissionGranted() {
		// The camera writes straight to imageFile through the FileProvider URI, and the result
		// returns as request 1 to be cropped.
		Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraImageUri = FileProvider.getUriForFile(this, "com.raldefen.yinghuo.provider", imageFile);
		intent1.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
		startActivityForResult(intent1, 1);
	}

	private void onPublishClick() {
		// Only flag 2 leads to submission; the other flags end after a toast or dialog. In the
		// flag 1 dialog, confirming sets the end to four minutes after the start, for example a
		// 10:00 start gives a 10:04 end.
		boolean existing = true;

		int flag = validateInput();

		if (flag == 0) {
			existing = false;
		} else if (flag == 1) {
			showMessageDialog(
					"将自动为您添加活动结束时间",
					getString(R.string.button_cancel),
					getResources().getString(R.string.button_sure),
					new DialogClickListener() {

						@Override
						public void doRight() {
							long mill = DateUtils.parseDateTime(startTimeText).getTime() + (4 * 60 * 1000);
							Date date = new Date(mill);
							endTimeText = DateUtils.formatDateTime(date);
							submitActivity(submitMode);
							closeMessageDialog();
						}

						@Override
						public void doMiddle() {}

						@Override
						public void doLeft() {
							closeMessageDialog();
						}
					});
			existing = false;
		} else if (flag == 2) {
			existing = true;
		} else if (flag == 3) {
			showToast("开始时间不能早于当前时间！");
			existing = false;
		} else if (flag == 4) {
			showToast("结束时间不能早于开始时间！");
			existing = false;
		} else {
			existing = false;
		}

		if (!existing)
			return;
		if (submitMode == 0)
			submitActivity(submitMode);
		else submitActivity(submitMode);
	}

	private void sendHandlerMessage(int messageWhat) {
		// Pending messages with the same code are removed first, so only the newest of that kind
		// is handled.
		handler.removeMessages(messageWhat);
		Message msg = new Message();
		msg.what = messageWhat;
		handler.sendMessage(msg);
	}

	private void sendHandlerMessageWithText(int messageWhat, String messageText) {
		handler.removeMessages(messageWhat);
		Message msg = new Message();
		msg.what = messageWhat;
		msg.obj = messageText;
		handler.sendMessage(msg);
	}

	/**
	 * Only for skipping: replaces the form with the live or normal share layout and draws a 120 dp
	 * QR code from qrCodeContent. After a 300 ms pause on a worker thread, the container is saved
	 * as an image to shotImgPath, and sharing starts on the handler thread with request 200, whose
	 * result closes the screen.
	 */
	public void showShareView() {
		if (sportType == 100) {
			if (typeRadioGroup.getCheckedRadioButtonId() == R.id.radio_type_live) {
				setContentView(R.layout.hd_share_skip_live);
			} else {
				setContentView(R.layout.hd_share_skip_normal);
			}
			try {
				((TextView) findViewById(R.id.tv_title)).setText(activityInfo.name);
				((ImageView) findViewById(R.id.img_barcode)).setImageBitmap(EncodingHandler.createQRCode(qrCodeContent, AppUtils.dpToPx(120, getBaseContext())));
				if (sportType == 100
						&& findViewById(R.id.img_head) != null) {
					ImageLoaderHelper.displayDefault(App.getInstance().getUserInfo().getHeaderUrl(),
							(ImageView) findViewById(R.id.img_head));
					((TextView) findViewById(R.id.txt_nickname))
							.setText(App.getInstance().getUserInfo().nickName);
				}
				new Thread() {
					@Override
					public void run() {
						try {
                            Thread.sleep(300L);
                        } catch (InterruptedException e) {
							e.printStackTrace();
						}
						new ShareImageBuilder(HDPublishOnlineActivity.this).saveViewToPath(
								findViewById(R.id.container), shotImgPath);

						handler.post(new Runnable() {
							@Override
							public void run() {
								ShareDocItem sdItem = new ShareDocItem();
								// The header image, when present, is scaled to 100 by 75 as the
								// share thumbnail.
								if (headerBitmap != null)
									sdItem.picBmp = ImageLoaderHelper
											.scaleBitmap(HDPublishOnlineActivity.this, headerBitmap, 100, 75);
								else
									sdItem.picBmp = null;
								ShareUtils
										.shareDocForResult(
												HDPublishOnlineActivity.this, sdItem,
												shotImgPath, 200);
							}
						});
					}
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
				showToast("分享失败");
			}
		}
	}

	public void submitPublish(final ActivityInfo activityInfo, final ActivityInfo.ActivitySetting signSetting, final int submitMode1) {
		final HDDataBean.ActionUpload pubAction = new HDDataBean.ActionUpload();
		pubAction.activityInfo = activityInfo;
		pubAction.signSetting = signSetting;

		// While an upload is running, a worker checks uploading every 500 ms and calls
		// submitOrPreview from that worker once it ends; otherwise submitOrPreview runs at once on
		// the calling thread.
		showProgressDialog("正在努力为您发布活动，请稍等...");
		if (uploading)
			new Thread() {
				@Override
				public void run() {
					super.run();
					while (uploading) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {

						}
					}
					submitOrPreview(pubAction, submitMode1);
				}
			}.start();
		else
			submitOrPreview(pubAction, submitMode1);
	}

	private void submitOrPreview(HDDataBean.ActionUpload pubAction, int submitMode1) {

		// Mode 0 hands the data and imageFile to the presenter, whose result comes back through
		// handler. Any other mode closes the progress dialog and opens the preview page, posting
		// the data as JSON.
		if (submitMode1 == 0) {
			presenter.publishActivity(pubAction, imageFile,
					isUpdate);
		} else {
			closeProgressDialog();
			Intent intent = new Intent(getBaseContext(),
					WebActivity.class);
			intent.putExtra("urlStr", AppConstants.ApiUrls.appBaseUrl
					+ "/activity/preview.do");
			intent.putExtra("nameStr", "活动预览");
			intent.putExtra("postdata", FormatUtils.toJson(pubAction));
			startActivity(intent);
		}
	}

}
