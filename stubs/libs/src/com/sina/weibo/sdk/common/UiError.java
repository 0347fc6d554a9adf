/*
 * Stand-in for com.sina.weibo.sdk.common.UiError (Sina Weibo SDK, not served by Maven Central).
 * Written for this project: the error a share callback receives.
 */
package com.sina.weibo.sdk.common;

public class UiError {

    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
