/*
 * Wraps one zzbf read from a zzpe builder; zzov stores a zzpj, and zzoy returns it from zzh.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

import androidx.annotation.Nullable;

public final class zzpj {
    private final zzbf zza;

    public zzpj(zzpe builder, zzpi extras) {
        this.zza = zzpe.zza(builder);
    }

    @zzco(zza=1) @Nullable
    public final zzbf zza() {
        return this.zza;
    }

}
