/*
 * Stand-in for com.tencent.tauth.IUiListener (Tencent QQ open SDK, not served by Maven Central).
 * Written for this project: the result of a QQ share.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
