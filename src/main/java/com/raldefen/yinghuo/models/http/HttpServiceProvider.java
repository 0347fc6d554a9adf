/*
 * Hands out HttpOkService instances typed as HttpServiceInterface. getService returns one shared
 * default, and getServiceForType returns one instance per integer service type, kept in a lazily
 * created map. Both paths call initRequest with the caller's context on every lookup, not only
 * when the instance is created.
 */
package com.raldefen.yinghuo.models.http;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class HttpServiceProvider {

    private static final int DEFAULT_SERVICE_TYPE = 3;
    private static HttpServiceInterface defaultService;
    /**
     * Keyed by serviceType; each key is filled on its first lookup and the same instance is
     * returned after that.
     */
    private static Map<Integer, HttpServiceInterface> serviceCache;

    public static HttpServiceInterface getService(Context context) {
        if (defaultService == null) {
            // Only the first caller's context is used to construct the shared instance.
            defaultService = new HttpOkService(context);
        }
        defaultService.initRequest(context);
        return defaultService;
    }

    public static HttpServiceInterface getServiceForType(Context context, int serviceType) {
        if (serviceCache == null) {
            serviceCache = new HashMap<>();
        }

        HttpServiceInterface hsi = serviceCache.get(serviceType);

        if (hsi == null) {
            hsi = new HttpOkService(context);
            serviceCache.put(serviceType, hsi);
        }
        hsi.initRequest(context);
        return hsi;
    }
}
