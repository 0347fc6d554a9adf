/*
 * A thin facade over the shared HttpUtils client. Each method picks one of the HttpUtils REQUEST_*
 * codes and forwards the URL, parameters, body object, files and callback to HttpUtils.request.
 * getInstance must run before any request method, because it is what fills the static httpUtils
 * field. sendRequest centralises the choice of type for the parameter-based helpers. Results reach
 * the caller only through the ReqCallBack, on the main thread.
 */
package com.raldefen.yinghuo.models.http;

import android.content.Context;

import com.raldefen.yinghuo.utils.LogUtil;

import java.io.File;
import java.util.Map;

public class HttpRequestHelper {

    public final String responseTextErrorKey = "GET_RESPONSE_TEXT_ERROR";
    public final String setCookieHeader = "Set-Cookie";

    private static HttpRequestHelper instance;
    /**
     * Static, so every instance shares one client; it stays null until getInstance has run once.
     */
    private static HttpUtils httpUtils;

    public HttpRequestHelper() {

    }

    public static HttpRequestHelper getInstance(Context context) {
        if (instance == null) {
            instance = new HttpRequestHelper();
        }
        // HttpUtils.getInstance keeps its own singleton, so after the first call this reassigns
        // the same object and the new context is not used.
        httpUtils = HttpUtils.getInstance(context);

        return instance;
    }

    /**
     * HttpUtils turns the public, non-empty fields of t into URL query parameters.
     */
    public void get(String url, HttpUtils.ReqCallBack<String> callBack, Object t) {
        httpUtils.request(url, HttpUtils.REQUEST_GET, null, t, null, callBack);
    }

    /**
     * Because params is null, HttpUtils serialises t to JSON as the POST body.
     */
    public void postJson(String url, HttpUtils.ReqCallBack<String> callBack, Object t) {
        httpUtils.request(url, HttpUtils.REQUEST_JSON_POST, null, t, null, callBack);
    }

    public void putJson(String url, HttpUtils.ReqCallBack<String> callBack, Object t) {
        httpUtils.request(url, HttpUtils.REQUEST_JSON_PUT, null, t, null, callBack);
    }

    /**
     * params must not be null, because HttpUtils iterates it; a null map ends in the client-error
     * failure callback. When files is null the PUT is sent as a url-encoded form instead of
     * multipart.
     */
    public void putMultipart(String url, HttpUtils.ReqCallBack callBack, Map<String, String> params, Map<String, String> headers, Map<String, File> files) {
        httpUtils.request(url, HttpUtils.REQUEST_MULTIPART_PUT, params, null, files, callBack);
    }

    /**
     * 表单上传
     *
     * @param params  参数
     * @param fileMap 文件列表
     */
    public void uploadFiles(String url, HttpUtils.ReqCallBack callBack, Map<String, String> params, Map<String, String> headerMap
            , Map<String, File> fileMap) {
        if (params != null) {
            LogUtil.log(params.toString());
        }
        // The same non-null params rule applies; each file becomes a multipart part keyed by its
        // map key.
        httpUtils.request(url, HttpUtils.REQUEST_MULTIPART_POST, params, null, fileMap, callBack);
    }

    /**
     * The params become a URL-encoded query string appended to url.
     */
    public void getWithParams(String url, HttpUtils.ReqCallBack callBack, Map<String, String> params, Map<String, String> headerMap) {
        sendRequest(url, callBack, params, headerMap, HttpUtils.REQUEST_GET, null);
    }

    public void getWithParamsAlt(String url, HttpUtils.ReqCallBack callBack, Map<String, String> params, Map<String, String> headerMap, int requestType) {
        sendRequest(url, callBack, params, headerMap, HttpUtils.REQUEST_GET, null);
    }

    /**
     * The body object t travels through the same type selection in sendRequest as the map-based
     * helpers.
     */
    public void requestWithBody(String url, HttpUtils.ReqCallBack callBack, Object t, Map<String, String> headerMap, int requestType) {
        sendRequest(url, callBack, null, headerMap, requestType, t);
    }

    /**
     * REQUEST_JSON_POST reaches the final else in sendRequest, so HttpUtils receives
     * REQUEST_FORM_POST and sends params as a form body.
     */
    public void postWithParams(String url, HttpUtils.ReqCallBack callBack, Map<String, String> params, Map<String, String> headerMap) {
        sendRequest(url, callBack, params, headerMap, HttpUtils.REQUEST_JSON_POST, null);
    }

    public void requestWithMethod(String url, HttpUtils.ReqCallBack callBack, Map<String, String> params, Map<String, String> headerMap, int requestType) {
        sendRequest(url, callBack, params, headerMap, requestType, null);
    }

    /**
     * PUT提交
     *
     * @param params  参数
     */
    public void postForm(String url, HttpUtils.ReqCallBack callBack, Map<String, String> params, Map<String, String> headerMap) {
        // sendRequest turns REQUEST_FORM_POST into REQUEST_JSON_PUT. With non-null params,
        // HttpUtils then sends them as a url-encoded PUT body.
        sendRequest(url, callBack, params, headerMap, HttpUtils.REQUEST_FORM_POST, null);
    }

    /**
     * Chooses the HttpUtils type rather than passing it through. REQUEST_GET is kept as is,
     * REQUEST_MULTIPART_POST becomes REQUEST_DELETE, REQUEST_FORM_POST becomes REQUEST_JSON_PUT,
     * and any other value becomes REQUEST_FORM_POST. No file map is passed on any branch, and the
     * REQUEST_FORM_POST path in HttpUtils drops t.
     */
    public void sendRequest(String url, HttpUtils.ReqCallBack callBack, Map<String, String> params, Map<String, String> headerMap, int requestType, Object t) {
        if (requestType == HttpUtils.REQUEST_GET) {
            httpUtils.request(url, HttpUtils.REQUEST_GET, params, t, null, callBack);
        }else if(requestType == HttpUtils.REQUEST_MULTIPART_POST){
            httpUtils.request(url, HttpUtils.REQUEST_DELETE, params, t, null, callBack);
        }  else {
            if (requestType == HttpUtils.REQUEST_FORM_POST) {
                httpUtils.request(url, HttpUtils.REQUEST_JSON_PUT, params, t, null, callBack);
            } else {
                httpUtils.request(url, HttpUtils.REQUEST_FORM_POST, params, t, null, callBack);
            }
        }
    }

}
