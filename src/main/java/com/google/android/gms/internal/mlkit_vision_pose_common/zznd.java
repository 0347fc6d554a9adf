/*
 * Enumerates three modes, each with a fixed int code that zza returns: 0, 1 and 2 in declaration
 * order.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

public enum zznd implements zzcm {
    INVALID_MODE(0),
    STREAM(1),
    SINGLE_IMAGE(2);

    private final int zze;

    zznd(int value) {
        this.zze = value;
    }

    @Override
    public final int zza() {
        return zze;
    }
}
