/*
 * The zzpt that InstallationIdManager.getInstance uses (zza). No installation service is
 * reachable from this build, so the tokens are issued on the device: 22 random URL-safe base64
 * characters each, the refresh token kept across refreshes and the auth token valid for one hour.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

public final class zzqb implements zzpt {
    public static final zzqb zza = new zzqb();

    private static final long AUTH_TOKEN_LIFETIME_MS = TimeUnit.HOURS.toMillis(1);
    private final SecureRandom random = new SecureRandom();

    private zzqb() {}

    @Override
    public final InstallationIdResult zza(zzpo installation) {
        return zzb(installation, newToken());
    }

    @Override
    public final InstallationIdResult zzb(zzpo installation, String refreshToken) {
        return new InstallationIdResult(installation, newToken(), refreshToken,
                System.currentTimeMillis() + AUTH_TOKEN_LIFETIME_MS);
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
