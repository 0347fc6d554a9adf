/*
 * Builder for zzot with four String fields that are set by chained calls and read back through
 * static accessors. zze builds a new zzot from the current values, and fields never set stay null.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

public final class zzor {
    private String zza;
    private String zzb;
    private String zzc;
    private String zzd;

    public static String zzf(zzor builder) {
        return builder.zzc;
    }

    public static String zzg(zzor builder) {
        return builder.zzd;
    }

    public static String zzh(zzor builder) {
        return builder.zzb;
    }

    public static String zzi(zzor builder) {
        return builder.zza;
    }

    /**
     * Setters and accessors both cross the field letters: zza sets zzc and zzd sets zza, while
     * accessor zzi reads zza and zzh reads zzb.
     */
    public final zzor zza(String unit) {
        this.zzc = unit;
        return this;
    }

    public final zzor zzb(String description) {
        this.zzd = description;
        return this;
    }

    public final zzor zzc(String valueType) {
        this.zzb = valueType;
        return this;
    }

    public final zzor zzd(String keyName) {
        this.zza = keyName;
        return this;
    }

    public final zzot zze() {
        return new zzot(this, null);
    }
}
