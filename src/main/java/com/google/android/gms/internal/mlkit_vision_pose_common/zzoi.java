/*
 * Builder for zzol that holds a zzoj value and an Integer; zzd copies both into a new zzol.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

public final class zzoi {
    private zzoj zza;
    private Integer zzb;

    public static zzoj zzc(zzoi builder) {
        return builder.zza;
    }

    public static Integer zze(zzoi builder) {
        return builder.zzb;
    }

    /**
     * The setter letters cross the fields: zza stores the Integer in zzb, and zzb stores the zzoj
     * in zza.
     */
    public final zzoi zza(Integer threadCount) {
        this.zzb = threadCount;
        return this;
    }

    public final zzoi zzb(zzoj source) {
        this.zza = source;
        return this;
    }

    public final zzol zzd() {
        return new zzol(this, null);
    }
}
