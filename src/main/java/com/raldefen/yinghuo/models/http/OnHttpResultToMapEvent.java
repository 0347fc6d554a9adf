/*
 * A callback for an HTTP result, overloaded to receive either a parsed BaseResponse or raw text,
 * plus a flag, the input, a status code and an identifier.
 */
package com.raldefen.yinghuo.models.http;

import com.raldefen.yinghuo.bean.BaseResponse;

public interface OnHttpResultToMapEvent {
    //执行HTTP1
    void httpResultToMapEvent(boolean bool, BaseResponse resultEntity, String inputObj, int statusCode, String identifierCode);

    void httpResultToMapEvent(boolean bool, String resultEntity, String inputObj, int statusCode,
                              String identifierCode);

}
