/*
 * A Volley request that decodes the response body with Gson into an instance of the class given at
 * construction, then hands that object to the success listener. Volley calls parseNetworkResponse
 * on a worker thread and then deliverResponse with the parsed value; failures go to the error
 * listener passed to the superclass.
 */
package com.raldefen.yinghuo.models.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

public class GsonRequest<T> extends Request<T> {

    private final Response.Listener<T> listener;
    private Gson gson = new Gson();
    private Class<T> clazz;

    public GsonRequest(int method, String url,Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
    }

    public GsonRequest(String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, clazz, listener, errorListener);
    }

    @Override
    public Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The bytes are decoded with the charset named in the Content-Type header;
            // HttpHeaderParser falls back to ISO-8859-1 when the header names none.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The cache entry is built from the response headers, so Volley's cache can serve this
            // response again later.
            return Response.success(gson.fromJson(jsonString, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Only an unsupported charset name ends up here, and it is reported to the error
            // listener as a ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
