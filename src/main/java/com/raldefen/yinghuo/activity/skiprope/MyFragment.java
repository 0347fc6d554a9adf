package com.raldefen.yinghuo.activity.skiprope;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.dao.DataObjectDao;

import com.zenrelio.imagepicker.activities.PhotoSelectorActivity;
import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.AboutMeActivity;
import com.raldefen.yinghuo.activity.common.CompetitionRuleActivity;
import com.raldefen.yinghuo.activity.common.FeedbackActivity;
import com.raldefen.yinghuo.activity.common.MainActivity;
import com.raldefen.yinghuo.activity.common.PreviewImageActivity;
import com.raldefen.yinghuo.activity.common.UserSettingActivity;
import com.raldefen.yinghuo.activity.common.WebActivity;
import com.raldefen.yinghuo.bean.common.LoginDto;
import com.raldefen.yinghuo.bean.health.FamilyMemberInfo;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;
import com.raldefen.yinghuo.fragment.BaseFragment;
import com.raldefen.yinghuo.helper.ImageHelper;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.info.AppConstants;
import com.raldefen.yinghuo.info.AppSession;
import com.raldefen.yinghuo.utils.MPermissionUtils;
import com.raldefen.yinghuo.utils.UploadUtils;
import com.raldefen.yinghuo.utils.JsonUtils;
import com.raldefen.yinghuo.utils.PhotoUtils;
import com.raldefen.yinghuo.utils.StringUtils;
import com.raldefen.yinghuo.widget.ActionSheet;

import constants.RequestCodes;

import java.io.File;
import java.util.HashMap;

public class MyFragment extends BaseFragment implements ActionSheet.ActionSheetListener {
	private ImageView headImage;
	private TextView nameView, typeView, idView;
	private int pickSource;
	private Uri cameraUri;
	private ActionSheet actionSheet;
	private int roleType;

	private File headFile = new File(ImageHelper.CROP_IMAGE_PATH);

	public static MyFragment newInstance() {
		MyFragment myFragment = new MyFragment();
		return myFragment;
	}

