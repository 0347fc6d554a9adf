/*
 * One log event on its way to the sinks: a zzlz builder plus the system info that the logger
 * fills in. zza sets the event type and zzb the system info; zzc copies the system info into the
 * builder and builds the zzmb record, so each call reflects the values set so far.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

public final class zzqr {
    private final zzlz zza;
    private zznv zzb = new zznv();

    private zzqr(zzlz builder) {
        this.zza = builder;
    }

    public static zzqr zzd(zzlz builder) {
        return new zzqr(builder);
    }

    public final zzqr zza(zzly type) {
        zza.zze(type);
        return this;
    }

    public final zzqr zzb(zznv systemInfo) {
        this.zzb = systemInfo;
        return this;
    }

    public final zzmb zzc() {
        zza.zzf(zzb.zzm());
        return zza.zzp();
    }
}
