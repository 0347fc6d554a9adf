/*
 * Event types that a zzqo logger writes into an event; zza returns the number the type is sent as.
 * The three installation id events use the numbers ML Kit gives them.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

public enum zzly implements zzcm {
    INSTALLATION_ID_INIT(291),
    INSTALLATION_ID_REGISTER_NEW_ID(292),
    INSTALLATION_ID_REFRESH_TEMPORARY_TOKEN(293);

    private final int zze;

    zzly(int value) {
        this.zze = value;
    }

    @Override
    public final int zza() {
        return zze;
    }
}
