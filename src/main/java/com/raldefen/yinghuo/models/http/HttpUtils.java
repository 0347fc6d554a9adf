/*
 * Wraps one OkHttpClient for the app's REST calls. request() maps a REQUEST_* code to a builder
 * method that encodes params, a bean or files as a query string, JSON, a url-encoded form or
 * multipart data. That method adds the common headers from buildRequestBuilder and enqueues the
 * call asynchronously. Each enqueued callback reads the body as a String and posts onReqSuccess or
 * onReqFailed through mainHandler, so ReqCallBack methods run on the main looper's thread. The
 * instance is a process-wide singleton built from the first context passed to getInstance.
 */
package com.raldefen.yinghuo.models.http;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.utils.BeanParamsUtils;
import com.raldefen.yinghuo.utils.LogUtil;
import com.raldefen.yinghuo.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {

    private static HttpUtils instance;
    /**
     * Used for string resources in failure messages and to find the main looper.
     */
    private Context context;
    private OkHttpClient client;
    /**
     * Bound to the main looper, so UI code can touch views directly inside ReqCallBack methods.
     */
    private Handler mainHandler;

    /**
     * Codes accepted by request(); they are switch labels there, so each value must stay distinct.
     */
    public static final int REQUEST_GET = 0;

    public static final int REQUEST_JSON_POST = 1;
    public static final int REQUEST_FORM_POST = 2;
    public static final int REQUEST_MULTIPART_POST = 3;
    public static final int REQUEST_DELETE = 4;
    public static final int REQUEST_JSON_PUT = 5;
    public static final int REQUEST_MULTIPART_PUT = 6;

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * A null URL can never match the login path, so the Authorization header is added whenever a
     * token exists.
     */
    private Request.Builder defaultRequestBuilder() {
        return buildRequestBuilder(null);
    }

    /**
     * Every request built here carries fixed client headers (platform, device model, OS release,
     * app version) plus JSON Content-Type and Accept headers.
     */
    private Request.Builder buildRequestBuilder(String url) {
        Request.Builder builder = new Request.Builder();
        builder.addHeader("Connection", "keep-alive");
        builder.addHeader("platform", "2");
        builder.addHeader("phoneModel", Build.MODEL);
        builder.addHeader("systemVersion", Build.VERSION.RELEASE);
        builder.addHeader("appVersion", "1.0.0");

        builder.addHeader("content-type", "application/json;charset=UTF-8");
        builder.addHeader("Accept", "application/json");

        //有token 且 非登录请求
        if (StringUtils.isNotEmpty(App.accessToken)) {
            if (url == null || !url.contains("/app/login")) {
                builder.addHeader("Authorization", App.accessToken);
            }
        }

        return builder;
    }

    public HttpUtils(Context context) {
        this.context = context;

        // The 20 second limit applies separately to connecting, reading and writing.
        client = new OkHttpClient().newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * A null callBack is allowed; the posted task then does nothing.
     */
    private <T> void notifyFailure(final String msg, final ReqCallBack<T> callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onReqFailed(msg);
                }
            }
        });
    }

    /**
     * The first context passed is kept for the life of the process; later calls return the same
     * object and ignore their argument.
     */
    public static HttpUtils getInstance(Context context) {
        if (instance == null) {
            instance = new HttpUtils(context);
        }
        return instance;
    }

    /**
     * For the builders in this class, T is the raw response body text, cast unchecked from String.
     */
    public interface ReqCallBack<T> {
        /**
         * 响应成功
         */
        void onReqSuccess(T result);

        /**
         * 响应失败
         */
        void onReqFailed(String errorMsg);
    }

    /**
     * Builds the query string from params first, then from the public fields of t (getFields also
     * returns inherited public fields). Null fields and fields whose string form is empty are
     * skipped. Values are URL-encoded as UTF-8, keys are not. For example, params {a=1} and a
     * public field name holding "x y" give url?a=1&name=x+y.
     */
    private <T> Call sendGet(String url, Map<String, String> params, Object t, final ReqCallBack<T> callBack) {
        StringBuilder sb = new StringBuilder();
        // count decides whether a separating & is needed before the next pair.
        int count = 0;

        try {
            if (params != null) {
                Iterator<String> iterator = params.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (count > 0) {
                        sb.append("&");
                    }
                    // A null value in params makes URLEncoder throw, which ends in the
                    // client-error failure below.
                    sb.append(String.format("%s=%s", key, URLEncoder.encode(params.get(key), "utf-8")));
                    count++;
                }
            }

            if (t != null) {
                Field[] fields = t.getClass().getFields();
                for (Field field : fields) {
                    if (field.get(t) != null && StringUtils.isNotEmpty(String.valueOf(field.get(t)))) {
                        if (count > 0) {
                            sb.append("&");
                        }
                        sb.append(String.format("%s=%s", field.getName(),
                                URLEncoder.encode(String.valueOf(field.get(t)), "utf-8")));
                        count++;
                    }
                }
            }

            // The query is joined with ?, so url must not already carry a query string.
            if (sb.length() > 0) {
                url = String.format("%s?%s", url, sb.toString());
            }

            Request request = defaultRequestBuilder().url(url).build();
            Call call = client.newCall(request);

            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // Reached on I/O failures such as a timeout after the 20 second limit; the
                    // message comes from a string resource.
                    dispatchFailure(context.getString(R.string.error_other_server), callBack);
                    LogUtil.log(e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // string() reads the whole body and closes it.
                        String str = response.body().string();
                        dispatchSuccess((T) str, callBack);
                    } else {
                        // The body is not read on this path, so closing the response releases its
                        // connection.
                        response.close();
                        dispatchFailure("\u670d\u52a1\u5668\u9519\u8bef", callBack);
                    }
                }
            });
            return call;
        } catch (Exception ex) {
            LogUtil.log(ex.toString());
            // Reached before the call is enqueued, for example when Request.Builder rejects a
            // malformed URL. Nothing is sent, and null tells the caller that the failure has
            // already been reported.
            notifyFailure("\u5ba2\u6237\u7aef\u9519\u8bef", callBack);
            return null;
        }
    }

    private <T> void notifySuccess(final T json, final ReqCallBack<T> callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onReqSuccess(json);
                }
            }
        });
    }

    /**
     * post/put json请求
     */
    private <T> Call sendJsonRequest(String url, Map<String, String> params, final Object t, final ReqCallBack<T> callBack, int method) {
        try {
            String s = "";
            if (params != null) {
                StringBuilder sb = new StringBuilder();
                int count = 0;
                Iterator<String> iterator = params.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (count > 0) {
                        sb.append("&");
                    }
                    sb.append(String.format("%s=%s", key, URLEncoder.encode(params.get(key), "utf-8")));
                    count++;
                }
                s = sb.toString();
            } else {
                // Skips every field named resistance, createTime, weekEvaluate, uploadStatus or
                // avgDuration, at any nesting depth. It also skips any field named id when
                // BeanParamsUtils.getFieldValue(t, "id") prints as 0, so a bean with id 0 goes out
                // without id. Thanks to &&, the id lookup runs only for fields named id.
                s = new GsonBuilder()
                        .setExclusionStrategies(new ExclusionStrategy() {
                            @Override
                            public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                                boolean b1 = fieldAttributes.getName().equals("id") && BeanParamsUtils.getFieldValue(t, "id").toString().equals("0");
                                boolean b2 = fieldAttributes.getName().equals("resistance") ||
                                        fieldAttributes.getName().equals("createTime") ||
                                        fieldAttributes.getName().equals("weekEvaluate") ||
                                        fieldAttributes.getName().equals("uploadStatus") ||
                                        fieldAttributes.getName().equals("avgDuration");
                                return b1 || b2;
                            }

                            @Override
                            public boolean shouldSkipClass(Class<?> aClass) {
                                return false;
                            }
                        }).create().toJson(t);
            }
            LogUtil.log("params=" + s);
            // 有参数时 s 是 key=value 表单编码，按表单类型发送
            RequestBody body = RequestBody.create(params != null
                    ? MediaType.parse("application/x-www-form-urlencoded; charset=utf-8") : JSON_MEDIA_TYPE, s);

            Request request;
            // Any method other than REQUEST_JSON_PUT, including REQUEST_JSON_POST, becomes a POST.
            if (method == REQUEST_JSON_PUT) {
                request = defaultRequestBuilder().url(url).put(body).build();
            } else {
                request = defaultRequestBuilder().url(url).post(body).build();
            }

            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    dispatchFailure(context.getString(R.string.error_other_server), callBack);
                    LogUtil.log(e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String str = response.body().string();
                        LogUtil.log("response ----->" + str);
                        dispatchSuccess((T) str, callBack);
                    } else {
                        response.close();
                        dispatchFailure("\u670d\u52a1\u5668\u9519\u8bef", callBack);
                    }
                }
            });
            return call;
        } catch (Exception ex) {
            LogUtil.log(ex.toString());
            notifyFailure("\u5ba2\u6237\u7aef\u9519\u8bef", callBack);
            return null;
        }
    }

    /**
     * post表单请求
     */
    private <T> Call sendFormPost(String url, Map<String, String> params, final ReqCallBack<T> callBack) {
        // Null params send an empty form body. Unlike the other builders, this one passes the URL
        // to buildRequestBuilder, so a URL containing /app/login goes out without the
        // Authorization header.
        try {
            FormBody.Builder builder = new FormBody.Builder();
            if (params != null) {
                for (String key : params.keySet()) {
                    builder.add(key, params.get(key));
                }
            }
            RequestBody body = builder.build();
            Request request = buildRequestBuilder(url).url(url).post(body).build();

            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    dispatchFailure(context.getString(R.string.error_other_server), callBack);
                    LogUtil.log(e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String str = response.body().string();
                        dispatchSuccess((T) str, callBack);
                    } else {
                        response.close();
                        dispatchFailure("\u670d\u52a1\u5668\u9519\u8bef", callBack);
                    }
                }
            });
            return call;
        } catch (Exception ex) {
            LogUtil.log(ex.toString());
            notifyFailure("\u5ba2\u6237\u7aef\u9519\u8bef", callBack);
            return null;
        }

    }

    /**
     * post文件请求
     */
    private <T> Call sendMultipartPost(String url, Map<String, String> params, Map<String, File> files, final ReqCallBack<T> callBack) {
        // params must not be null, because it is iterated without a check. Each file becomes a
        // part named by its map key, with the file's own name as filename and the type image/png
        // whatever its content. With no params and no files, build() throws because a multipart
        // body needs at least one part, which also ends in the client-error failure.
        try {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (String key : params.keySet()) {
                builder.addFormDataPart(key, params.get(key));
            }
            if (files != null) {
                for (String key : files.keySet()) {
                    builder.addFormDataPart(key, files.get(key).getName(),
                            RequestBody.create(MediaType.parse("image/png"), files.get(key)));
                }
            }

            RequestBody requestBody = builder.build();
            Request request = defaultRequestBuilder().url(url).post(requestBody).build();

            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    dispatchFailure(context.getString(R.string.error_other_server), callBack);
                    LogUtil.log(e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String str = response.body().string();
                        LogUtil.log("response ----->" + str);
                        dispatchSuccess((T) str, callBack);
                    } else {
                        response.close();
                        dispatchFailure("\u670d\u52a1\u5668\u9519\u8bef", callBack);
                    }
                }
            });
            return call;
        } catch (Exception ex) {
            LogUtil.log(ex.toString());
            notifyFailure("\u5ba2\u6237\u7aef\u9519\u8bef", callBack);
            return null;
        }

    }

    /**
     * 删除请求
     */
    private <T> Call sendDelete(String url, Map<String, String> params, final Object t, final ReqCallBack<T> callBack) {
        // Body precedence: params give a form body, but a non-null t replaces it. With neither,
        // the DELETE request is sent without a body.
        try {
            RequestBody requestBody = null;
            FormBody.Builder builder = new FormBody.Builder();
            if (params != null) {
                for (String key : params.keySet()) {
                    builder.add(key, params.get(key));
                }
                requestBody = builder.build();
            }
            if (t != null) {
                // Plain Gson is used here, so the field exclusions applied by sendJsonRequest do
                // not apply.
                Gson g = new Gson();
                String s = g.toJson(t);
                requestBody = RequestBody.create(JSON_MEDIA_TYPE, s);
            }
            Request request = defaultRequestBuilder().url(url).delete(requestBody).build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    dispatchFailure(context.getString(R.string.error_other_server), callBack);
                    LogUtil.log(e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String str = response.body().string();
                        dispatchSuccess((T) str, callBack);
                    } else {
                        response.close();
                        dispatchFailure("\u670d\u52a1\u5668\u9519\u8bef", callBack);
                    }
                }
            });
            return call;
        } catch (Exception ex) {
            LogUtil.log(ex.toString());
            notifyFailure("\u5ba2\u6237\u7aef\u9519\u8bef", callBack);
            return null;
        }
    }

    /**
     * files decides the encoding: null sends params as a url-encoded form, otherwise the request
     * is multipart with each file as an image/png part. params is iterated in both branches, so it
     * must not be null.
     */
    private <T> Call sendMultipartPut(String url, Map<String, String> params, Map<String, File> files, final ReqCallBack<T> callBack) {
        try {
            RequestBody requestBody;

            if (files == null) {
                FormBody.Builder builder = new FormBody.Builder();
                for (String key : params.keySet()) {
                    builder.add(key, params.get(key));
                }
                requestBody = builder.build();
            } else {
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (String key : params.keySet()) {
                    builder.addFormDataPart(key, params.get(key));
                }
                for (String key : files.keySet()) {
                    builder.addFormDataPart(key, files.get(key).getName(),
                            RequestBody.create(MediaType.parse("image/png"), files.get(key)));
                }
                requestBody = builder.build();
            }
            final Request request = defaultRequestBuilder().url(url).put(requestBody).build();

            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    dispatchFailure(context.getString(R.string.error_other_server), callBack);
                    LogUtil.log(e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String str = response.body().string();
                        LogUtil.log("response ----->" + str);
                        dispatchSuccess((T) str, callBack);
                    } else {
                        response.close();
                        dispatchFailure("\u670d\u52a1\u5668\u9519\u8bef", callBack);
                    }
                }
            });
            return call;
        } catch (Exception ex) {
            LogUtil.log(ex.toString());
            notifyFailure("\u5ba2\u6237\u7aef\u9519\u8bef", callBack);
            return null;
        }

    }

    /**
     * Blocks the calling thread, so it must run off the main thread, where Android forbids network
     * access. It sends none of the common headers and returns the body text whatever the status
     * code, or null on any exception.
     */
    private String executeGet(String url) {

        Request request = new Request.Builder().url(url).build();

        try {
            String s = client.newCall(request).execute().body().string();
            return s;
        } catch (Exception ex) {

        }
        return null;
    }

    /**
     * Same blocking pattern as executeGet, posting json with the JSON media type; it returns null
     * if anything throws.
     */
    private String executePost(String url, String json) {

        final RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
        final Request request = new Request.Builder().url(url).post(body).build();

        try {
            String s = client.newCall(request).execute().body().string();
            return s;
        } catch (Exception ex) {

        }
        return null;
    }

    /**
     * Fire-and-forget POST: a failure is ignored, and a response is only closed to free its
     * connection.
     */
    private void postWithoutCallback(String url, String json) {

        final RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
        final Request request = new Request.Builder().url(url).post(body).build();

        try {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    response.close();
                }
            });
        } catch (Exception ex) {

        }
    }


    /**
     * An unknown method code matches no case and returns null without sending anything or calling
     * callBack. A non-null Call can be used to cancel the request. fileParams is read only by the
     * two multipart types.
     */
    public <T> Call request(String url, int method, Map<String, String> params, Object t, Map<String, File> fileParams, ReqCallBack<T> callBack) {
        Call call = null;
        switch (method) {
            case REQUEST_DELETE:  //delete
                call = sendDelete(url, params, t, callBack);
                break;

            case REQUEST_GET: //get
                call = sendGet(url, params, t, callBack);
                break;

            case REQUEST_JSON_POST: //post json
                call = sendJsonRequest(url, params, t, callBack, REQUEST_JSON_POST);
                break;

            case REQUEST_FORM_POST: //post form
                call = sendFormPost(url, params, callBack);
                break;

            case REQUEST_JSON_PUT: //put json
                call = sendJsonRequest(url, params, t, callBack, REQUEST_JSON_PUT);
                break;

            case REQUEST_MULTIPART_POST: //post Multipart
                call = sendMultipartPost(url, params, fileParams, callBack);
                break;

            case REQUEST_MULTIPART_PUT: //put Multipart
                call = sendMultipartPut(url, params, fileParams, callBack);
                break;
        }
        return call;
    }

    /**
     * Called from OkHttp's background threads; routing through the notify methods moves each
     * callback onto the main thread.
     */
    private <T> void dispatchSuccess(T s, ReqCallBack<T> callBack) {
        notifySuccess(s, callBack);
    }

    private void dispatchFailure(String s, ReqCallBack callBack) {
        notifyFailure(s, callBack);
    }
}
