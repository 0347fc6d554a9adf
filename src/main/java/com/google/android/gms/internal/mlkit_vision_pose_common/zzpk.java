/*
 * Declares no fields or constructors, and its only members are the two overrides, so equals
 * comparisons and hash-based collections cannot use instances.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

import androidx.annotation.Nullable;

// Both methods always throw a NullPointerException.
public final class zzpk {
    @Override
    public final boolean equals(@Nullable Object obj) {
        throw null;
    }

    @Override
    public final int hashCode() {
        throw null;
    }
}
