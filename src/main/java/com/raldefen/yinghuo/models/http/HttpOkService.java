/*
 * Carries out every request shape of HttpServiceInterface through HttpRequestHelper. Each start
 * method builds the URL, checks connectivity with detectionNetWork, sends the request, and in its
 * callback reports through one of three notify methods to whichever of the two listeners are set.
 * All notify methods drop results once stopped is true, so stopRequest mutes the service until
 * initRequest clears the flag. Listeners receive the path argument as given, not the built URL,
 * plus a map made from a bean's public fields or from the pairs that were sent. With no network,
 * or a null context, a failure notice with an empty message is sent at once.
 */
package com.raldefen.yinghuo.models.http;

import android.content.Context;

import com.google.gson.Gson;
import com.raldefen.yinghuo.bean.BaseResponse;
import com.raldefen.yinghuo.info.AppConstants;
import com.raldefen.yinghuo.utils.BeanParamsUtils;
import com.raldefen.yinghuo.utils.FormatUtils;
import com.raldefen.yinghuo.utils.LogUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpOkService implements HttpServiceInterface{
    /**
     * Created lazily by detectionNetWork with the context of that moment and not replaced
     * afterwards.
     */
    private NetWorkHelper networkHelper;
    /**
     * 公共上下文
     */
    private Context context;
    /** 返回事件监听 */
    public OnHttpResultToMapEvent httpResultListener;
    /** 返回事件监听 new */
    public OnHttpResultToMapEventNew httpResultListenerNew;
    /** 停止标识 */
    public volatile boolean stopped = false;
    public HttpOkService(final Context context) {
        this.context = context;
    }

    /**
     * Used only for JSON POSTs that were given a response class. The old-style listener gets the
     * parsed BaseResponse, and the new-style listener gets the bean's non-null public fields as
     * strings; e.g. a bean with public id=5 and name=null yields {id=5}.
     */
    public void notifyResponse(boolean success, BaseResponse res, String httpUrl,int httpSysId,Object beanObject,String method) {
        // Holding the monitor across the stopped check and the listener calls keeps notices from
        // different callback threads from interleaving with each other or with a stop.
        synchronized (this) {
            if (stopped) {
                return;
            }
            // Java monitors are reentrant, so taking the same lock again here cannot block.
            synchronized (this) {
                try {
                    if (httpResultListener != null) {
                        httpResultListener.httpResultToMapEvent(success,res,httpUrl,httpSysId,method);
                    }
                    if (httpResultListenerNew != null) {
                        Map<String, String> queryKey = new HashMap<String, String>();
                        // getFields sees only public fields, inherited ones included, so a bean
                        // with only private fields gives an empty map.
                        Field[] fields = beanObject == null ? new Field[0] : beanObject.getClass().getFields();
                        try {
                            for (Field field : fields) {
                                if (field.get(beanObject) != null) {
                                    queryKey.put(field.getName(), String.valueOf(field.get(beanObject)));
                                }
                            }
                            httpResultListenerNew.httpResultToMapEventNew(success, res, httpUrl, httpSysId, queryKey);
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                            LogUtil.error("back", ex.getMessage());
                        }
                    }
                }
                catch (Exception ex) {
                }
            }
        }
    }
    /**
     * Delivers a String message the same way notifyResponse delivers a parsed object, bean-field
     * map included; the bean-based DELETE also calls it on success, with success set to true.
     */
    public void notifyFailure(boolean success, String errorMsg, String httpUrl,int httpSysId,Object beanObject,String method) {
        synchronized (this) {
            if (stopped) {
                return;
            }
            synchronized (this) {
                try {
                    if (httpResultListener != null) {
                        httpResultListener.httpResultToMapEvent(success, errorMsg, httpUrl, httpSysId,method);
                    }
                    if (httpResultListenerNew != null) {
                        Map<String, String> queryKey = new HashMap<String, String>();
                        Field[] fields = beanObject == null ? new Field[0] : beanObject.getClass().getFields();
                        try {
                            for (Field field : fields) {
                                if (field.get(beanObject) != null) {
                                    queryKey.put(field.getName(), String.valueOf(field.get(beanObject)));
                                }
                            }
                            httpResultListenerNew.httpResultToMapEventNew(success, errorMsg, httpUrl, httpSysId, queryKey);
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                            LogUtil.error("back", ex.getMessage());
                        }
                    }
                }
                catch (Exception ex) {
                }
            }
        }
    }
    /**
     * Delivers raw response text. The map comes from the given pairs, and for a repeated name the
     * later pair wins; a null list gives an empty map. Unlike the other two notify methods, it
     * logs method and path even when stopped.
     */
    public void notifyListResult(boolean success, String result, String httpUrl,int httpSysId,List<NameValuePair> beanObject,String method) {
        synchronized (this) {
            LogUtil.logLongError("BaseNetModel>>>",method+"--"+httpUrl);
            if (stopped) {
                return;
            }
            synchronized (this) {
                try {
                    if (httpResultListener != null) {
                        httpResultListener.httpResultToMapEvent(success, result, httpUrl, httpSysId,method);
                    }
                    if (httpResultListenerNew != null) {
                        Map<String, String> queryKey = new HashMap<String, String>();
                        // The null check sits in the loop condition, so a null list simply skips
                        // the loop.
                        for (int i=0;beanObject != null && i<beanObject.size();i++) {
                            NameValuePair nameValuePair = beanObject.get(i);
                            queryKey.put(nameValuePair.getName(),nameValuePair.getValue());
                        }
                        httpResultListenerNew.httpResultToMapEventNew(success, result, httpUrl, httpSysId, queryKey);
                    }
                }
                catch (Exception ex) {
                }
            }
        }
    }
    @Override
    public void startRequestHttpThread(final String path, final Object beanObject, final List<NameValuePair> params, final boolean fullUrl, final Class cls) {

        // cls is passed on, so the reply is parsed into that class and delivered through
        // notifyResponse instead of as text.
        requestPostJson(path, beanObject, params, fullUrl, cls, 0);
    }

    @Override
    public void startRequestHttpThread(final String path, final List<NameValuePair> params, final List<NameValuePair> localParams, final boolean fullUrl) {

        // Defaults httpSysId to 0.
        startRequestHttpThread(path, params,  localParams, fullUrl,0);
    }
    //请求网络
    @Override
    public void startRequestHttpThread(final String path, final List<NameValuePair> params,  final List<NameValuePair> localParams, final boolean fullUrl, final int  httpSysId) {

        // E.g. path "/user/x" with fullUrl false becomes appBaseUrl + "/user/x"; with fullUrl true
        // the path is used unchanged.
        String mHttpUrl = fullUrl?path:(AppConstants.ApiUrls.appBaseUrl + path);
        LogUtil.log("mHttpUrl=" + mHttpUrl);
        if (detectionNetWork()) {
            // Both pair lists are flattened to maps by FormatUtils.toMap before postWithParams
            // sends them.
            HttpRequestHelper.getInstance(context).postWithParams(mHttpUrl, new HttpUtils.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LogUtil.logByLevel(path, result);
                    notifyListResult(true, result, path, httpSysId, params,"POST");
                }

                @Override
                public void onReqFailed(String errorMsg) {

                    LogUtil.log(errorMsg);
                    // The failure notice passes null pairs, so the new-style listener gets an
                    // empty map on failure but the sent pairs on success.
                    notifyListResult(false, errorMsg, path, httpSysId, null,"POST");
                }
            }, FormatUtils.toMap(params), FormatUtils.toMap(localParams));
        } else {
            // Unlike the failure callback, the no-network notice still carries the sent pairs.
            notifyListResult(false, "",path, httpSysId, params,"POST");
        }
    }


    @Override
    public void startRequestHttpThread(final String path, final Object beanObject, final List<NameValuePair> params, final boolean fullUrl, final int httpSysId) {
        requestPostJson(path, beanObject, params, fullUrl, null, httpSysId);
    }


    @Override
    public void startRequestHttpThread(final String path, final Object beanObject, final List<NameValuePair> params,  final boolean fullUrl) {
        requestPostJson(path, beanObject, params, fullUrl, null, 0);
    }

    /**
     * 发送请求
     */
    public <T extends BaseResponse> T requestPostJson(final String path, final Object beanObject, final List<NameValuePair> params, final boolean fullUrl, Class<T> clazz, final int httpSysId) {
        // Always returns null; when clazz is set, the parsed response reaches callers only through
        // notifyResponse. The bean is handed to postJson as the request body.
        String mHttpUrl = null;
        if (fullUrl) {
            mHttpUrl = path;
        }
        else {
            mHttpUrl = AppConstants.ApiUrls.appBaseUrl + path;
        }
        LogUtil.logByLevel("http", mHttpUrl);
        LogUtil.log(BeanParamsUtils.toJsonString(beanObject));
        if (detectionNetWork()) {
            final Class<T> finalClazz = clazz;
            HttpRequestHelper.getInstance(context).postJson(mHttpUrl, new HttpUtils.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {

                    // Without a class the reply goes out as raw text with a null pair list, so the
                    // new-style listener sees an empty map.
                    if (finalClazz != null) {
                        // A new Gson per reply; malformed JSON makes fromJson throw
                        // JsonSyntaxException inside this callback, and no notice is sent from
                        // here.
                        T responseObj = new Gson().fromJson(result, finalClazz);
                        notifyResponse(true, responseObj, path, httpSysId, beanObject,"POST");
                    }
                    else {
                        notifyListResult(true, result, path, httpSysId, null,"POST");
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    // Failure uses notifyFailure, so the new-style listener gets the bean's public
                    // fields.
                    notifyFailure(false, errorMsg, path, httpSysId, beanObject,"POST");
                }
            }, beanObject);
        }
        else {
            notifyFailure(false, "",path, httpSysId, beanObject,"POST");
        }
        return null;
    }
    @Override
    public void startPutRequestHttpThread(final String path, final Object beanObject, final List<NameValuePair> params, final boolean fullUrl,final int httpSysId)
    {
        // Both reply callbacks report plain text with no pairs, while the no-network case goes
        // through notifyFailure with the bean's fields.
        String mHttpUrl = null;
        if (fullUrl) {
            mHttpUrl = path;
        }
        else {
            mHttpUrl = AppConstants.ApiUrls.appBaseUrl + path;
        }
        LogUtil.log(BeanParamsUtils.toJsonString(beanObject));
        if (detectionNetWork()) {
            HttpRequestHelper.getInstance(context).putJson(mHttpUrl, new HttpUtils.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    notifyListResult(true, result, path, httpSysId, null,"PUT");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    notifyListResult(false, errorMsg, path, httpSysId, null,"PUT");
                }
            }, beanObject);
        }
        else {
            notifyFailure(false, "",path, httpSysId, beanObject,"PUT");
        }
    }
    @Override
    public void startRequestHttpThread(final String path, final List<NameValuePair> params, final List<NameValuePair> localParams, final Map<String, File> files, final boolean fullUrl) {


        // Defaults httpSysId to 0; both file overloads end in requestPostWithFiles.
        requestPostWithFiles(path, params, localParams, files, 0, fullUrl);
    }

    @Override
    public void startRequestHttpThread(final String path, final List<NameValuePair> params, final List<NameValuePair> localParams, final Map<String, File> files, final boolean fullUrl, final int httpSysId) {

        requestPostWithFiles(path, params, localParams, files, httpSysId, fullUrl);
    }

    @Override
    public void startRequestHttpGetThread(final String path, final Object beanObject, final List<NameValuePair> localParams, final boolean fullUrl) {

        // Success reports httpSysId 0 and no pairs; failure and no-network report the bean's
        // public fields, also with id 0.
        String mHttpUrl = fullUrl?path:(AppConstants.ApiUrls.appBaseUrl + path);
        if (detectionNetWork()) {
            HttpRequestHelper.getInstance(context).get(mHttpUrl, new HttpUtils.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {

                    notifyListResult(true, result, path, 0, null,"GET");
                }

                @Override
                public void onReqFailed(String errorMsg) {

                    notifyFailure(false, errorMsg, path, 0, beanObject,"GET");
                }
            }, beanObject);
        }
        else {
            notifyFailure(false, "",path, 0, beanObject,"GET");
        }
    }

    @Override
    public void startRequestHttpOrderThread(final String path, final List<NameValuePair> param, final List<NameValuePair> localParams, final boolean fullUrl) {

        // Delegates to the upload routine with files set to null; the overload below differs only
        // in passing its own httpSysId.
        requestPostWithFiles(path, param, localParams, null, 0, fullUrl);
    }

    @Override
    public void startRequestHttpOrderThread(final String path, final List<NameValuePair> param, final List<NameValuePair> localParams, final boolean fullUrl, final int httpSysId) {

        requestPostWithFiles(path, param, localParams, null, httpSysId, fullUrl);
    }

    @Override
    public void startPutRequestHttpThread(final String path, final Object beanObject, final List<NameValuePair> params, final boolean fullUrl,final int httpSysId,Map<String,File> files) {
        String mHttpUrl = null;
        if (fullUrl) {
            mHttpUrl = path;
        }
        else {
            mHttpUrl = AppConstants.ApiUrls.appBaseUrl + path;
        }
        if (detectionNetWork()) {
            // The bean is turned into name/value pairs and then a map, and sent with params and
            // files through uploadFiles, the same helper call the file POST uses, while the
            // notices report "PUT".
            HttpRequestHelper.getInstance(context).uploadFiles(mHttpUrl, new HttpUtils.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LogUtil.logByLevel(path, result);
                    notifyListResult(true, result, path, httpSysId, null,"PUT");
                }

                @Override
                public void onReqFailed(String errorMsg) {

                    notifyListResult(false, errorMsg, path, httpSysId, null,"PUT");
                }
            }, FormatUtils.toMap(FormatUtils.toNameValuePairs(beanObject)), FormatUtils.toMap(params),files);
        }
        else {
            notifyListResult(false, "",path, httpSysId, null,"PUT");
        }
    }

    @Override
    public void startPutRequestHttpThread(final String path, final List<NameValuePair> params, final List<NameValuePair> localParams, final boolean fullUrl,final int httpSysId,Map<String,File> files) {
        String mHttpUrl = fullUrl?path:(AppConstants.ApiUrls.appBaseUrl + path);
        if (detectionNetWork()) {
            // Uses putMultipart, and every notice, success, failure or offline, carries the sent
            // params.
            HttpRequestHelper.getInstance(context).putMultipart(mHttpUrl, new HttpUtils.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LogUtil.logByLevel(path, result);
                    notifyListResult(true, result, path, httpSysId, params,"PUT");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    notifyListResult(false, errorMsg, path, httpSysId, params,"PUT");
                }
            }, FormatUtils.toMap(params), FormatUtils.toMap(localParams), files);
        }
        else {
            notifyListResult(false, "",path, httpSysId, params,"PUT");
        }
    }

    /**
     * 上传文件
     */
    public void requestPostWithFiles(final String path, final List<NameValuePair> param, final List<NameValuePair> localParams, final Map<String, File> files, final int httpSysId, final boolean fullUrl) {

        // Success and no-network notices carry param; failure notices carry none, so the new-style
        // listener then gets an empty map.
        String mHttpUrl = null;
        if (fullUrl) {
            mHttpUrl = path;
        }
        else {
            mHttpUrl = AppConstants.ApiUrls.appBaseUrl + path;
        }
        if (detectionNetWork()) {
            HttpRequestHelper.getInstance(context).uploadFiles(mHttpUrl, new HttpUtils.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LogUtil.logByLevel(path, result);
                    notifyListResult(true, result, path, httpSysId, param,"POST");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    notifyListResult(false, errorMsg, path, httpSysId, null,"POST");
                }
            }, FormatUtils.toMap(param), FormatUtils.toMap(localParams), files);
        }
        else {
            notifyListResult(false, "",path, httpSysId, param,"POST");
        }
    }
    @Override
    public void initRequest(Context context) {

        // Rebinds the service to a new context and turns notices back on; networkHelper keeps the
        // context it was first built with.
        this.context = context;
        stopped = false;
    }

    @Override
    public void setOnHttpResultToMapEvent(OnHttpResultToMapEvent httpResultListener) {

        this.httpResultListener = httpResultListener;
    }

    @Override
    public void setOnHttpResultToMapEventNew(OnHttpResultToMapEventNew httpResultListenerNew) {

        this.httpResultListenerNew = httpResultListenerNew;
    }

    @Override
    public void stopRequest(Context context) {

        // Compared by identity, so only the context last set by the constructor or initRequest can
        // stop the service; later notices for requests already sent are then dropped.
        if (this.context == context) {
            stopped = true;
        }
    }

    @Override
    public void startDeleteRequestHttpThread(final String path, final Object beanObject, final List<NameValuePair> localParams, final boolean fullUrl) {

        // The bean goes out as the request body through requestWithBody, and localParams are
        // flattened to a map.
        String mHttpUrl = fullUrl?path:(AppConstants.ApiUrls.appBaseUrl + path);
        if (detectionNetWork()) {
            HttpRequestHelper.getInstance(context).requestWithBody(mHttpUrl, new HttpUtils.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LogUtil.logByLevel(path, result);
                    // Success goes through notifyFailure with success=true, so both listeners get
                    // the reply text and the new-style one also gets the bean's public fields.
                    notifyFailure(true, result, path, 0, beanObject,"DELETE");
                }

                @Override
                public void onReqFailed(String errorMsg) {

                    LogUtil.log(errorMsg);
                    notifyListResult(false, errorMsg, path, 0, null,"DELETE");
                }
            }, beanObject, FormatUtils.toMap(localParams), 3);
        }
        else {
            notifyFailure(false, "",path, 0, beanObject,"DELETE");
        }
    }

    @Override
    public void startDeleteRequestHttpThread(final String path, final List<NameValuePair> localParams1, final List<NameValuePair> localParams, final boolean fullUrl) {

        // Here localParams1 is flattened and sent as the first map, and it is also what success
        // and no-network notices report.
        String mHttpUrl = fullUrl?path:(AppConstants.ApiUrls.appBaseUrl + path);
        if (detectionNetWork()) {
            HttpRequestHelper.getInstance(context).requestWithMethod(mHttpUrl, new HttpUtils.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {

                    LogUtil.logByLevel(path, result);
                    notifyListResult(true, result, path, 0, localParams1,"DELETE");
                }

                @Override
                public void onReqFailed(String errorMsg) {

                    LogUtil.log(errorMsg);
                    notifyListResult(false, errorMsg, path, 0, null,"DELETE");
                }
            }, FormatUtils.toMap(localParams1), FormatUtils.toMap(localParams), 3);
        }
        else {
            notifyListResult(false, "",path, 0, localParams1,"DELETE");
        }
    }

    //get请求网络
    public void requestGetInternal(final String path, final List<NameValuePair> params, final List<NameValuePair> localParams, final boolean fullUrl, final int httpSysId) {
        // Shared by the three pair-based GET entry points; params are flattened for getWithParams,
        // and only success and no-network notices carry them.
        String mHttpUrl = fullUrl?path:(AppConstants.ApiUrls.appBaseUrl + path);
        if (detectionNetWork()) {
            HttpRequestHelper.getInstance(context).getWithParams(mHttpUrl, new HttpUtils.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    notifyListResult(true, result, path, httpSysId, params,"GET");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    notifyListResult(false, errorMsg, path, httpSysId, null,"GET");
                }
            }, FormatUtils.toMap(params), FormatUtils.toMap(localParams));
        }
        else {
            notifyListResult(false, "",path, httpSysId, params,"GET");
        }
    }

    @Override
    public void startRequestHttpGetThread(final String path, final List<NameValuePair> params, final List<NameValuePair> localParams, final boolean fullUrl) {

        requestGetInternal(path, params, localParams, fullUrl, 0);
    }
    @Override
    public void startRequestHttpOrderGetThread(final String path, final List<NameValuePair> params, final List<NameValuePair> localParams, final boolean fullUrl) {

        requestGetInternal(path, params, localParams, fullUrl, 0);
    }
    @Override
    public void startRequestHttpOrderGetThreadMore(final String path, final List<NameValuePair> params, final List<NameValuePair> localParams, final boolean fullUrl,int httpSysId) {

        requestGetInternal(path, params, localParams, fullUrl, httpSysId);
    }

    /**
     * 检查网络
     * @return
     */
    @Override
    public boolean detectionNetWork() {

        // A null context, from the constructor or initRequest(null), counts as offline, so every
        // request fails at once with an empty message.
        if(context == null) {
            return false;
        }
        else {
            // Built once and reused for every later check.
            if (networkHelper == null) {
                networkHelper = new NetWorkHelper(context);
            }
            boolean checkNetwork = networkHelper.checkNetwork();
            return checkNetwork;
        }
    }
}
