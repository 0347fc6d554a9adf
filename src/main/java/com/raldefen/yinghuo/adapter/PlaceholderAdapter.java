/*
 * Declares an empty class in the adapter package, with no fields or methods.
 */
package com.raldefen.yinghuo.adapter;

public class PlaceholderAdapter {
}
