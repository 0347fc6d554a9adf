/*
 * Stand-in for com.sina.weibo.sdk.api.WeiboMultiMessage (Sina Weibo SDK, not served by Maven Central).
 * Written for this project: the text, image and media object of one share, written into the request Bundle.
 */
package com.sina.weibo.sdk.api;

import android.os.Bundle;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;

    public Bundle toBundle(Bundle bundle) {
        if (textObject != null) {
            bundle.putString("_weibo_message_text", textObject.text);
        }
        if (imageObject != null) {
            bundle.putByteArray("_weibo_message_image_data", imageObject.imageData);
            bundle.putString("_weibo_message_image_path", imageObject.imagePath);
        }
        if (mediaObject != null) {
            mediaObject.writeTo(bundle, "_weibo_message_media_");
        }
        return bundle;
    }
}
