/*
 * Builder holding one zzbf reference; zzb sets it and returns this, and zzc wraps the current
 * value in a new zzph.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

public final class zzpf {
    private zzbf zza;

    public static zzbf zza(zzpf builder) {
        return builder.zza;
    }

    public final zzpf zzb(zzbf details) {
        this.zza = details;
        return this;
    }

    public final zzph zzc() {
        return new zzph(this, null);
    }
}
