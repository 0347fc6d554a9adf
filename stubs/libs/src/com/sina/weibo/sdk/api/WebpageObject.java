/*
 * Stand-in for com.sina.weibo.sdk.api.WebpageObject (Sina Weibo SDK, not served by Maven Central).
 * Written for this project: a shared web page (its link in actionUrl, the text shown with it in defaultText).
 */
package com.sina.weibo.sdk.api;

import android.os.Bundle;

public class WebpageObject extends BaseMediaObject {

    public String defaultText;

    @Override
    void writeTo(Bundle bundle, String prefix) {
        super.writeTo(bundle, prefix);
        bundle.putString(prefix + "defaultText", defaultText);
    }
}
