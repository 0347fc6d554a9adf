/*
 * Empty final class that appears only as the ignored last constructor parameter of zzol.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

public final class zzok {}
