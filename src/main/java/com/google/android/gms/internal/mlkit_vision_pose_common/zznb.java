/*
 * Holds an immutable snapshot of the six parts set on a zzmz builder, copied once in the
 * constructor through zzmz's static accessors. Every getter may return null for an unset part and
 * carries a distinct zzco number from 1 to 6. Getter names do not match field names; for example,
 * zza returns the zzlm part numbered 2.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

import androidx.annotation.Nullable;

public final class zznb {
    private final zzlq zza;
    private final zzlm zzb;
    private final zzni zzc;
    private final Long zzd;
    private final Long zze;
    private final Long zzf;

    public zznb(zzmz builder, zzna unused) {
        zza = zzmz.zzb(builder);
        zzb = zzmz.zza(builder);
        zzc = zzmz.zzj(builder);
        zzd = zzmz.zzk(builder);
        zze = zzmz.zzl(builder);
        zzf = zzmz.zzm(builder);
    }

    @Nullable
    @zzco(zza = 2)
    public final zzlm zza() {
        return zzb;
    }

    @Nullable
    @zzco(zza = 1)
    public final zzlq zzb() {
        return zza;
    }

    @Nullable
    @zzco(zza = 3)
    public final zzni zzc() {
        return zzc;
    }

    @Nullable
    @zzco(zza = 4)
    public final Long zzd() {
        return zzd;
    }

    @Nullable
    @zzco(zza = 5)
    public final Long zze() {
        return zze;
    }

    @Nullable
    @zzco(zza = 6)
    public final Long zzf() {
        return zzf;
    }
}
