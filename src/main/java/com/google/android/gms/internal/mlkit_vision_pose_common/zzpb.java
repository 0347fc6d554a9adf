/*
 * Six constants, each with a fixed int code returned by zza for zzcm. The codes run 0 to 5 in
 * declaration order, with UNKNOWN_METRIC as 0.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

public enum zzpb implements zzcm {
    UNKNOWN_METRIC(0),
    MEAN_ABSOLUTE_ERROR(1),
    MEAN_SQUARED_ERROR(2),
    ROOT_MEAN_SQUARED_ERROR(3),
    KL_DIVERGENCE(4),
    SYMMETRIC_KL_DIVERGENCE(5);

    private final int zzh;

    zzpb(int code) {
        this.zzh = code;
    }

    @Override
    public final int zza() {
        return this.zzh;
    }
}
