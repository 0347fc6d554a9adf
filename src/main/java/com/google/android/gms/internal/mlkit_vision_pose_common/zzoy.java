/*
 * Holds the ten values of a zzov builder in final fields, each returned by a nullable getter; any
 * part left unset in the builder is null here. Nested objects are shared by reference with the
 * builder, not copied.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

import androidx.annotation.Nullable;

public final class zzoy {
    private final zzoe zza;
    private final zzoh zzb;
    private final zzot zzc;
    private final zzoq zzd;
    private final zzow zze;
    private final zzbf zzf;
    private final zzou zzg;
    private final zzpj zzh;
    private final Long zzi;
    private final Integer zzj;

    /**
     * Fills every field through zzov's static accessors, and the mapping is crosswise; for
     * example, zzf comes from zza and zze from zzq. Keep each accessor and field paired when
     * editing.
     */
    public zzoy(zzov builder, zzox extras) {
        this.zza = zzov.zzb(builder);
        this.zzb = zzov.zzc(builder);
        this.zzc = zzov.zze(builder);
        this.zzd = zzov.zzd(builder);
        this.zze = zzov.zzq(builder);
        this.zzf = zzov.zza(builder);
        this.zzg = zzov.zzf(builder);
        this.zzh = zzov.zzs(builder);
        this.zzi = zzov.zzu(builder);
        this.zzj = zzov.zzt(builder);
    }

    /**
     * Across the getters the zzco numbers are 1, 3, 4, 5 and 7 to 12, and none carries 2 or 6. The
     * Integer getter zzi is tagged 12 while the Long getter zzj is tagged 11.
     */
    @zzco(zza=8) @Nullable
    public final zzbf zza() {
        return this.zzf;
    }

    @zzco(zza=1) @Nullable
    public final zzoe zzb() {
        return this.zza;
    }

    @zzco(zza=3) @Nullable
    public final zzoh zzc() {
        return this.zzb;
    }

    @zzco(zza=5) @Nullable
    public final zzoq zzd() {
        return this.zzd;
    }

    @zzco(zza=4) @Nullable
    public final zzot zze() {
        return this.zzc;
    }

    @zzco(zza=9) @Nullable
    public final zzou zzf() {
        return this.zzg;
    }

    @zzco(zza=7) @Nullable
    public final zzow zzg() {
        return this.zze;
    }

    @zzco(zza=10) @Nullable
    public final zzpj zzh() {
        return this.zzh;
    }

    @zzco(zza=12) @Nullable
    public final Integer zzi() {
        return this.zzj;
    }

    @zzco(zza=11) @Nullable
    public final Long zzj() {
        return this.zzi;
    }

}
