/*
 * Stand-in for com.sina.weibo.sdk.api.TextObject (Sina Weibo SDK, not served by Maven Central).
 * Written for this project: the text of a Weibo post.
 */
package com.sina.weibo.sdk.api;

public class TextObject {

    public String text;
}
