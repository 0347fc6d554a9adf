/*
 * Makes the installation calls for InstallationIdManager through a zzpt and keeps the last result,
 * which zza returns. zzb registers an installation and zzc refreshes the auth token of the
 * installation this client last registered or refreshed. Both return whether the call succeeded
 * and count a failed call as RPC_ERROR in the request metrics. The manager logs each request
 * itself, so the logger it passes is not needed here.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

import androidx.annotation.Nullable;

import java.io.IOException;

public final class zzps {
    private final zzpt rpc;
    @Nullable
    private InstallationIdResult lastResult;

    public zzps(zzpt rpc, InstallationIdLogger installationIdLogger) {
        this.rpc = rpc;
    }

    @Nullable
    public final synchronized InstallationIdResult zza() {
        return lastResult;
    }

    public final synchronized boolean zzb(zzpo installation, RequestMetricsCollector metrics) {
        try {
            lastResult = rpc.zza(installation);
            return true;
        } catch (IOException e) {
            metrics.recordError(zzns.RPC_ERROR);
            return false;
        }
    }

    public final synchronized boolean zzc(RequestMetricsCollector metrics) {
        if (lastResult == null) {
            metrics.recordError(zzns.RPC_ERROR);
            return false;
        }
        try {
            lastResult = rpc.zzb(lastResult.getInstallation(), lastResult.getRefreshToken());
            return true;
        } catch (IOException e) {
            metrics.recordError(zzns.RPC_ERROR);
            return false;
        }
    }
}
