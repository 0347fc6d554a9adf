/*
 * Keeps the registered installation in the app's private preferences: the id, both tokens and the
 * auth token's expiry. zza reads it back, or returns null when nothing complete is stored, and zzc
 * replaces what is stored. Reading and writing preferences reports no errors, so the request
 * metrics are left as they are.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

public final class zzpz {
    private static final String PREF_FILE = "com.google.mlkit.installation";
    private static final String KEY_ID = "installation_id";
    private static final String KEY_AUTH_TOKEN = "auth_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_EXPIRY = "auth_token_expiry_ms";

    private final SharedPreferences preferences;

    public zzpz(Context context) {
        preferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    @Nullable
    public final synchronized InstallationIdResult zza(RequestMetricsCollector metrics) {
        String installationId = preferences.getString(KEY_ID, null);
        String refreshToken = preferences.getString(KEY_REFRESH_TOKEN, null);
        if (installationId == null || refreshToken == null) {
            return null;
        }
        return new InstallationIdResult(new zzpo(installationId),
                preferences.getString(KEY_AUTH_TOKEN, null), refreshToken,
                preferences.getLong(KEY_EXPIRY, 0L));
    }

    public final synchronized void zzc(InstallationIdResult result, RequestMetricsCollector metrics) {
        preferences.edit()
                .putString(KEY_ID, result.getInstallation().zza())
                .putString(KEY_AUTH_TOKEN, result.getAuthToken())
                .putString(KEY_REFRESH_TOKEN, result.getRefreshToken())
                .putLong(KEY_EXPIRY, result.getExpiryMillis())
                .commit();
    }
}
