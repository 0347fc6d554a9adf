/*
 * State check: zzd throws IllegalStateException when the state the caller relies on does not hold.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

public final class zzt {
    private zzt() {}

    public static void zzd(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
