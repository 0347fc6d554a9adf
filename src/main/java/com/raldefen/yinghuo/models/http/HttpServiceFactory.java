/*
 * Builds a new HttpOkService on each call and runs its initRequest with the same context before
 * returning it.
 */
package com.raldefen.yinghuo.models.http;

import android.content.Context;

public class HttpServiceFactory {
    private static final int SERVICE_TYPE = 3;

    public static HttpServiceInterface createService(Context context) {
        HttpServiceInterface hsi = new HttpOkService(context);
        hsi.initRequest(context);
        return hsi;
    }

}
