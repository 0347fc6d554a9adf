/*
 * Shows a full-screen share dialog that sends an image or a web page to WeChat friends, WeChat
 * Moments, QQ or Weibo, set up from launch intent extras read in onCreate. Each button in onClick
 * first checks that the client app is installed. It then picks image or webpage mode: WeChat goes
 * by whether title is empty, QQ and Weibo by whether shareUrl is empty. The data goes to a share
 * helper whose success callback sets RESULT_OK and calls finish. Cancel and back return result
 * code 200. The overridden finish then runs the file step: delete the local image, or copy it into
 * the media album when the save button was pressed.
 */
package com.raldefen.yinghuo.activity.common;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.helper.ShareUtils;
import com.raldefen.yinghuo.share.MyQQShare;
import com.raldefen.yinghuo.share.WeiXinShare;
import com.raldefen.yinghuo.share.WeiboShare;
import com.raldefen.yinghuo.utils.LogUtil;
import com.raldefen.yinghuo.utils.StringUtils;

import java.io.File;
import com.raldefen.yinghuo.utils.FormatUtils;
import com.raldefen.yinghuo.helper.ImageLoaderHelper;

/**
 * 分享弹窗：微信好友、朋友圈、QQ、微博
 */
public class DialogShareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Local image file path from the "sharepath" extra; the QQ and WeChat paths prefer it over
     * shareNetPath, and finish deletes or saves this file.
     */
    private String sharePath;
    /**
     * Remote image address from the "shareNetPath" extra, used only by QQ when sharePath is empty.
     */
    private String shareNetPath;
    private String description = "";
    private String title = "";
    /**
     * Link from the "url" extra; empty means QQ and Weibo share a plain image instead of a web
     * page.
     */
    private String shareUrl;
    /**
     * Thumbnail from the "thumb" extra; the WeChat friend case may replace it with the decoded
     * sharePath image before sharing.
     */
    private Bitmap thumbBitmap;
    /**
     * From the "showShareType" extra; 2 hides the Weibo and Moments rows.
     */
    private int showShareType;
    /**
     * When true, finish deletes the sharePath file, and this takes precedence over saveToAlbum.
     */
    private boolean deleteFileAfterShare = false;
    // 点了“保存”才把图片存入相册
    private boolean saveToAlbum = false;
    private WeiboShare weiboShare;
    /**
     * Static reference to the live dialog's resultHandler, set at the end of onCreate and cleared
     * in onDestroy, so other code can close the dialog by sending message 0.
     */
    public static Handler activeHandler = null;
    /**
     * Weibo API instance; it stays null if the setup in onCreate throws, and onActivityResult
     * checks for that.
     */
    private IWBAPI wbApi;
    private boolean showSaveButton = false;

    /**
     * Fallback Weibo thumbnail: the app icon scaled to 60 by 60.
     */
    private Bitmap getDefaultThumb() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        bitmap = ImageLoaderHelper.scaleBitmap(this, bitmap, 60, 60);
        return bitmap;
    }
    /**
     * Set to false in onCreate when the "descript" extra key is present, even if its value is
     * null.
     */
    private boolean useDefaultText = true;//是否是默认文字

    /**
     * Only message 0 is handled: it finishes the dialog with RESULT_OK, the same as a successful
     * share callback. Any other message is ignored.
     */
    public Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                setResult(RESULT_OK);
                finish();
            }
        }
    };


    /**
     * Sends a local image file straight to the WeChat image share screen through an explicit
     * component, wrapped in a system chooser.
     */
    private void shareImage(String imageNetPath) {
        //生成文件
        Uri imageUri = Uri.fromFile(new File(imageNetPath));
        //分享操作
        Intent shareIntent = new Intent();
        //传递分享的图片
        ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        shareIntent.setComponent(componentName);
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/jpeg");
        startActivity(Intent.createChooser(shareIntent, "分享图片"));
    }

    /**
     * The share helpers' callbacks, the cancel and save buttons and resultHandler all end here.
     * The exit animation runs first. With no sharePath, a save request only reports failure. With
     * a path, deleteFileAfterShare is checked before saveToAlbum.
     */
    @Override
    public void finish() {
        super.finish();
        overrideTransition(1);
        if (TextUtils.isEmpty(sharePath)) {
            if (saveToAlbum) {
                showToast("保存照片失败");
            }
            return;
        }
        final File file = new File(sharePath);
        if (deleteFileAfterShare) {
            try {
                if (file.isFile() && file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (saveToAlbum) {
            try {
                // insertImage copies the file into the media store and returns its content URI
                // string, or null on failure. The null case is reported as failure.
                String savedUrl = MediaStore.Images.Media.insertImage(getContentResolver(),
                        file.getAbsolutePath(), file.getName(), null);
                if (savedUrl != null) {
                    // Asks the media scanner to index the original file path so gallery apps pick
                    // it up.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, android.net.Uri.parse("file://" + sharePath)));
                    showToast("保存照片成功");
                } else {
                    showToast("保存照片失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast("保存照片失败");
            }
        }
    }

    /**
     * Passes the returned intent to the Weibo API so that weiboShare's callback learns the share
     * outcome. That callback is what finishes the dialog on success.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (wbApi != null)
            wbApi.doResultIntent(data, weiboShare);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Result 200 marks a cancel, the same code the cancel button sets.
     */
    @Override
    public void onBackPressed() {
        setResult(200);
        super.onBackPressed();
    }

    /**
     * Any exception thrown inside a branch is logged by the catch at the end and swallowed, so the
     * dialog stays open.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.img_camera_cancel:
                    setResult(200);
                    finish();
                    break;
                case R.id.img_camera_save:
                    // Clearing the delete flag makes sure finish saves the file to the album
                    // instead of deleting it.
                    deleteFileAfterShare = false;
                    saveToAlbum = true;
                    finish();
                    break;
                case R.id.img_share_weixin:
                    if (!ShareUtils.isAnyPackageMatching("com.tencent.mm", this)) {
                        showToast("您的手机上并未安装微信客户端!");
                        return;
                    }
                    WeiXinShare weiXinShare = new WeiXinShare(DialogShareActivity.this, new WeiXinShare.Callback() {
                        @Override
                        public void onState(int status) {
                            if (status == 1) {//成功
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    });
                    // No title means image mode. Image mode needs a local sharePath, otherwise the
                    // share fails with a toast.
                    if (StringUtils.isEmpty(title)) {
                        if (TextUtils.isEmpty(sharePath)) {
                            showToast("分享失败!");
                        } else {
                            weiXinShare.shareImage(sharePath, 0);
                        }
                    } else {
                        // In webpage mode the thumbnail comes from the local image when that file
                        // exists, and from the "thumb" extra otherwise.
                        if (StringUtils.isNotEmpty(sharePath) && new File(sharePath).exists()) {
                            thumbBitmap = BitmapFactory.decodeFile(sharePath);
                        }
                        weiXinShare.shareWebpage(shareUrl, title, description, thumbBitmap, 0);//0是朋友，1是朋友圈
                    }
                    break;
                case R.id.img_share_pyq:
                    if (!ShareUtils.isAnyPackageMatching("com.tencent.mm", this)) {
                        showToast("您的手机上并未安装微信客户端!");
                        return;
                    }
                    WeiXinShare weiXinShare1 = new WeiXinShare(DialogShareActivity.this, new WeiXinShare.Callback() {
                        @Override
                        public void onState(int status) {
                            if (status == 1) {//成功
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    });
                    if (StringUtils.isEmpty(title)) {
                        if (TextUtils.isEmpty(sharePath)) {
                            showToast("分享失败!");
                        } else {
                            weiXinShare1.shareImage(sharePath, 1);
                        }
                    } else {
                        // Unlike the friend case, the Moments case always uses the thumbnail from
                        // the "thumb" extra and never decodes sharePath.
                        weiXinShare1.shareWebpage(shareUrl, title, description, thumbBitmap, 1);//0是朋友，1是朋友圈
                    }
                    break;
                case R.id.img_share_qq:
                    if (!ShareUtils.isAnyPackageMatching("com.tencent.mobileqq", this)) {
                        showToast("您的手机上并未安装QQ客户端!");
                        return;
                    }
                    Bundle params = new Bundle();
                    params.putString("appName", this.getString(R.string.app_name) + "YOUR_QQ_APP_ID");
                    params.putInt("cflag", 2);
                    LogUtil.debug("zgzg", "shareNetPath---------------= " + shareNetPath);
                    // An empty shareUrl selects image sharing with req_type 5. A local path wins
                    // over the network address. Example: sharePath "/x/a.jpg" gives imageLocalUrl,
                    // while a null sharePath gives imageUrl set to shareNetPath.
                    if (StringUtils.isEmpty(shareUrl)) {//图片
                        if (TextUtils.isEmpty(sharePath)) {
                            params.putString("imageUrl", shareNetPath);
                        } else {
                            params.putString("imageLocalUrl", sharePath);
                        }
                        LogUtil.debug("zgzg", "savePath " + sharePath);
                        params.putInt("req_type", 5);
                    } else {//网页
                        params.putString("title", title);
                        params.putString("summary", description);
                        params.putString("targetUrl", shareUrl);
                        // For webpage sharing the local image is attached only if the file exists.
                        // If it is missing, no image key is set at all.
                        if (TextUtils.isEmpty(sharePath)) {
                            params.putString("imageUrl", shareNetPath);
                        } else {
                            File tempFile = new File(sharePath);
                            if (tempFile.exists()) {
                                params.putString("imageLocalUrl", sharePath);
                            }
                        }
                        params.putInt("req_type", 1);
                    }

                    // Unlike the WeChat and Weibo callbacks, any non-success status here also
                    // finishes the dialog, with result 200.
                    MyQQShare iUiListener = new MyQQShare(this, new MyQQShare.Callback() {
                        @Override
                        public void onState(int status) {
                            if (status == 1) {//成功
                                setResult(RESULT_OK);
                                finish();
                            } else {//失败。
                                setResult(200);
                                finish();
                            }
                        }
                    });
                    MyQQShare.tencent.shareToQQ(this, params, iUiListener);
                    break;
                case R.id.img_share_weibo:
                    if (!ShareUtils.isAnyPackageMatching("com.sina.weibo", this)) {
                        showToast("您的手机上并未安装新浪微博客户端!");
                        return;
                    }
                    // weiboShare is null when the Weibo setup in onCreate threw an exception.
                    if (weiboShare == null) {
                        showToast(R.string.error_data_restart);
                        return;
                    }
                    // Image mode passes the decoded local file as the thumbnail and uses share
                    // type 1. Webpage mode uses type 2.
                    if (StringUtils.isEmpty(shareUrl)) {//分享图片
                        if (TextUtils.isEmpty(sharePath)) {
                            showToast("分享失败!");
                        } else {
                            Bitmap localTempBitmap = BitmapFactory.decodeFile(sharePath);
                            weiboShare.setThumbnail(localTempBitmap);
                            weiboShare.shareByType(1);
                        }
                    } else {
                        // The default thumbnail is used when neither the intent nor this branch
                        // supplied one.
                        if (thumbBitmap == null) {
                            weiboShare.setThumbnail(getDefaultThumb());//使用默认图标
                        } else {
                            weiboShare.setThumbnail(thumbBitmap);
                        }
                        weiboShare.setActionUrl(shareUrl);
                        // A blank description falls back to the title, so the share text is never
                        // left blank while a title exists.
                        weiboShare.setDescription(FormatUtils.isBlank(description) ? title : description);//描述
                        weiboShare.setTitle(title);//标题
                        weiboShare.setShareUrl("示例APP");
                        weiboShare.shareByType(2);
                    }
                    break;

            }
        } catch (Exception e) {
            LogUtil.log(e.toString());
            return;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_share_main;
    }

    @Override
    public void initParams() {

    }

    /**
     * Sets up the Weibo API, wires every button to onClick and then reads the extras. If
     * getExtras() is null, the containsKey call throws once title has been read; the catch then
     * leaves description, shareUrl and thumbBitmap at their defaults.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The values -1, -1 are MATCH_PARENT for both dimensions, making the dialog window fill
        // the screen.
        getWindow().setLayout(-1, -1);
        TextView saveView = (TextView) findViewById(R.id.img_camera_save);
        View lineView = (View) findViewById(R.id.view_line);
        // Failures here are swallowed. weiboShare then stays null, and the Weibo button shows a
        // restart message instead of sharing.
        try {
            //第一步：创建微博api
            AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            wbApi = WBAPIFactory.createWBAPI(this);
            //第二步：注册微博
            wbApi.registerApp(this, authInfo);
            weiboShare = new WeiboShare(this, new WeiboShare.Callback() {
                @Override
                public void onState(int status) {
                    if (status == 1) {//成功
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }, wbApi);
        } catch (Exception e) {

        }
        findViewById(R.id.img_share_qq).setOnClickListener(this);
        findViewById(R.id.img_share_weibo).setOnClickListener(this);
        findViewById(R.id.img_share_weixin).setOnClickListener(this);
        findViewById(R.id.img_share_pyq).setOnClickListener(this);
        findViewById(R.id.img_camera_cancel).setOnClickListener(this);
        saveView.setOnClickListener(this);
        try {
            showShareType = getIntent().getIntExtra("showShareType", 0);
            sharePath = getIntent().getStringExtra("sharepath");
            shareNetPath = getIntent().getStringExtra("shareNetPath");
            showSaveButton = getIntent().getBooleanExtra("isShowSavaButton", false);
            title = getIntent().getStringExtra("title");
            // A title means webpage sharing, and the save button is hidden for it.
            if (!StringUtils.isEmpty(title)) {
                saveView.setVisibility(View.GONE);
            }
            if (getIntent().getExtras().containsKey("descript")) {
                useDefaultText = false;
            }

            // hideWeibo below has the same effect; either one is enough to hide both rows.
            if (showShareType == 2) {//隐藏微博和朋友圈
                findViewById(R.id.share_weibo).setVisibility(View.GONE);
                findViewById(R.id.share_pyq).setVisibility(View.GONE);
            }
            description = getIntent().getStringExtra("descript");
            shareUrl = getIntent().getStringExtra("url");
            thumbBitmap = getIntent().getParcelableExtra("thumb");

            boolean hideWeibo = getIntent().getBooleanExtra("hideWeibo", false);
            if (hideWeibo) {
                findViewById(R.id.share_weibo).setVisibility(View.GONE);
                findViewById(R.id.share_pyq).setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }

        // The save button and its divider line are hidden unless the "isShowSavaButton" extra is
        // true.
        if (!showSaveButton) {
            lineView.setVisibility(View.GONE);
            saveView.setVisibility(View.GONE);
        }
        activeHandler = resultHandler;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void releaseResources() {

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
     * Types 1 and 2 both apply the bottom push animation. Any other type leaves the default
     * transition.
     */
    public void overrideTransition(int type) {
        switch (type) {
            case 1:
                overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                break;
            case 2:
                overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                break;
            default:
                break;
        }
    }

    /**
     * Clearing the static handler stops code from reaching the handler of a destroyed dialog.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        activeHandler = null;
    }
}
