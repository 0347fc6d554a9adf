/*
 * Keeps a cached installation result for the shared installation id in one lazily created,
 * process-wide manager. refreshInstallation must run first: it loads a stored result from the zzpz
 * store or, if there is none, generates an id, registers it through the zzps client wrapped in
 * zzru.zza, and stores the new result. getInstallation and getRefreshToken then read the cache;
 * getRefreshToken also refreshes it through the client once it has expired. Each step times itself
 * with its own RequestMetricsCollector and logs through the shared InstallationIdLogger.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.android.gms.common.internal.Preconditions;
import com.google.mlkit.common.sdkinternal.MlKitContext;

import java.io.IOException;

/**
 * Manager class for shared installation ids.
 */
public final class InstallationIdManager {

  /**
   * Process-wide singleton, created on the first getInstance call while holding the class lock.
   */
  @Nullable
  private static InstallationIdManager instance;

  /**
   * Null until refreshInstallation caches a result; getInstallation and getRefreshToken throw
   * IllegalStateException while it is null.
   */
  @Nullable
  private InstallationIdResult cachedInstallation;
  private final zzpz store;
  private final zzps rpcClient;
  private final InstallationIdLogger installationIdLogger;

  @VisibleForTesting
  public InstallationIdManager(Context context, zzpt rpcClientFactory) {
    installationIdLogger = new InstallationIdLogger();
    store = new zzpz(context);
    rpcClient = new zzps(rpcClientFactory, installationIdLogger);
  }

  public static synchronized InstallationIdManager getInstance() {
    if (instance == null) {
      instance =
          new InstallationIdManager(
              MlKitContext.getInstance().get(Context.class), zzqb.zza);
    }
    return instance;
  }

  /**
   * Returns the installation held by the cached result.
   */
  public final zzpo getInstallation() {
    Preconditions.checkState(cachedInstallation != null);
    return cachedInstallation.getInstallation();
  }

  /**
   * Refreshes the cached result if it has expired and returns its refresh token.
   */
  public final String getRefreshToken() throws InterruptedException {
    Preconditions.checkState(cachedInstallation != null);
    Preconditions.checkState(cachedInstallation != null);
    // On expiry the client is asked to refresh; if zzc returns false the old, expired result stays
    // cached and its token is still returned.
    if (cachedInstallation.isExpired()) {
      RequestMetricsCollector metricsBuilder = new RequestMetricsCollector();
      metricsBuilder.markStart();
      try {
        boolean resp = rpcClient.zzc(metricsBuilder);
        if (resp) {
          cachedInstallation = rpcClient.zza();
        }
      } finally {
        // Runs in finally so the end time is set and the event logged even when the call throws,
        // including InterruptedException.
        metricsBuilder.markEnd();
        installationIdLogger.logEvent(zzly.INSTALLATION_ID_REFRESH_TEMPORARY_TOKEN,
        metricsBuilder);
      }
    }
    Preconditions.checkState(cachedInstallation != null);
    return cachedInstallation.getRefreshToken();
  }

  /**
   * Loads the stored installation. It registers a new installation id if none is stored.
   */
  public final void refreshInstallation() throws IOException, InterruptedException {
    RequestMetricsCollector requestLoggerBuilder = new RequestMetricsCollector();
    requestLoggerBuilder.markStart();
    try {
      InstallationIdResult existingInstallation = store.zza(requestLoggerBuilder);
      // A stored result is cached as is, and no new id is generated or registered.
      if (existingInstallation != null) {
        cachedInstallation = existingInstallation;
      } else {
        RequestMetricsCollector registerRequestLoggerBuilder = new RequestMetricsCollector();
        registerRequestLoggerBuilder.markStart();
        try {
          String installationId = InstallationIdGenerator.generateInstallationId();
          zzpo installation = new zzpo(installationId);
          boolean registrationOk =
              zzru.zza(
                  () -> rpcClient.zzb(installation, registerRequestLoggerBuilder));
          // On failed registration the method returns without caching anything, yet both finally
          // blocks still log the register and init events.
          if (!registrationOk) {
            registerRequestLoggerBuilder.recordError(zzns.RPC_EXPONENTIAL_BACKOFF_FAILED);
            registerRequestLoggerBuilder.recordError(zzns.RPC_ERROR);
            return;
          }

          InstallationIdResult generatedInstallation = rpcClient.zza();
          cachedInstallation = generatedInstallation;
          // The client result may be null; then the cache becomes null and nothing is written to
          // the store.
          if (generatedInstallation != null) {
            store.zzc(generatedInstallation, registerRequestLoggerBuilder);
          }
        } finally {
          registerRequestLoggerBuilder.markEnd();
          installationIdLogger.logEvent(
              zzly.INSTALLATION_ID_REGISTER_NEW_ID,
              registerRequestLoggerBuilder);
        }
      }
    } finally {
      requestLoggerBuilder.markEnd();
      installationIdLogger.logEvent(zzly.INSTALLATION_ID_INIT,
      requestLoggerBuilder);
    }
  }
}
