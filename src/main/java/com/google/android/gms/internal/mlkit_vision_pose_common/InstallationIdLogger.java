/*
 * Wraps a zzqo logger, either taken from zzqz.zzb under the name "shared-installation-id" or
 * injected, and logs installation-id events that carry request metrics.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

public class InstallationIdLogger {

  private final zzqo logger;

  public InstallationIdLogger() {
    logger = zzqz.zzb("shared-installation-id");
  }

  public InstallationIdLogger(zzqo logger) {
    this.logger = logger;
  }

  /**
   * Logs the given event together with the metrics of the request.
   */
  public final void logEvent(
      zzly eventType,
      RequestMetricsCollector requestLoggerBuilder) {
    zzlz logEventBuilder = new zzlz();
    // buildMetrics requires markStart and markEnd to have been called on the collector first.
    logEventBuilder.zzj(requestLoggerBuilder.buildMetrics().zzi());
    logger.zzg(
        zzqr.zzd(logEventBuilder),
        eventType,
        "o:a:mlkit:1.0.0");
  }
}
