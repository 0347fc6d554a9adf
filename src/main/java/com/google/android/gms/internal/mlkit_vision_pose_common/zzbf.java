/*
 * An unmodifiable list with a fixed content, made by zzbc.zzd or zza. The elements are copied once
 * into an array, so later changes to the source collection do not reach the list; add, set and
 * remove throw UnsupportedOperationException.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

import java.util.AbstractList;
import java.util.Collection;
import java.util.RandomAccess;

public final class zzbf<E> extends AbstractList<E> implements RandomAccess {
    private final Object[] zza;

    private zzbf(Object[] elements) {
        zza = elements;
    }

    public static <E> zzbf<E> zza(Collection<? extends E> elements) {
        return new zzbf<>(elements.toArray());
    }

    @Override
    @SuppressWarnings("unchecked")
    public final E get(int index) {
        return (E) zza[index];
    }

    @Override
    public final int size() {
        return zza.length;
    }
}
