/*
 * Hands out one zzqo logger per set of logging options, made on first use with the application
 * context from MlKitContext and a CompositeLogSink for those options. zzb takes a library name and
 * uses the default options of LoggingOptions.builder.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

import android.content.Context;

import com.google.mlkit.common.sdkinternal.LazyInstanceMap;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.common.sdkinternal.SharedPrefManager;

public final class zzqz {
    private static LazyInstanceMap<LoggingOptions, zzqo> loggers;

    private zzqz() {}

    public static synchronized zzqo zza(LoggingOptions options) {
        if (loggers == null) {
            loggers = new LazyInstanceMap<LoggingOptions, zzqo>() {
                @Override
                protected zzqo create(LoggingOptions key) {
                    MlKitContext mlKitContext = MlKitContext.getInstance();
                    Context context = mlKitContext.getApplicationContext();
                    return new zzqo(context, SharedPrefManager.getInstance(mlKitContext),
                            new CompositeLogSink(context, key), key.getLibraryName());
                }
            };
        }
        return loggers.get(options);
    }

    public static synchronized zzqo zzb(String libraryName) {
        return zza(LoggingOptions.builder(libraryName).build());
    }
}
