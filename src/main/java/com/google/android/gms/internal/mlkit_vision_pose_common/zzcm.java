/*
 * Implemented by the enums of this package; zza returns the fixed number a constant is written as.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

public interface zzcm {
    int zza();
}
