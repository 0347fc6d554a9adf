/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

public final class zzmc {}
