/*
 * Collects up to eleven parts (five Strings, one zzbf, three Booleans and two Integers), and zzm
 * then hands the builder to a new zznx. Each setter stores its argument and returns this so calls
 * chain, and the static accessors read the fields back. Setter and accessor names do not line up
 * with field names. The String setters zzb, zzc, zzj, zzl and zzi fill the fields read by zzs,
 * zzt, zzv, zzw and zzu. The Boolean setters zze, zzg and zzf fill the fields read by zzn, zzp and
 * zzo. Parts that are never set stay null.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

public final class zznv {
    private String zza;
    private String zzb;
    private String zzc;
    private String zzd;
    private zzbf zze;
    private String zzf;
    private Boolean zzg;
    private Boolean zzh;
    private Boolean zzi;
    private Integer zzj;
    private Integer zzk;

    // The mask clears the sign bit so only non-negative values are stored.
    public final zznv zzd(Integer value) {
        // intValue() throws a NullPointerException on a null argument. A value of -1 is stored as
        // 2147483647, while 10 stays 10.
        zzj = value.intValue() & 0x7fffffff;
        return this;
    }

    public static zzbf zza(zznv builder) {
        return builder.zze;
    }

    public static Boolean zzn(zznv builder) {
        return builder.zzg;
    }

    public static Boolean zzo(zznv builder) {
        return builder.zzi;
    }

    public static Boolean zzp(zznv builder) {
        return builder.zzh;
    }

    public static Integer zzq(zznv builder) {
        return builder.zzj;
    }

    public static Integer zzr(zznv builder) {
        return builder.zzk;
    }

    public static String zzs(zznv builder) {
        return builder.zza;
    }

    public static String zzt(zznv builder) {
        return builder.zzb;
    }

    public static String zzu(zznv builder) {
        return builder.zzf;
    }

    public static String zzv(zznv builder) {
        return builder.zzc;
    }

    public static String zzw(zznv builder) {
        return builder.zzd;
    }

    public final zznv zzb(String value) {
        this.zza = value;
        return this;
    }

    public final zznv zzc(String value) {
        this.zzb = value;
        return this;
    }

    public final zznv zze(Boolean value) {
        this.zzg = value;
        return this;
    }

    public final zznv zzf(Boolean value) {
        this.zzi = value;
        return this;
    }

    public final zznv zzg(Boolean value) {
        this.zzh = value;
        return this;
    }

    public final zznv zzh(zzbf value) {
        this.zze = value;
        return this;
    }

    public final zznv zzi(String value) {
        this.zzf = value;
        return this;
    }

    public final zznv zzj(String value) {
        this.zzc = value;
        return this;
    }

    public final zznv zzk(Integer value) {
        this.zzk = value;
        return this;
    }

    public final zznv zzl(String value) {
        this.zzd = value;
        return this;
    }

    /**
     * Passes this builder itself, so the zznx constructor sees the fields as they are at the
     * moment of this call.
     */
    public final zznx zzm() {
        return new zznx(this, null);
    }
}
