/*
 * Builds a Weibo multi-message from fields set beforehand and shares it through the IWBAPI passed
 * in. The result returns through the WbShareCallback methods as states 1, 2 or 0. The setters must
 * run before shareByType, which reads the fields at call time.
 */
package com.raldefen.yinghuo.share;

import android.app.Activity;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.util.UUID;

/**
 * 新浪微博分享：图片（类型 1）或网页（类型 2），分享结果经 IWBAPI.doResultIntent 回到这里
 */
public class WeiboShare implements WbShareCallback {

    private final Activity activity;
    private final Callback callback;
    private final IWBAPI wbApi;
    private Bitmap thumbnail;
    private String title;
    private String description;
    private String actionUrl;
    // 网页分享时随链接显示的文字
    private String shareUrl;

    public WeiboShare(Activity activity, Callback callback, IWBAPI wbApi) {
        this.activity = activity;
        this.callback = callback;
        // The API object comes from the caller, who also passes result intents back to this
        // instance.
        this.wbApi = wbApi;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * @param type 1 分享图片（thumbnail 为图片），2 分享网页
     */
    public void shareByType(int type) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        // Type 1 sends thumbnail as the image. Any other type, not only 2, sends a web page with
        // description as its text.
        if (type == 1) {
            ImageObject imageObject = new ImageObject();
            imageObject.setImageData(thumbnail);
            message.imageObject = imageObject;
        } else {
            TextObject textObject = new TextObject();
            textObject.text = description;
            message.textObject = textObject;
            WebpageObject webpage = new WebpageObject();
            // Each share gets a fresh random identifier.
            webpage.identify = UUID.randomUUID().toString();
            webpage.title = title;
            webpage.description = description;
            webpage.actionUrl = actionUrl;
            // defaultText takes the shareUrl value.
            webpage.defaultText = shareUrl;
            // The same thumbnail also serves as the web page's thumb image.
            webpage.setThumbImage(thumbnail);
            message.mediaObject = webpage;
        }
        wbApi.shareMessage(activity, message, false);
    }

    @Override
    public void onComplete() {
        notifyState(1);
    }

    @Override
    public void onError(UiError error) {
        notifyState(2);
    }

    @Override
    public void onCancel() {
        notifyState(0);
    }

    private void notifyState(int state) {
        // A result is dropped when there is no callback or the activity is finishing.
        if (callback != null && !activity.isFinishing()) {
            callback.onState(state);
        }
    }

    public interface Callback {
        /**
         * @param status 1 成功，2 失败，0 取消
         */
        void onState(int status);
    }
}
