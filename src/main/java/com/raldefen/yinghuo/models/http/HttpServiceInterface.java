/*
 * Declares the request API that models call: overloads of start methods for POST (pair lists,
 * beans, files, an optional response class), GET, PUT and DELETE, each taking a path and a fullUrl
 * flag, plus listener registration and a lifecycle. No result returns from these calls; in
 * HttpOkService replies arrive later through the registered listeners, tagged with the path and an
 * httpSysId. There initRequest binds a context and enables delivery, stopRequest with that same
 * context silences it, and detectionNetWork decides whether a request is sent at all.
 */
package com.raldefen.yinghuo.models.http;

import android.content.Context;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface HttpServiceInterface {

    /**
     * HttpOkService uses 0 in overloads without httpSysId, so callers that need to tell replies on
     * the same path apart pass their own id.
     */
    public void startRequestHttpThread(final String path, final List<NameValuePair> params, final List<NameValuePair> localParams, final boolean fullUrl);

    public void startRequestHttpThread(final String path, final List<NameValuePair> params, final List<NameValuePair> localParams, final boolean fullUrl, final int httpSysId);

    public void startRequestHttpThread(final String path, final List<NameValuePair> params, final List<NameValuePair> localParams, final Map<String, File> files, final boolean fullUrl);

    public void startRequestHttpThread(final String path, final List<NameValuePair> params, final List<NameValuePair> localParams, final Map<String, File> files, final boolean fullUrl, final int httpSysId);

    /**
     * A call whose second argument is the literal null resolves to the List overload above, since
     * List is more specific than Object.
     */
    public void startRequestHttpThread(final String path, final Object beanObject, final List<NameValuePair> params, final boolean fullUrl);
    public void startRequestHttpThread(final String path, final Object beanObject, final List<NameValuePair> params,  final boolean fullUrl,final int httpSysId);
    /**
     * With a response class, HttpOkService parses the reply and delivers it as a BaseResponse
     * instead of text.
     */
    public void startRequestHttpThread(final String path, final Object beanObject, final List<NameValuePair> params, final boolean fullUrl, final Class cls);

    public void startRequestHttpGetThread(final String path, final List<NameValuePair> params,  final List<NameValuePair> localParams, final boolean fullUrl);
    public void startRequestHttpOrderGetThread(final String path, final List<NameValuePair> params,  final List<NameValuePair> localParams, final boolean fullUrl);
    public void startRequestHttpOrderGetThreadMore(final String path, final List<NameValuePair> params, final List<NameValuePair> localParams, final boolean fullUrl,int httpSysId);
    /**
     * Takes a bean where the pair-list GET takes params; HttpOkService reports these GETs with
     * httpSysId 0.
     */
    public void startRequestHttpGetThread(final String path, final Object beanObject, final List<NameValuePair> params,  final boolean fullUrl);

    public void startRequestHttpOrderThread(final String path, final List<NameValuePair> param, final List<NameValuePair> localParams, final boolean fullUrl);
    public void startRequestHttpOrderThread(final String path, final List<NameValuePair> param, final List<NameValuePair> localParams, final boolean fullUrl, final int httpSysId);

    public void startPutRequestHttpThread(final String path, final Object beanObject, final List<NameValuePair> params, final boolean fullUrl,final int httpSysId,Map<String,File> files);
    public void startPutRequestHttpThread(final String path, final Object beanObject, final List<NameValuePair> params, final boolean fullUrl,final int httpSysId);
    public void startPutRequestHttpThread(final String path, final List<NameValuePair> beanObject, final List<NameValuePair> params, final boolean fullUrl,final int httpSysId,Map<String,File> files);

    /**
     * The same overload rule applies: a literal null second argument picks the List version below.
     */
    public void startDeleteRequestHttpThread(final String path, final Object beanObject, final List<NameValuePair> localParams, final boolean fullUrl);
    public void startDeleteRequestHttpThread(final String path, final List<NameValuePair> localParams1, final List<NameValuePair> localParams, final boolean fullUrl);

    public void setOnHttpResultToMapEvent(OnHttpResultToMapEvent listener);
    public void setOnHttpResultToMapEventNew(OnHttpResultToMapEventNew listener);

    /**
     * In HttpOkService, initRequest resets stopped, and stopRequest only takes effect when given
     * the context currently bound.
     */
    public void initRequest(final Context context);
    public void stopRequest(final Context context);
    public boolean detectionNetWork();
}
