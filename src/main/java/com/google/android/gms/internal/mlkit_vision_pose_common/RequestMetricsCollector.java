/*
 * Records timing and counters for one request: callers markStart, then record errors, retries,
 * backoffs and an optional status code, then markEnd before buildMetrics turns the data into a
 * zznr.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

import android.os.SystemClock;

import androidx.annotation.VisibleForTesting;

/**
 * Collects metrics of a request.
 */
public final class RequestMetricsCollector {
  /**
   * Once markRetried sets this, recordError counts into the retry counter instead of the error
   * counter.
   */
  public boolean isRetry;
  private final zzbc errorCounter;
  private final zzbc retryCounter;
  private final zzbc backoffCounter;
  private long startTimeMs;
  private long endTimeMs;
  private int statusCode;

  public RequestMetricsCollector() {
    errorCounter = new zzbc();
    this.retryCounter = new zzbc();
    this.backoffCounter = new zzbc();
  }

  @VisibleForTesting
  public final zznr buildMetrics() {
    // Ensures that markStart() and markEnd() were called
    zzt.zzd(this.startTimeMs != 0L);
    zzt.zzd(this.endTimeMs != 0L);

    // Latency is end minus start in elapsed-realtime milliseconds, e.g. start 5000 and end 5250
    // give 250.
    long latency = this.endTimeMs - this.startTimeMs;

    zznr metricsBuilder = new zznr();
    metricsBuilder.zzd(latency);
    metricsBuilder.zzh(errorCounter.zzd());
    metricsBuilder.zzg(retryCounter.zzd());
    metricsBuilder.zze(backoffCounter.zzd());

    // A status code of zero counts as unset and is left out of the metrics.
    if (statusCode != 0) {
      metricsBuilder.zzf(statusCode);
    }

    return metricsBuilder;
  }

  public final void recordBackoff(zzns errorCode) {
    backoffCounter.zzc(errorCode);
  }

  public final void recordRetry(zzns errorCode) {
    retryCounter.zzc(errorCode);
  }

  public final void recordError(zzns errorCode) {
    if (isRetry) {
      retryCounter.zzc(errorCode);
    } else {
      errorCounter.zzc(errorCode);
    }
  }

  public final void markEnd() {
    // SystemClock.elapsedRealtime is monotonic and includes deep sleep, so changes to the wall
    // clock do not distort the latency.
    endTimeMs = SystemClock.elapsedRealtime();
  }

  public final void markStart() {
    startTimeMs = SystemClock.elapsedRealtime();
  }


  public final void setStatusCode(int statusCode) {
    this.statusCode = statusCode;
  }

  public final void markRetried() {
    this.isRetry = true;
  }
}
