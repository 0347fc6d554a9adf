/*
 * Collects elements in the order they are added; zzd returns them as an unmodifiable zzbf. The
 * builder keeps its elements, so zzd can be called again after more are added.
 * RequestMetricsCollector uses one per kind of error and adds each error code as it happens.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

import java.util.ArrayList;
import java.util.List;

public final class zzbc<E> {
    private final List<E> zza = new ArrayList<>();

    public final zzbc<E> zzc(E element) {
        zza.add(element);
        return this;
    }

    public final zzbf<E> zzd() {
        return zzbf.zza(zza);
    }
}