	@Override
	public void onUserVisibleChanged(boolean isVisible) {
		if (isVisible) {
			if (App.getInstance().getRoleType() != 3) {
				hideView(findView(R.id.list_school));
			}

			if (App.getInstance().getRoleType() == 1) {
				showView(findView(R.id.list_class));
			}
			typeView.setText(App.getInstance().getUserInfo().getRoleDes());

			FamilyMemberInfo.FamilyMemberBindInfo unionInfo = (FamilyMemberInfo.FamilyMemberBindInfo) DataObjectDao.getInstance().getByColumn("bindType", "21", FamilyMemberInfo.FamilyMemberBindInfo.class);
			if (unionInfo == null) {
				hideView(findView(R.id.tv_sync_record));
			} else {
				showView(findView(R.id.tv_sync_record));
			}
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.layout_fragment_my;
	}

	@Override
	public void initView() {
		super.initView();

		headImage = (ImageView) findView(R.id.img_head);
		nameView = (TextView) findView(R.id.tv_name);
		typeView = (TextView) findView(R.id.tv_type);
		idView = (TextView) findView(R.id.tv_id);
	}

	@Override
	public void initData() {
		super.initData();
		typeView.setOnClickListener(this);
		findView(R.id.btn_edit).setOnClickListener(this);
		findView(R.id.list_records).setOnClickListener(this);
		findView(R.id.list_school).setOnClickListener(this);

		findView(R.id.list_class).setOnClickListener(this);
		findView(R.id.list_service).setOnClickListener(this);
		headImage.setOnClickListener(this);
		findView(R.id.view_skip_set).setOnClickListener(this);
		findView(R.id.view_about).setOnClickListener(this);
		findView(R.id.view_rule).setOnClickListener(this);
		findView(R.id.list_user).setOnClickListener(this);
		findView(R.id.skip_help).setOnClickListener(this);
		findView(R.id.tv_sync_record).setOnClickListener(this);
	}

	@Override
	public void initEvent() {
		super.initEvent();
		ImageHelper.displayHeadImage(App.getInstance().getHeaderUrl(), headImage);
		nameView.setText(App.getInstance().getUserInfo().nickName);
		idView.setText("ID: " + App.getInstance().getUserInfo().accountCode);

		roleType = App.getInstance().getRoleType();
	}

	@Override
	public void onViewClick(View v) {
		switch (v.getId()) {
			case R.id.tv_type:
			case R.id.btn_edit:
			case R.id.list_user:
				startActivityForResult(new Intent(getActivity(), UserSettingActivity.class), 1);
				break;
			case R.id.img_head: {
				context.setTheme(R.style.ActionSheetStyleIOS7);
				actionSheet = ActionSheet.createBuilder(context, getFragmentManager(), rootView)
						.setCancelButtonTitle(getString(R.string.button_cancel))
						.addButtonTitles(context.getString(R.string.select_pic),
								context.getString(R.string.photograph),
								context.getString(R.string.look_big_head))
						.setCancelableOnTouchOutside(true).setActionSheetListener(this).build();
			}

			break;
			case R.id.skip_help: {
				Intent intent = new Intent(context, WebActivity.class);
				intent.putExtra("urlStr", "https://www.skiphelp.example/help/tiaosheng/index.shtml");
				intent.putExtra("nameStr", getString(R.string.hnjc_txt_use_help));
				startActivity(intent);
				break;
			}
			case R.id.list_records: {
				startActivity(new Intent(getActivity(), SkipRopeRecordActivity.class));
				break;
			}
			case R.id.list_class: {
				if (AppSession.getInstance().getClassInfo() != null) {
					Intent intent = new Intent(getActivity(), ClassDetailActivity.class);
					intent.putExtra("classInfo", AppSession.getInstance().getClassInfo());
					intent.putExtra("title", getString(R.string.label_my_classes));
					startActivityForResult(intent, 2);
				} else {
					Intent intent = new Intent(getActivity(), StudentWorkListTodayActivity.class);
					intent.putExtra("classInfo", AppSession.getInstance().getClassInfo());
					startActivityForResult(intent, 3);
				}
			}
			break;
			case R.id.list_school:
				startActivity(new Intent(getActivity(), SchoolListActivity.class));
				break;
			case R.id.list_service:
				startActivity(new Intent(context, FeedbackActivity.class));
				break;

			case R.id.view_skip_set:
				startActivityForResult(new Intent(context, SkipRopeSettingActivity.class), 4);
				break;
			case R.id.view_about:
				startActivity(new Intent(context, AboutMeActivity.class));
				break;
			case R.id.view_rule:
				startActivity(new Intent(context, CompetitionRuleActivity.class));
				break;
			case R.id.tv_sync_record:
				startActivity(new Intent(context, SkipRopeSyncActivity.class));
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 102) {
			headImage.setImageBitmap(BitmapFactory.decodeFile(headFile.getPath()));
			UploadUtils.getInstance().setOnUploadProcessListener(new UploadUtils.OnUploadProcessListener() {
				@Override
				public void onUploadProcess(int uploadSize) {

				}

				@Override
				public void onUploadDone(int responseCode, String message) {
					LoginDto.UserDataRes res = JsonUtils.fromJson(message,
							LoginDto.UserDataRes.class);
					if (res.code == 200) {
						showToastById(R.string.save_success);
						App.getInstance().getUserInfo().headUrl = res.data;
						DataObjectDao.getInstance().saveOrUpdate(App.getInstance().getUserInfo());
					}
					ImageHelper.clearImageCache();
					dismissProgressDialog();
				}

				@Override
				public void initUpload(int fileSize) {

				}

			});
			UploadUtils.getInstance().uploadFile(headFile, "avatarFile", AppConstants.ApiUrls.appBaseUrl + "/user/account/info/avatar", new HashMap<>());

		} else if (requestCode == 101) {

			if (resultCode == Activity.RESULT_OK) {
				cropImage(cameraUri);
			}

		} else if (requestCode == RequestCodes.SELECT_PHOTO) {
			if (data != null && data.getExtras() != null) {
				String picturePath = PhotoUtils.getSelectedPhotoPath(data);
				if (StringUtils.isNotEmpty(picturePath)) {
					try {
						Uri uri = FileProvider.getUriForFile(context, "com.raldefen.yinghuo.provider", new File(picturePath));

						cropImage(uri);
					} catch (Exception e) {
						showToast(getString(R.string.pic_select_failed));
					}
				}
			}

		} else if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				nameView.setText(App.getInstance().getUserInfo().nickName);

				if (roleType != App.getInstance().getRoleType()) {
					MainActivity mainActivity = (MainActivity) getActivity();
					mainActivity.restartActivity();
				}
			} else if (resultCode == 2) {
				MainActivity mainActivity = (MainActivity) getActivity();
				mainActivity.restartActivity();
			}
		}
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet sheet, int index) {
		switch (index) {
			case 0:
				pickSource = 0;
				if (MPermissionUtils.hasPermissions(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
					takePhoto();
				} else {
					showMessageDialog(getString(R.string.request_permission_tip_read), getString(R.string.give_up),
							getString(R.string.use_continue), new DialogClickListener() {
								@Override
								public void doMiddle() {

								}

								@Override
								public void doRight() {
									dismissMessageDialog();
									requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
											Manifest.permission.WRITE_EXTERNAL_STORAGE});
								}

								@Override
								public void doLeft() {
									dismissMessageDialog();
								}
							});
				}
				break;
			case 1:
				pickSource = 1;
				if (MPermissionUtils.hasPermissions(getContext(), Manifest.permission.CAMERA)) {
					takePhoto();
				} else {
					showMessageDialog(getString(R.string.request_permission_tip_camera), getString(R.string.give_up),
							getString(R.string.use_continue), new DialogClickListener() {
								@Override
								public void doMiddle() {

								}

								@Override
								public void doRight() {
									dismissMessageDialog();
									requestPermissions(new String[]{Manifest.permission.CAMERA});
								}

								@Override
								public void doLeft() {
									dismissMessageDialog();
								}
							});
				}
				break;
			case 2:
				if (StringUtils.isNotEmpty(App.getInstance().getUserInfo().headUrl)) {
					Intent intent = new Intent(context, PreviewImageActivity.class);
					intent.putExtra("anim", true);
					intent.putExtra("path", App.getInstance().getUserInfo().headUrl);
					startActivity(intent);
				}
				break;
			default:
				break;
		}
		actionSheet.dismiss();

	}

	/**
	 * 打开选择相册页面
	 */
	private void openPhotoSelector() {

		// 显示相册
		Intent intentPhoto = new Intent(context, PhotoSelectorActivity.class);
		intentPhoto.putExtra("key_max", 1);
		intentPhoto.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(intentPhoto, RequestCodes.SELECT_PHOTO);
	}

	private void takePhoto() {
		if (pickSource == 1) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (Build.VERSION.SDK_INT >= 24) {
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			cameraUri = FileProvider.getUriForFile(getActivity(), "com.raldefen.yinghuo.provider", new File(ImageHelper.CAMERA_IMAGE_PATH));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
			startActivityForResult(intent, 101);
		} else if (pickSource == 0) {
			openPhotoSelector();
		}
	}

	public void cropImage(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		if (Build.VERSION.SDK_INT >= 24) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.setDataAndType(uri, "image/*");
		Uri uri2 = FileProvider.getUriForFile(context, "com.raldefen.yinghuo.provider", new File(ImageHelper.CROP_IMAGE_PATH));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri2);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 512);
		intent.putExtra("outputY", 512);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);

		if (context == null || uri == null || uri2 == null) return;

		PhotoUtils.grantCropPermissions(context, intent, uri, uri2);
		try {
			startActivityForResult(intent, 102);
		} catch (Exception e) {
			showToast("系统未找到裁剪图片处理");
		}
	}

	@Override
	public void onPermissionGranted() {
		takePhoto();
	}

}
