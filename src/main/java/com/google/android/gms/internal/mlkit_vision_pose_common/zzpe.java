/*
 * Builder holding one zzbf reference; zzb sets it and returns this, and zzc wraps the current
 * value in a new zzpj.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

public final class zzpe {
    private zzbf zza;

    public static zzbf zza(zzpe builder) {
        return builder.zza;
    }

    public final zzpe zzb(zzbf details) {
        this.zza = details;
        return this;
    }

    public final zzpj zzc() {
        return new zzpj(this, null);
    }
}
