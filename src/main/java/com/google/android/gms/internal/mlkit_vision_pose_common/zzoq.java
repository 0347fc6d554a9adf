/*
 * Holds the single String copied from a zzoo builder; zzov stores a zzoq and zzoy returns it from
 * zzd.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

import androidx.annotation.Nullable;

public final class zzoq {
    private final String zza;

    public zzoq(zzoo builder, zzop extras) {
        this.zza = zzoo.zzc(builder);
    }

    @zzco(zza=1) @Nullable
    public final String zza() {
        return this.zza;
    }

}
