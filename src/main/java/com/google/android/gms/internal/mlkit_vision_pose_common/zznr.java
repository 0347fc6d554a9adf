/*
 * Collects the five parts of a zznu through chained setters that return this; zzi then builds the
 * zznu, which reads the parts through the static accessors. The three zzbf slots are easy to
 * confuse: setter zze fills the slot that accessor zza reads, zzg fills the one zzb reads, and zzh
 * fills the one zzc reads.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

public final class zznr {
    private Long zza;
    private zzbf zzb;
    private zzbf zzc;
    private zzbf zzd;
    private Integer zze;

    // The mask clears the sign bit so only non-negative values are stored.
    public final zznr zzd(Long value) {
        // Unboxing a null argument throws a NullPointerException; -1L is stored as
        // 9223372036854775807.
        zza = value & 0x7fffffffffffffffL;
        return this;
    }

    public static zzbf zza(zznr builder) {
        return builder.zzb;
    }

    public static zzbf zzb(zznr builder) {
        return builder.zzc;
    }

    public static zzbf zzc(zznr builder) {
        return builder.zzd;
    }

    public static Integer zzj(zznr builder) {
        return builder.zze;
    }

    public static Long zzk(zznr builder) {
        return builder.zza;
    }

    public final zznr zze(zzbf value) {
        this.zzb = value;
        return this;
    }

    public final zznr zzf(Integer value) {
        this.zze = value;
        return this;
    }

    public final zznr zzg(zzbf value) {
        this.zzc = value;
        return this;
    }

    public final zznr zzh(zzbf value) {
        this.zzd = value;
        return this;
    }

    public final zznu zzi() {
        return new zznu(this, null);
    }
}
