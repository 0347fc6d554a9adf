/*
 * Collects the values for one zzoe through chained setters and hands itself to the zzoe
 * constructor in zzi. Each setter stores its argument and returns this, so a value set twice keeps
 * the last call. Every field starts null, and the static accessors let zzoe read the private
 * fields.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

public final class zzoc {
    private Integer zza;
    private String zzb;
    private String zzc;
    private String zzd;
    private String zze;
    private String zzf;
    private String zzg;
    private String zzh;

    /**
     * The accessor letters do not follow the fields: zzj returns the Integer zza, and zzp returns
     * zzb.
     */
    public static Integer zzj(zzoc builder) {
        return builder.zza;
    }

    public static String zzk(zzoc builder) {
        return builder.zzc;
    }

    public static String zzl(zzoc builder) {
        return builder.zzd;
    }

    public static String zzm(zzoc builder) {
        return builder.zze;
    }

    public static String zzn(zzoc builder) {
        return builder.zzf;
    }

    public static String zzo(zzoc builder) {
        return builder.zzg;
    }

    public static String zzp(zzoc builder) {
        return builder.zzb;
    }

    public static String zzq(zzoc builder) {
        return builder.zzh;
    }

    public final zzoc zza(String modelName) {
        this.zzc = modelName;
        return this;
    }

    public final zzoc zzb(String modelVersion) {
        this.zzd = modelVersion;
        return this;
    }

    public final zzoc zzc(String modelHash) {
        this.zze = modelHash;
        return this;
    }

    public final zzoc zzd(String inputShape) {
        this.zzf = inputShape;
        return this;
    }

    public final zzoc zze(String outputShape) {
        this.zzg = outputShape;
        return this;
    }

    public final zzoc zzf(String clientId) {
        this.zzb = clientId;
        return this;
    }

    public final zzoc zzg(String deviceName) {
        this.zzh = deviceName;
        return this;
    }

    /**
     * zzh is the only setter that takes an Integer; the other seven take Strings.
     */
    public final zzoc zzh(Integer type) {
        this.zza = type;
        return this;
    }

    /**
     * Each call builds a new zzoe from the values set so far. A later setter call does not alter a
     * zzoe already built, so one builder can produce several.
     */
    public final zzoe zzi() {
        return new zzoe(this, null);
    }
}
