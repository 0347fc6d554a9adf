/*
 * Holds seven optional parts of one encodable record, copied once from a zzlz builder and
 * afterwards only read. The constructor pulls each part through zzlz's static accessors, so values
 * set on the builder later never reach an existing zzmb. Each getter may return null for an unset
 * part and carries its own zzco number. Getter names do not follow field names: zzg returns the
 * zznx part, and zza returns the zzbf part.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

import androidx.annotation.Nullable;

import com.google.firebase.encoders.annotations.Encodable;

@Encodable
public final class zzmb {
    private final zznx zza;
    private final zzly zzb;
    private final zzlw zzc;
    private final zznb zzd;
    private final zzfw zze;
    private final zzbf zzf;
    private final zznu zzg;

    public zzmb(zzlz builder, zzma unused) {
        zza = zzlz.zzo(builder);
        zzb = zzlz.zzd(builder);
        zzc = zzlz.zzc(builder);
        zzd = zzlz.zzm(builder);
        zze = zzlz.zzb(builder);
        zzf = zzlz.zza(builder);
        zzg = zzlz.zzn(builder);
    }

    @Nullable
    @zzco(zza = 69)
    public final zzbf zza() {
        return zzf;
    }

    @Nullable
    @zzco(zza = 46)
    public final zzfw zzb() {
        return zze;
    }

    @Nullable
    @zzco(zza = 61)
    public final zzlw zzc() {
        return zzc;
    }

    @Nullable
    @zzco(zza = 2)
    public final zzly zzd() {
        return zzb;
    }

    @Nullable
    @zzco(zza = 44)
    public final zznb zze() {
        return zzd;
    }

    @Nullable
    @zzco(zza = 42)
    public final zznu zzf() {
        return zzg;
    }

    @Nullable
    @zzco(zza = 1)
    public final zznx zzg() {
        return zza;
    }
}
