/*
 * Value implementation of LoggingOptions that holds a library name, a Firelog flag and an event
 * type, with equality and hashing over all three fields.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

final class LoggingOptionsImpl extends LoggingOptions {
  private final String libraryName;
  private final boolean enableFirelog;
  private final int firelogEventType;

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }

    // Accepts any LoggingOptions subtype and compares through its getters; a null libraryName here
    // makes equals throw NullPointerException.
    if (o instanceof LoggingOptions) {
      LoggingOptions other = (LoggingOptions) o;
      if (libraryName.equals(other.getLibraryName())
          && enableFirelog == other.isEnableFirelog()
          && firelogEventType == other.getFirelogEventType()) {
        return true;
      }
    }

    return false;
  }

  @Override
  public final int hashCode() {
    // Mixes each field in by multiplying by 1000003 and then XOR-ing; the flag adds 1231 for true
    // and 1237 for false, the same values Boolean.hashCode uses.
    int h = 1;
    h *= 1000003;
    h ^= libraryName.hashCode();
    h *= 1000003;
    h ^= (enableFirelog) ? 1231 : 1237;
    h *= 1000003;
    h ^= firelogEventType;
    return h;
  }

  @Override
  public final String toString() {
    String libraryName = this.libraryName;
    boolean enableFirelog = this.enableFirelog;
    int firelogEventType = this.firelogEventType;
    StringBuilder result =
        new StringBuilder(((libraryName.length()) + 84));
    result.append("MLKitLoggingOptions{libraryName=");
    result.append(libraryName);
    result.append(", enableFirelog=");
    result.append(enableFirelog);
    result.append(", firelogEventType=");
    result.append(firelogEventType);
    result.append("}");
    return result.toString();
  }

  public LoggingOptionsImpl(String libraryName, boolean enableFirelog,
      int firelogEventType, zzqd constructorMarker) {
    this.libraryName = libraryName;
    this.enableFirelog = enableFirelog;
    this.firelogEventType = firelogEventType;
  }

  @Override
  public final int getFirelogEventType() {
    return firelogEventType;
  }

  @Override
  public final String getLibraryName() {
    return libraryName;
  }

  @Override
  public final boolean isEnableFirelog() {
    return enableFirelog;
  }
}
