/*
 * Stand-in for com.sina.weibo.sdk.share.WbShareCallback (Sina Weibo SDK, not served by Maven Central).
 * Written for this project: the result of a share, as IWBAPI.doResultIntent reports it.
 */
package com.sina.weibo.sdk.share;

import com.sina.weibo.sdk.common.UiError;

public interface WbShareCallback {

    void onComplete();

    void onError(UiError error);

    void onCancel();
}
