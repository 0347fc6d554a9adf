/*
 * Holds an immutable snapshot of the five parts set on a zznr builder, copied in the constructor
 * through zznr's static accessors. Getters may return null. The Long part, reached through zze,
 * carries zzco number 1, and the three zzbf parts carry numbers 2 to 4.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

import androidx.annotation.Nullable;

public final class zznu {
    private final Long zza;
    private final zzbf zzb;
    private final zzbf zzc;
    private final zzbf zzd;
    private final Integer zze;

    public zznu(zznr builder, zznt unused) {
        zza = zznr.zzk(builder);
        zzb = zznr.zza(builder);
        zzc = zznr.zzb(builder);
        zzd = zznr.zzc(builder);
        zze = zznr.zzj(builder);
    }

    @Nullable
    @zzco(zza = 2)
    public final zzbf zza() {
        return zzb;
    }

    @Nullable
    @zzco(zza = 3)
    public final zzbf zzb() {
        return zzc;
    }

    @Nullable
    @zzco(zza = 4)
    public final zzbf zzc() {
        return zzd;
    }

    @Nullable
    @zzco(zza = 5)
    public final Integer zzd() {
        return zze;
    }

    @Nullable
    @zzco(zza = 1)
    public final Long zze() {
        return zza;
    }
}
