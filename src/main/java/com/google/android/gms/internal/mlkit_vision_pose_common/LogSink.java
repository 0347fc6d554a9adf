package com.google.android.gms.internal.mlkit_vision_pose_common;

public interface LogSink {
  /**
   * Logs event.
   *
   * @param logEvent event to log.
   */
  void log(zzqr logEvent);
}
