/*
 * Holds four final, possibly null Strings copied from a zzor builder when the object is
 * constructed.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

import androidx.annotation.Nullable;

public final class zzot {
    private final String zza;
    private final String zzb;
    private final String zzc;
    private final String zzd;

    public zzot(zzor builder, zzos extras) {
        this.zza = zzor.zzi(builder);
        this.zzb = zzor.zzh(builder);
        this.zzc = zzor.zzf(builder);
        this.zzd = zzor.zzg(builder);
    }

    /**
     * Getters, fields and zzco numbers are crossed: zza returns zzc under tag 3, zzc returns zzb
     * under tag 2, and zzd returns zza under tag 1.
     */
    @zzco(zza=3) @Nullable
    public final String zza() {
        return this.zzc;
    }

    @zzco(zza=4) @Nullable
    public final String zzb() {
        return this.zzd;
    }

    @zzco(zza=2) @Nullable
    public final String zzc() {
        return this.zzb;
    }

    @zzco(zza=1) @Nullable
    public final String zzd() {
        return this.zza;
    }

}
