/*
 * The calls zzps makes to the installation service: zza registers a new installation and zzb
 * trades its refresh token for a new auth token. Both return the installation with its tokens and
 * the auth token's expiry, or throw IOException when the call fails.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

import java.io.IOException;

public interface zzpt {
    InstallationIdResult zza(zzpo installation) throws IOException;

    InstallationIdResult zzb(zzpo installation, String refreshToken) throws IOException;
}
