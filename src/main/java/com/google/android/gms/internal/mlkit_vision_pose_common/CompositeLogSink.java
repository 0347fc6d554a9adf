/*
 * Fans each logged event out to a list of sinks filled at construction; when the options enable
 * Firelog the list holds one zzqw sink, otherwise it stays empty and log does nothing.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

import android.content.Context;

import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.List;

public final class CompositeLogSink implements LogSink {

  @VisibleForTesting
  public final List<LogSink> sinks = new ArrayList<>();

  public CompositeLogSink(Context context, LoggingOptions loggingOptions) {
    if (loggingOptions.isEnableFirelog()) {
      sinks.add(new zzqw(context, loggingOptions));
    }
  }

  @Override
  public final void log(zzqr event) {
    for (LogSink logSink : sinks) {
      logSink.log(event);
    }
  }
}
