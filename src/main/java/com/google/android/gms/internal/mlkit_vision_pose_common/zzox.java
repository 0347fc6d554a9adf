/*
 * An empty final class with no members; zzoy's constructor takes it as its second parameter.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

public final class zzox {
}
