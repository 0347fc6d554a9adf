/*
 * Four constants whose fixed int codes, 0 to 3 in declaration order, are returned by zza.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

public enum zzoj implements zzcm {
    UNKNOWN_SOURCE(0),
    MLKIT(1),
    NNAPI(2),
    OPEN_GL(3);

    private final int zzf;

    zzoj(int code) {
        this.zzf = code;
    }

    @Override
    public final int zza() {
        return this.zzf;
    }
}
