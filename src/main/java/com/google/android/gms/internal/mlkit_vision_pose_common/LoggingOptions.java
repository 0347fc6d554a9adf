package com.google.android.gms.internal.mlkit_vision_pose_common;

public abstract class LoggingOptions {
  /**
   * Creates logging options builder with Firelog enabled and event type 1.
   *
   * @param libraryName library name of the shared library.
   */
  public static LoggingOptionsBuilder builder(String libraryName) {
    zzqc optionsBuilder = new zzqc();
    optionsBuilder.zzc(libraryName);
    optionsBuilder.setEnableFirelog(true);
    optionsBuilder.setFirelogEventType(1);
    return optionsBuilder;
  }

  /**
   * Library name of the shared library which is passed to the builder.
   */
  public abstract String getLibraryName();

  /**
   * Gets flag of enable firelog in client logging.
   */
  public abstract boolean isEnableFirelog();

  /**
   * Gets Firelog event type (which is associated with a set of metrics).
   */
  public abstract int getFirelogEventType();
}
