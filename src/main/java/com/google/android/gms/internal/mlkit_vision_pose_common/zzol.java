/*
 * Keeps the zzoj and the Integer read from a zzoi builder at construction. Each getter returns
 * null if the builder never set that value.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

import androidx.annotation.Nullable;

public final class zzol {
    private final zzoj zza;
    private final Integer zzb;

    public zzol(zzoi builder, zzok extras) {
        this.zza = zzoi.zzc(builder);
        this.zzb = zzoi.zze(builder);
    }

    @zzco(zza=1) @Nullable
    public final zzoj zza() {
        return this.zza;
    }

    @zzco(zza=2) @Nullable
    public final Integer zzb() {
        return this.zzb;
    }

}
