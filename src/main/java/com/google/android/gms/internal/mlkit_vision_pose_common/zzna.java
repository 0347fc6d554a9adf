/*
 * Empty final class that appears only as the ignored second constructor parameter of zznb.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

public final class zzna {}
