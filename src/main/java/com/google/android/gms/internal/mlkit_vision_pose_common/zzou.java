/*
 * Five constants with int codes 0 to 4, returned by zza; zzov stores one and zzoy returns it from
 * zzf.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

public enum zzou implements zzcm {
    UNKNOWN(0),
    SUCCESS(1),
    PIPELINE_ERROR(2),
    CANNOT_ACCESS_STORAGE(3),
    CANNOT_GET_SYSTEM_INFO(4);

    private final int zzg;

    zzou(int code) {
        this.zzg = code;
    }

    @Override
    public final int zza() {
        return this.zzg;
    }
}
