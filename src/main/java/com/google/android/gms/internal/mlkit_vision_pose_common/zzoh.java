/*
 * Keeps three final Strings copied from a zzof builder in letter order. zza returns what zzof.zza
 * set, and likewise for zzb and zzc; the getters are tagged 1 to 3.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

import androidx.annotation.Nullable;

public final class zzoh {
    private final String zza;
    private final String zzb;
    private final String zzc;

    public zzoh(zzof builder, zzog extras) {
        this.zza = zzof.zze(builder);
        this.zzb = zzof.zzf(builder);
        this.zzc = zzof.zzg(builder);
    }

    @zzco(zza=1) @Nullable
    public final String zza() {
        return this.zza;
    }

    @zzco(zza=2) @Nullable
    public final String zzb() {
        return this.zzb;
    }

    @zzco(zza=3) @Nullable
    public final String zzc() {
        return this.zzc;
    }

}
