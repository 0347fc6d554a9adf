package com.google.android.gms.internal.mlkit_vision_pose_common;

public abstract class LoggingOptionsBuilder {
  /**
   * Defines whether to enable Firelog or not in client logging.
   *
   * @param enableFirelog enable Firelog or not.
   */
  public abstract LoggingOptionsBuilder setEnableFirelog(boolean enableFirelog);

  /**
   * Sets Firelog event type (which is associated with a set of metrics).
   *
   * @param firelogEventType set Firelog event type.
   */
  public abstract LoggingOptionsBuilder setFirelogEventType(int firelogEventType);

  /**
   * Builds the logging options object.
   */
  public abstract LoggingOptions build();
}
