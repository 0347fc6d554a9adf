/*
 * Collects the six parts of a zznb step by step, and zzi then wraps the builder into a new zznb.
 * Each setter stores its value and returns this, so calls can be chained. The zznb reads the
 * fields back through the static accessors zza, zzb, zzj, zzk, zzl and zzm, so any field left
 * unset arrives there as null. The three Long setters keep only the low 63 bits.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

public final class zzmz {
    private zzlq zza;
    private zzlm zzb;
    private zzni zzc;
    private Long zzd;
    private Long zze;
    private Long zzf;

    // The mask clears the sign bit so only non-negative values are stored.
    public final zzmz zzf(Long value) {
        // The value is unboxed before the mask is applied, so a null argument throws a
        // NullPointerException. A negative value such as -5L is stored as 9223372036854775803,
        // while 42L stays 42.
        zzd = value & 0x7fffffffffffffffL;
        return this;
    }

    public final zzmz zzg(Long value) {
        zze = value & 0x7fffffffffffffffL;
        return this;
    }

    public final zzmz zzh(Long value) {
        zzf = value & 0x7fffffffffffffffL;
        return this;
    }

    public static zzlm zza(zzmz builder) {
        return builder.zzb;
    }

    public static zzlq zzb(zzmz builder) {
        return builder.zza;
    }

    public static zzni zzj(zzmz builder) {
        return builder.zzc;
    }

    public static Long zzk(zzmz builder) {
        return builder.zzd;
    }

    public static Long zzl(zzmz builder) {
        return builder.zze;
    }

    public static Long zzm(zzmz builder) {
        return builder.zzf;
    }

    public final zzmz zzc(zzni value) {
        this.zzc = value;
        return this;
    }

    public final zzmz zzd(zzlm value) {
        this.zzb = value;
        return this;
    }

    public final zzmz zze(zzlq value) {
        this.zza = value;
        return this;
    }

    /**
     * Each call builds a separate zznb from the fields as they are now, so setting fields
     * afterwards leaves earlier results unchanged.
     */
    public final zznb zzi() {
        return new zznb(this, null);
    }
}
