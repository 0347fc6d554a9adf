/*
 * Holds one Integer and seven Strings read from a zzoc builder and returned by nullable getters. A
 * zzov takes a finished zzoe, and zzoy returns it from zzb.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

import androidx.annotation.Nullable;

public final class zzoe {
    private final Integer zza;
    private final String zzb;
    private final String zzc;
    private final String zzd;
    private final String zze;
    private final String zzf;
    private final String zzg;
    private final String zzh;

    /**
     * The path from setter to getter crosses letters: the String set by zzoc.zzf is read by
     * accessor zzp, stored in zzb here, and returned by zzg under tag 2.
     */
    public zzoe(zzoc builder, zzod extras) {
        this.zza = zzoc.zzj(builder);
        this.zzb = zzoc.zzp(builder);
        this.zzc = zzoc.zzk(builder);
        this.zzd = zzoc.zzl(builder);
        this.zze = zzoc.zzm(builder);
        this.zzf = zzoc.zzn(builder);
        this.zzg = zzoc.zzo(builder);
        this.zzh = zzoc.zzq(builder);
    }

    /**
     * The zzco numbers 1 to 8 are each used once. Getters zzb to zzf return fields zzc to zzg,
     * shifted by one letter.
     */
    @zzco(zza=1) @Nullable
    public final Integer zza() {
        return this.zza;
    }

    @zzco(zza=3) @Nullable
    public final String zzb() {
        return this.zzc;
    }

    @zzco(zza=4) @Nullable
    public final String zzc() {
        return this.zzd;
    }

    @zzco(zza=5) @Nullable
    public final String zzd() {
        return this.zze;
    }

    @zzco(zza=6) @Nullable
    public final String zze() {
        return this.zzf;
    }

    @zzco(zza=7) @Nullable
    public final String zzf() {
        return this.zzg;
    }

    @zzco(zza=2) @Nullable
    public final String zzg() {
        return this.zzb;
    }

    @zzco(zza=8) @Nullable
    public final String zzh() {
        return this.zzh;
    }

}
