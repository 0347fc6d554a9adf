/*
 * Enumerates three performance levels, each with the int code 0, 1 or 2 that zza returns.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

public enum zznf implements zzcm {
    UNKNOWN_PERFORMANCE(0),
    FAST(1),
    ACCURATE(2);

    private final int zze;

    zznf(int value) {
        this.zze = value;
    }

    @Override
    public final int zza() {
        return zze;
    }
}
