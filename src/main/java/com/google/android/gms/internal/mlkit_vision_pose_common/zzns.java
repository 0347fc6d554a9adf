/*
 * Error codes that RequestMetricsCollector counts for an installation request: RPC_ERROR for a call
 * that failed, RPC_EXPONENTIAL_BACKOFF_FAILED when every retry zzru made has failed. zza returns
 * the code.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

public enum zzns implements zzcm {
    RPC_ERROR(1),
    RPC_EXPONENTIAL_BACKOFF_FAILED(2);

    private final int zzd;

    zzns(int code) {
        this.zzd = code;
    }

    @Override
    public final int zza() {
        return this.zzd;
    }
}
