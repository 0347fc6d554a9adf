/*
 * Collects feedback text, a required contact, and up to three optional pictures, then submits them
 * through a FeedbackPresenter. Tapping a picture slot stores its request code in pickRequestCode
 * and asks for storage permission. Once permission is granted, onPermissionGranted opens the
 * gallery picker with that code. onActivityResult then routes the chosen image back to the
 * matching slot through loadPicture, which checks its size, shows a preview and keeps the File for
 * upload. The device type extra is read before super.onCreate and sent along with the app version
 * on submit.
 */
package com.raldefen.yinghuo.activity.common;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;
import com.raldefen.yinghuo.utils.AppUtils;
import com.raldefen.yinghuo.utils.StringUtils;

import java.io.File;

import app.presenter.FeedbackPresenter;
import com.raldefen.yinghuo.utils.FormatUtils;
import app.ui.ActivityUtils;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private FeedbackPresenter presenter;
    private EditText feedbackEdit;
    private EditText contactsEdit;
    private Button submitButton;
    private ImageButton addPicButton1, addPicButton2, addPicButton3;
    /**
     * Each picture field holds the last accepted file for its slot, or null. A rejected pick
     * resets that slot to null.
     */
    private File picture1File;
    private File picture2File;
    private File picture3File;
    /**
     * Set to 1 in onCreate when the "deviceType" extra is non-zero, otherwise left at 0.
     */
    private int deviceTypeFlag;//1 硬件
    public int deviceType;
    /**
     * Remembers which slot (1, 2 or 3) started the permission request, so the picker result can be
     * routed back to that slot.
     */
    public int pickRequestCode;

    /**
     * Returns the file to upload, or null after showing an error dialog. Files that are missing or
     * larger than 6 MiB (6291456 bytes) are rejected. Any exception, such as a null path, also
     * ends in the error dialog.
     */
    private File loadPicture(String path, ImageButton toLoadButton, Intent intent) {
        try {
            File tempFile = new File(path);
            if (!tempFile.exists() || tempFile.length() > 1024 * 1024 * 6) {//大于6M不上传
                showPictureError();
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only the width and height are read; no pixel data is
            // loaded.
            BitmapFactory.decodeFile(path, options);
            // 计算缩放比
            int scale = 0;
            // Images up to 1000 px on both sides are not scaled. Example: 3000x2000 gives a scale
            // of 3000/500 = 6, and 1200x800 gives 2.
            if (options.outWidth > 1000 || options.outHeight > 1000) {
                scale = Math.max(options.outWidth, options.outHeight) / 500;
            }
            // A scale of 0 or 1 means the preview is loaded directly from the picker URI.
            if (scale > 1) {//按缩放比加载
                options = new BitmapFactory.Options();
                options.inSampleSize = scale;
                Bitmap userPhoto = BitmapFactory.decodeFile(path, options);
                toLoadButton.setImageBitmap(userPhoto);
            } else
                toLoadButton.setImageURI(intent.getData());
            return tempFile;
        } catch (Exception e) {
            showPictureError();
            return null;
        }
    }

    private void showPictureError() {
        showMessageDialog("图片太大或读取图片失败，请重新选择", null,
                getString(R.string.button_sure), new DialogClickListener() {
                    @Override
                    public void doMiddle() {

                    }

                    @Override
                    public void doLeft() {

                    }

                    @Override
                    public void doRight() {
                        closeMessageDialog();
                    }
                });
    }

    @Override
    public void initParams() {
        presenter = new FeedbackPresenter(this);
    }

    @Override
    public void releaseResources() {
        presenter.release();
    }

    @Override
    public void initViews() {
        registerHeadComponent(getString(R.string.wo_service), 0, getString(R.string.back), 0
                , null, getString(R.string.feedback_msg), 0, (View.OnClickListener) this);
        feedbackEdit = (EditText) findViewById(R.id.editValue);
        contactsEdit = (EditText) findViewById(R.id.edit_contacts);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener((View.OnClickListener) this);
        findViewById(R.id.btn_like).setOnClickListener(FeedbackActivity.this);
        addPicButton1 = (ImageButton) findViewById(R.id.btn_add_pic);
        addPicButton2 = (ImageButton) findViewById(R.id.btn_add_pic2);
        addPicButton3 = (ImageButton) findViewById(R.id.btn_add_pic3);
        addPicButton1.setOnClickListener(FeedbackActivity.this);
        addPicButton2.setOnClickListener(FeedbackActivity.this);
        addPicButton3.setOnClickListener(FeedbackActivity.this);
        findViewById(R.id.txt_tel).setOnClickListener(FeedbackActivity.this);
        findViewById(R.id.txt_email).setOnClickListener(FeedbackActivity.this);
    }

    /**
     * Request codes 1 to 3 match the slots set in onClick. A cancelled pick has no data, which
     * leaves the previous picture untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null == data || null == data.getData())
            return;
        Uri uri = data.getData();
        String path = ActivityUtils.getPathFromUri(FeedbackActivity.this, uri);

        if (requestCode == 0x1) {
            picture1File = loadPicture(path, addPicButton1, data);
        } else if (requestCode == 0x2) {
            picture2File = loadPicture(path, addPicButton2, data);
        } else if (requestCode == 0x3) {
            picture3File = loadPicture(path, addPicButton3, data);
        }
    }

    @Override
    public void onClick(View v) {
        // The contact is checked first, so an empty contact is reported even when the feedback
        // text is also empty. Picture slots that were never filled are passed as null.
        if (v.getId() == R.id.btn_submit) {

            String value = feedbackEdit.getText().toString();
            String contacts = contactsEdit.getText().toString();
            if (FormatUtils.isBlank(contacts)) {
                showToast(getString(R.string.tip_input_tel));
                return;
            }
            if (!StringUtils.isEmpty(value)) {
                showProgressDialog("正在递交反馈信息,请等待！");
                presenter.submitFeedback(value, contacts,
                        picture1File, picture2File, picture3File, deviceTypeFlag, deviceType, AppUtils.getVersionName(this));
            } else {
                showToast("请先输入反馈内容。");
            }
        } else if (v.getId() == R.id.btn_add_pic) {//设置照片1

            pickRequestCode = 0x1;
            requestPerssions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});

        } else if (v.getId() == R.id.btn_add_pic2) {//设置照片2
            pickRequestCode = 0x2;
            requestPerssions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
        } else if (v.getId() == R.id.btn_add_pic3) {//设置照片3
            pickRequestCode = 0x3;
            requestPerssions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
        } else if (v.getId() == R.id.txt_tel) {
            // ACTION_DIAL only opens the dialer with the number filled in; it does not place the
            // call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.phoneNumber)));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (v.getId() == R.id.txt_email) {
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText(null, getString(R.string.yh_email)));
            showToast("联系邮箱已复制。");
        } else if (v.getId() == R.id.btn_header_right) {
            Intent intent = new Intent(this, MessageListActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This must run before super.onCreate, so the device fields are already set when the base
        // class setup runs.
        deviceType = getIntent().getIntExtra("deviceType", 0);
        if (deviceType != 0)
            deviceTypeFlag = 1;
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.feedback;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void handleClick(View v) {

    }

    /**
     * Opens the system image picker with the stored slot code before passing control to the base
     * implementation.
     */
    @Override
    public void onPermissionGranted() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, pickRequestCode);
        super.onPermissionGranted();
    }
}
