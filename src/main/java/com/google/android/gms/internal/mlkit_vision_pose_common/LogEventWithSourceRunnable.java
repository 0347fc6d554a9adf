/*
 * Defers a zzc logging call with an event, its zzly type and a dynamic module name until this
 * Runnable runs; the final byte array constructor argument is dropped.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

public final class LogEventWithSourceRunnable implements Runnable {
  public final zzqo logger;
  public final zzqr logEvent;
  public final zzly type;
  public final String dynamicModuleName;

  public LogEventWithSourceRunnable(zzqo logger,
      zzqr logEvent,
      zzly type,
      String dynamicModuleName,
      byte[] unused) {
    this.logger = logger;
    this.logEvent = logEvent;
    this.type = type;
    this.dynamicModuleName = dynamicModuleName;
  }

  @Override
  public final void run() {
    this.logger.zzc(this.logEvent, this.type, this.dynamicModuleName);
  }
}
