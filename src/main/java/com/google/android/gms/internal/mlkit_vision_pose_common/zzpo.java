/*
 * One shared installation, identified by the id InstallationIdGenerator made for it; zza returns
 * the id.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

public final class zzpo {
    private final String zza;

    public zzpo(String installationId) {
        this.zza = installationId;
    }

    public final String zza() {
        return zza;
    }
}
