/*
 * The zzm entry that zzn.zzd adds for int and boolean values, which arrive already turned into
 * text.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

final class zzl extends zzm {
    zzl(zzk unused) {
        super(unused);
    }
}
