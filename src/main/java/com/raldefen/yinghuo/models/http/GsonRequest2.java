/*
 * A Volley request that turns any body object into JSON text with Gson and sends it. It then
 * decodes the reply either as raw text or, with Gson, into the class given to the constructor. The
 * constructors set that class to String when none is given. That lets parseNetworkResponse take
 * its raw-text branch. The decoded value reaches the caller through deliverResponse, which hands
 * it to the stored listener.
 */
package com.raldefen.yinghuo.models.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

public class GsonRequest2<T> extends JsonRequest<T> {
    private Gson gson = new Gson();
    private Class<T> clazz;
    private Response.Listener<T> listener;

    public GsonRequest2(int method, String url,Object body, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The body is serialized before the fields are set, because the super call must come
        // first. Gson writes a null body as the text "null".
        super(method, url, new Gson().toJson(body), listener, errorListener);
        this.clazz = clazz;
        this.listener = listener;
        // A null class falls back to String, so the reply is passed on undecoded. The cast is
        // unchecked and holds only when T is String.
        if (this.clazz==null){
            this.clazz= (Class<T>) String.class;
        }
    }

    public GsonRequest2(String url,Object body, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Same as the other constructor, but it always sends GET while still attaching the JSON
        // body.
        super(Method.GET, url, new Gson().toJson(body), listener, errorListener);
        this.clazz = clazz;
        this.listener = listener;
        if (this.clazz==null){
            this.clazz= (Class<T>) String.class;
        }
    }

    @Override
    public Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the reply's Content-Type header, or Volley's default when
            // that header has none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // String responses are delivered as-is, without Gson parsing
            if (String.class.getName().equals(clazz.getName())){
                return Response.success((T) json,
                        HttpHeaderParser.parseCacheHeaders(response));
            }
            // Only an unsupported charset is caught and turned into a ParseError.
            return Response.success(gson.fromJson(json, clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public void deliverResponse(T response) {
        // The listener is captured in the constructor, so the listener and error listener given
        // there are the only receivers.
        listener.onResponse(response);
    }


}
