/*
 * Empty final class that appears only as the ignored second constructor parameter of zzni.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

public final class zznh {}
