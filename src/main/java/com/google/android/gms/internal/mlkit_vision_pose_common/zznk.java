/*
 * Declares a stateless final class whose equals and hashCode both execute throw null, so any call
 * raises a NullPointerException.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

import androidx.annotation.Nullable;

public final class zznk {
    @Override
    public final boolean equals(@Nullable Object o) {
        throw null;
    }

    @Override
    public final int hashCode() {
        throw null;
    }
}
