/*
 * Declares an empty, non-final class with no fields, methods or behaviour.
 */
package com.raldefen.yinghuo.dialog;

public class DialogMarkerC {
}
