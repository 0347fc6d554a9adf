/*
 * The Firelog sink that CompositeLogSink adds when Firelog is enabled. No Firelog transport is part
 * of this build, so the sink encodes each record and writes it to the debug log, tagged with the
 * library name and the Firelog event type of its options.
 *
 * A record is written as {number=value, ...}: every getter that carries a zzco number gives one
 * entry, in number order, and getters that return null are left out. zzcm constants are written as
 * their number, lists as [a, b], and nested records in the same way.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class zzqw implements LogSink {
    private static final String TAG = "MLKitFirelog";

    private final String libraryName;
    private final int firelogEventType;

    public zzqw(Context context, LoggingOptions loggingOptions) {
        this.libraryName = loggingOptions.getLibraryName();
        this.firelogEventType = loggingOptions.getFirelogEventType();
    }

    @Override
    public final void log(zzqr event) {
        Log.d(TAG, libraryName + "/" + firelogEventType + " " + encode(event.zzc()));
    }

    static String encode(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof zzcm) {
            return String.valueOf(((zzcm) value).zza());
        }
        if (value instanceof List) {
            StringBuilder builder = new StringBuilder("[");
            String separator = "";
            for (Object element : (List<?>) value) {
                builder.append(separator).append(encode(element));
                separator = ", ";
            }
            return builder.append(']').toString();
        }
        List<Method> getters = new ArrayList<>();
        for (Method method : value.getClass().getMethods()) {
            if (method.getParameterTypes().length == 0 && method.getAnnotation(zzco.class) != null) {
                getters.add(method);
            }
        }
        if (getters.isEmpty()) {
            return String.valueOf(value);
        }
        Collections.sort(getters, (a, b) -> a.getAnnotation(zzco.class).zza() - b.getAnnotation(zzco.class).zza());
        StringBuilder builder = new StringBuilder("{");
        String separator = "";
        for (Method getter : getters) {
            Object field;
            try {
                field = getter.invoke(value);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot read " + getter, e);
            }
            if (field != null) {
                builder.append(separator).append(getter.getAnnotation(zzco.class).zza()).append('=').append(encode(field));
                separator = ", ";
            }
        }
        return builder.append('}').toString();
    }
}
