/*
 * The builder behind LoggingOptions.builder: zzc sets the library name, the two setters the
 * Firelog flag and event type, and build returns a LoggingOptionsImpl with these values.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

final class zzqc extends LoggingOptionsBuilder {
    private String libraryName;
    private boolean enableFirelog;
    private int firelogEventType;

    public final LoggingOptionsBuilder zzc(String libraryName) {
        this.libraryName = libraryName;
        return this;
    }

    @Override
    public final LoggingOptionsBuilder setEnableFirelog(boolean enableFirelog) {
        this.enableFirelog = enableFirelog;
        return this;
    }

    @Override
    public final LoggingOptionsBuilder setFirelogEventType(int firelogEventType) {
        this.firelogEventType = firelogEventType;
        return this;
    }

    @Override
    public final LoggingOptions build() {
        return new LoggingOptionsImpl(libraryName, enableFirelog, firelogEventType, null);
    }
}
