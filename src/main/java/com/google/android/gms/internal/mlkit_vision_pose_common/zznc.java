/*
 * Collects the five parts of a zzni through chained setters that return this; zzk then builds the
 * zzni, which reads the parts back with the static accessors. Two slots share the type zznf. The
 * setter zzd fills the one that zzni returns from zzd, and the setter zzc fills the one that zzni
 * returns from zzc, so swapping the two calls swaps the values without any error.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

public final class zznc {
    private zznd zza;
    private zznf zzb;
    private zznf zzc;
    private zzbf zzd;
    private zzng zze;

    public static zzbf zza(zznc builder) {
        return builder.zzd;
    }

    public static zznd zzg(zznc builder) {
        return builder.zza;
    }

    public static zznf zzh(zznc builder) {
        return builder.zzc;
    }

    public static zznf zzi(zznc builder) {
        return builder.zzb;
    }

    public static zzng zzj(zznc builder) {
        return builder.zze;
    }

    public final zznc zzb(zznd value) {
        this.zza = value;
        return this;
    }

    public final zznc zzc(zznf value) {
        this.zzc = value;
        return this;
    }

    public final zznc zzd(zznf value) {
        this.zzb = value;
        return this;
    }

    public final zznc zze(zzbf value) {
        this.zzd = value;
        return this;
    }

    public final zznc zzf(zzng value) {
        this.zze = value;
        return this;
    }

    public final zzni zzk() {
        return new zzni(this, null);
    }
}
