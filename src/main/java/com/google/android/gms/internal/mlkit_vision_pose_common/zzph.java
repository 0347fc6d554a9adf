/*
 * Wraps one zzbf taken from a zzpf builder; its getter is tagged 3 in zzco, while zzpj's getter of
 * the same shape is tagged 1.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

import androidx.annotation.Nullable;

public final class zzph {
    private final zzbf zza;

    public zzph(zzpf builder, zzpg extras) {
        this.zza = zzpf.zza(builder);
    }

    @zzco(zza=3) @Nullable
    public final zzbf zza() {
        return this.zza;
    }

}
