/*
 * A contract for a single pair of name and value strings, both read through getters.
 */
package com.raldefen.yinghuo.models.http;

public interface NameValuePair {
    String getName();

    String getValue();
}
