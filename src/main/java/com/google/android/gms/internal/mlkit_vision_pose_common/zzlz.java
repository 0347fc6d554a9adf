/*
 * Collects the parts of one zzmb log record through chained setters, and zzp builds the record,
 * which reads the parts through the static accessors. The setters used here are zze for the event
 * type, zzf for the system info, zzj for the request metrics and zzk for the pose detector part;
 * the zzlw, zzfw and zzbf parts have no setter and stay null.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

public final class zzlz {
    private zznx zza;
    private zzly zzb;
    private zzlw zzc;
    private zznb zzd;
    private zzfw zze;
    private zzbf zzf;
    private zznu zzg;

    public static zzbf zza(zzlz builder) {
        return builder.zzf;
    }

    public static zzfw zzb(zzlz builder) {
        return builder.zze;
    }

    public static zzlw zzc(zzlz builder) {
        return builder.zzc;
    }

    public static zzly zzd(zzlz builder) {
        return builder.zzb;
    }

    public static zznb zzm(zzlz builder) {
        return builder.zzd;
    }

    public static zznu zzn(zzlz builder) {
        return builder.zzg;
    }

    public static zznx zzo(zzlz builder) {
        return builder.zza;
    }

    public final zzlz zze(zzly type) {
        this.zzb = type;
        return this;
    }

    public final zzlz zzf(zznx systemInfo) {
        this.zza = systemInfo;
        return this;
    }

    public final zzlz zzj(zznu metrics) {
        this.zzg = metrics;
        return this;
    }

    public final zzlz zzk(zznb poseEvent) {
        this.zzd = poseEvent;
        return this;
    }

    public final zzmb zzp() {
        return new zzmb(this, null);
    }
}
