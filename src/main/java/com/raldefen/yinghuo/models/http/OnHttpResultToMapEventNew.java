/*
 * A callback for an HTTP result, overloaded to take either an Object or a String result, plus a
 * flag, the input, a status code and a string map.
 */
package com.raldefen.yinghuo.models.http;

import java.util.Map;

public interface OnHttpResultToMapEventNew {
    //执行HTTP1
    void httpResultToMapEventNew(boolean bool, Object resultEntity, String inputObj, int statusCode,
                                 Map<String, String> params);

    void httpResultToMapEventNew(boolean bool, String resultEntity, String inputObj, int statusCode,
                                 Map<String, String> params);
}
