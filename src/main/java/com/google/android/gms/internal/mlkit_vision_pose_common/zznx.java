/*
 * Holds eleven values (five Strings, a zzbf, three Booleans and two Integers) copied once from a
 * zznv builder and returned by getters marked nullable. A value the builder never set is null
 * here. The fields are final and assigned only in the constructor, so reassigning the builder's
 * values afterwards does not change an object already built.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

import androidx.annotation.Nullable;

public final class zznx {
    private final String zza;
    private final String zzb;
    private final String zzc;
    private final String zzd;
    private final zzbf zze;
    private final String zzf;
    private final Boolean zzg;
    private final Boolean zzh;
    private final Boolean zzi;
    private final Integer zzj;
    private final Integer zzk;

    /**
     * Each field is read through a static zznv accessor whose letter does not match the field; for
     * example, zzc comes from zzv and zzf from zzu. A new field therefore needs both its accessor
     * and the matching assignment here.
     */
    public zznx(zznv builder, zznw extras) {
        this.zza = zznv.zzs(builder);
        this.zzb = zznv.zzt(builder);
        this.zzc = zznv.zzv(builder);
        this.zzd = zznv.zzw(builder);
        this.zze = zznv.zza(builder);
        this.zzf = zznv.zzu(builder);
        this.zzg = zznv.zzn(builder);
        this.zzh = zznv.zzp(builder);
        this.zzi = zznv.zzo(builder);
        this.zzj = zznv.zzq(builder);
        this.zzk = zznv.zzr(builder);
    }

    /**
     * Neither the getter order nor the zzco numbers follow field order: zza returns zze and is
     * tagged 8, while zzg returns zza and is tagged 1. The numbers 3, 6 and 7 appear on no getter,
     * so keep each number with its field when renaming.
     */
    @zzco(zza=8) @Nullable
    public final zzbf zza() {
        return this.zze;
    }

    @zzco(zza=10) @Nullable
    public final Boolean zzb() {
        return this.zzg;
    }

    @zzco(zza=12) @Nullable
    public final Boolean zzc() {
        return this.zzi;
    }

    @zzco(zza=11) @Nullable
    public final Boolean zzd() {
        return this.zzh;
    }

    @zzco(zza=13) @Nullable
    public final Integer zze() {
        return this.zzj;
    }

    @zzco(zza=14) @Nullable
    public final Integer zzf() {
        return this.zzk;
    }

    @zzco(zza=1) @Nullable
    public final String zzg() {
        return this.zza;
    }

    @zzco(zza=2) @Nullable
    public final String zzh() {
        return this.zzb;
    }

    @zzco(zza=9) @Nullable
    public final String zzi() {
        return this.zzf;
    }

    @zzco(zza=4) @Nullable
    public final String zzj() {
        return this.zzc;
    }

    @zzco(zza=5) @Nullable
    public final String zzk() {
        return this.zzd;
    }

}
