/*
 * An empty final utility class holding no fields or methods.
 */
package com.raldefen.yinghuo.utils;

public final class ReservedUtils {
}
