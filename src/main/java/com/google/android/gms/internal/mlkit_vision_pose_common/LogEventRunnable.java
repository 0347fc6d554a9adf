/*
 * Captures a logger, an event type and options so that the zzd logging call runs later when this
 * Runnable is run; the trailing byte array argument is not stored.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

public final class LogEventRunnable implements Runnable {
  public final zzqo logger;
  public final zzly logEvent;
  public final com.google.mlkit.vision.pose.internal.zzf options;

  public LogEventRunnable(zzqo logger,
      zzly logEvent,
      com.google.mlkit.vision.pose.internal.zzf options,
      byte[] unused) {
    this.logger = logger;
    this.logEvent = logEvent;
    this.options = options;
  }

  @Override
  public final void run() {
      this.logger.zzd(this.logEvent, this.options);
  }
}
