/*
 * Builder with a single String field; zza sets it and returns this, and zzb copies it into a new
 * zzoq.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

public final class zzoo {
    private String zza;

    public static String zzc(zzoo builder) {
        return builder.zza;
    }

    public final zzoo zza(String label) {
        this.zza = label;
        return this;
    }

    public final zzoq zzb() {
        return new zzoq(this, null);
    }
}
