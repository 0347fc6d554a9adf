/*
 * One entry of the text that zzn builds: zza is the name (null prints the value alone), zzb the
 * value and zzc the next entry, or null for the last one. zzn.zzb adds entries of this class.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

class zzm {
    String zza;
    Object zzb;
    zzm zzc;

    zzm(zzk unused) {}
}
