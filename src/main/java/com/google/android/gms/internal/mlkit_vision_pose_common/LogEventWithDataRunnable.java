/*
 * Captures a logger, an event type, event data, a long value and options so that zze is called
 * with them when this Runnable runs; the byte array constructor argument is ignored.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

public final class LogEventWithDataRunnable implements Runnable {
  public final zzqo logger;
  public final zzly logEvent;
  public final Object logEventData;
  public final long sizeMillis;
  public final com.google.mlkit.vision.pose.internal.zzf options;

  public LogEventWithDataRunnable(zzqo logger,
      zzly logEvent,
      Object logEventData,
      long sizeMillis,
      com.google.mlkit.vision.pose.internal.zzf options,
      byte[] unused) {
    this.logger = logger;
    this.logEvent = logEvent;
    this.logEventData = logEventData;
    this.sizeMillis = sizeMillis;
    this.options = options;
  }

  @Override
  public final void run() {
      // Each stored field is passed on unchanged, in the order the constructor received them.
      this.logger.zze(this.logEvent, this.logEventData, this.sizeMillis, this.options);
  }
}
