/*
 * Holds five optional parts, copied once from a zznc builder, and compares by value. equals
 * accepts the same reference, rejects anything that is not a zzni, and then compares all five
 * fields with the null-safe Objects.equal, so two unset fields count as equal. hashCode combines
 * the same five fields, which keeps equal objects on equal hashes; a field added to one method
 * must also be added to the other. Getters may return null and carry zzco numbers 1 to 5.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.Objects;

public final class zzni {
    private final zznd zza;
    private final zznf zzb;
    private final zznf zzc;
    private final zzbf zzd;
    private final zzng zze;

    @Override
    public final boolean equals(@Nullable Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof zzni)) {
            return false;
        }
        zzni other = (zzni) o;
        return Objects.equal(zza, other.zza) && Objects.equal(zzb, other.zzb) && Objects.equal(zzc, other.zzc)
                && Objects.equal(zzd, other.zzd) && Objects.equal(zze, other.zze);
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(zza, zzb, zzc, zzd, zze);
    }

    public zzni(zznc builder, zznh unused) {
        zza = zznc.zzg(builder);
        zzb = zznc.zzi(builder);
        zzc = zznc.zzh(builder);
        zzd = zznc.zza(builder);
        zze = zznc.zzj(builder);
    }

    @Nullable
    @zzco(zza = 4)
    public final zzbf zza() {
        return zzd;
    }

    @Nullable
    @zzco(zza = 1)
    public final zznd zzb() {
        return zza;
    }

    @Nullable
    @zzco(zza = 3)
    public final zznf zzc() {
        return zzc;
    }

    @Nullable
    @zzco(zza = 2)
    public final zznf zzd() {
        return zzb;
    }

    @Nullable
    @zzco(zza = 5)
    public final zzng zze() {
        return zze;
    }
}
