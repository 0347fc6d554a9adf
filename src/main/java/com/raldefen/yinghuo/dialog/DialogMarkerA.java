/*
 * Declares an empty final class with no fields, methods or behaviour.
 */
package com.raldefen.yinghuo.dialog;

public final class DialogMarkerA {
}
