/*
 * Builder for zzpd that holds a zzpb value and a Float. zza and zzb set them and return this, and
 * zzd copies both into a new zzpd.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

public final class zzpa {
    private zzpb zza;
    private Float zzb;

    public static zzpb zzc(zzpa builder) {
        return builder.zza;
    }

    public static Float zze(zzpa builder) {
        return builder.zzb;
    }

    public final zzpa zza(zzpb metric) {
        this.zza = metric;
        return this;
    }

    public final zzpa zzb(Float threshold) {
        this.zzb = threshold;
        return this;
    }

    public final zzpd zzd() {
        return new zzpd(this, null);
    }
}
