/*
 * Keeps the zzpb value and the Float copied from a zzpa builder; each getter returns null if the
 * builder never set that value.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

import androidx.annotation.Nullable;

public final class zzpd {
    private final zzpb zza;
    private final Float zzb;

    public zzpd(zzpa builder, zzpc extras) {
        this.zza = zzpa.zzc(builder);
        this.zzb = zzpa.zze(builder);
    }

    @zzco(zza=1) @Nullable
    public final zzpb zza() {
        return this.zza;
    }

    @zzco(zza=2) @Nullable
    public final Float zzb() {
        return this.zzb;
    }

}
