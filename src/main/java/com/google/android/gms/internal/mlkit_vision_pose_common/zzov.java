/*
 * Collects the parts of one zzoy through chained setters, then zzr hands the builder to the zzoy
 * constructor. The parts are a zzoe, zzoh, zzot and zzoq, plus a zzow, a zzbf, a zzou code, a
 * zzpj, a Long and an Integer. The setters take finished objects rather than builders, so each
 * nested part is built first, for example with zzoc.zzi() for the zzoe.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

public final class zzov {
    private zzoe zza;
    private zzoh zzb;
    private zzot zzc;
    private zzoq zzd;
    private zzow zze;
    private zzbf zzf;
    private zzou zzg;
    private zzpj zzh;
    private Long zzi;
    private Integer zzj;

    /**
     * The static accessors let zzoy's constructor read the private fields. Their letters do not
     * match the fields: zzq reads zze, zzs reads zzh, zzt reads zzj and zzu reads zzi.
     */
    public static zzbf zza(zzov builder) {
        return builder.zzf;
    }

    public static zzoe zzb(zzov builder) {
        return builder.zza;
    }

    public static zzoh zzc(zzov builder) {
        return builder.zzb;
    }

    public static zzoq zzd(zzov builder) {
        return builder.zzd;
    }

    public static zzot zze(zzov builder) {
        return builder.zzc;
    }

    public static zzou zzf(zzov builder) {
        return builder.zzg;
    }

    public static zzow zzq(zzov builder) {
        return builder.zze;
    }

    public static zzpj zzs(zzov builder) {
        return builder.zzh;
    }

    public static Integer zzt(zzov builder) {
        return builder.zzj;
    }

    public static Long zzu(zzov builder) {
        return builder.zzi;
    }

    /**
     * The setters are not in field order: zzg fills zzd, zzj fills zza, zzk fills the Integer zzj
     * and zzo fills the Long zzi. Each returns this, so the calls can be chained in any order.
     */
    public final zzov zzg(zzoq label) {
        this.zzd = label;
        return this;
    }

    public final zzov zzh(zzou status) {
        this.zzg = status;
        return this;
    }

    public final zzov zzi(zzbf details) {
        this.zzf = details;
        return this;
    }

    public final zzov zzj(zzoe event) {
        this.zza = event;
        return this;
    }

    public final zzov zzk(Integer sampleCount) {
        this.zzj = sampleCount;
        return this;
    }

    public final zzov zzl(zzoh asset) {
        this.zzb = asset;
        return this;
    }

    public final zzov zzm(zzot metric) {
        this.zzc = metric;
        return this;
    }

    public final zzov zzn(zzow attributes) {
        this.zze = attributes;
        return this;
    }

    public final zzov zzo(Long timestampMicros) {
        this.zzi = timestampMicros;
        return this;
    }

    public final zzov zzp(zzpj session) {
        this.zzh = session;
        return this;
    }

    /**
     * Each call creates a new zzoy that holds the same object references the builder has at that
     * moment. Nothing is cleared, so the builder can be reused.
     */
    public final zzoy zzr() {
        return new zzoy(this, null);
    }
}
