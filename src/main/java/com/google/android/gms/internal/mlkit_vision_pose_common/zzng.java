/*
 * Enumerates three run configs; zza returns each constant's fixed code, from 0 for the unknown one
 * up to 2.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

public enum zzng implements zzcm {
    RUN_CONFIG_UNKNOWN(0),
    RUN_CONFIG_DEFAULT(1),
    RUN_CONFIG_CPU_GPU_OPENCL(2);

    private final int zze;

    zzng(int value) {
        this.zze = value;
    }

    @Override
    public final int zza() {
        return zze;
    }
}
