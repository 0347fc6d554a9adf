/*
 * Builder for zzoh that holds three Strings. Setters zza, zzb and zzc fill the field with the same
 * letter and return this, and zzd passes the builder to a new zzoh.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

public final class zzof {
    private String zza;
    private String zzb;
    private String zzc;

    /**
     * The static accessors zze, zzf and zzg return zza, zzb and zzc, so that zzoh's constructor
     * can reach these private fields.
     */
    public static String zze(zzof builder) {
        return builder.zza;
    }

    public static String zzf(zzof builder) {
        return builder.zzb;
    }

    public static String zzg(zzof builder) {
        return builder.zzc;
    }

    public final zzof zza(String name) {
        this.zza = name;
        return this;
    }

    public final zzof zzb(String path) {
        this.zzb = path;
        return this;
    }

    public final zzof zzc(String format) {
        this.zzc = format;
        return this;
    }

    public final zzoh zzd() {
        return new zzoh(this, null);
    }
}
