/*
 * Builds WeChat share requests for a local image or a web page and sends them through an API
 * registered with the app id. Thumbnails are JPEG, rescaled and recompressed toward the size cap.
 * The Callback gets 1 when sendReq accepts the request and 0 when decoding or sending fails. No
 * later answer from WeChat reaches it through this class.
 */
package com.raldefen.yinghuo.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.raldefen.yinghuo.info.AppSession;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享：图片或网页，发给好友（scene 0）或朋友圈（scene 1）
 */
public class WeiXinShare {

    // 缩略图边长与大小上限（微信要求缩略图小于 32K）
    private static final int THUMB_SIZE = 120;
    private static final int THUMB_MAX_BYTES = 32 * 1024;

    private final Activity activity;
    private final Callback callback;
    private final IWXAPI api;

    public WeiXinShare(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        api = WXAPIFactory.createWXAPI(activity, AppSession.WECHAT_APP_ID, false);
        api.registerApp(AppSession.WECHAT_APP_ID);
    }

    /**
     * 分享本地图片
     *
     * @param path  图片路径
     * @param scene 0 好友，1 朋友圈
     */
    public void shareImage(String path, int scene) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // A path that cannot be decoded reports 0 and sends nothing.
        if (bitmap == null) {
            notifyState(0);
            return;
        }
        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage(imageObject);
        // The thumbnail is made from the full image.
        msg.thumbData = toThumbData(bitmap);
        send("img", msg, scene);
    }

    /**
     * 分享网页
     *
     * @param scene 0 好友，1 朋友圈
     */
    public void shareWebpage(String url, String title, String description, Bitmap thumb, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // Without a thumb, the message goes out with no thumbnail data.
        if (thumb != null) {
            msg.thumbData = toThumbData(thumb);
        }
        send("webpage", msg, scene);
    }

    private void send(String type, WXMediaMessage msg, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the type followed by the current time in milliseconds, such as "img"
        // plus that number.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        // Any scene other than 1 goes to a chat session.
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // 请求已交给微信即视为分享完成
        notifyState(api.sendReq(req) ? 1 : 0);
    }

    private void notifyState(int state) {
        if (callback != null && !activity.isFinishing()) {
            callback.onState(state);
        }
    }

    private static byte[] toThumbData(Bitmap bitmap) {
        // Scaled to 120 pixels wide, keeping the aspect ratio: 600x900 becomes 120x180. Both
        // max(1, …) guards keep a zero width or height from producing a zero size or dividing by
        // zero.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, Math.max(1, THUMB_SIZE * bitmap.getHeight() / Math.max(1, bitmap.getWidth())), true);
        int quality = 90;
        byte[] data;
        // Tries quality 90, then 80, down to 20, stopping once the data is at most 32K. After the
        // 20 pass the loop ends, and that data is returned whatever its size.
        do {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
            data = out.toByteArray();
            quality -= 10;
        } while (data.length > THUMB_MAX_BYTES && quality > 10);
        return data;
    }

    public interface Callback {
        /**
         * @param status 1 成功，0 失败
         */
        void onState(int status);
    }
}
