/*
 * Compares two references that may be null without calling a method on null.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

import javax.annotation.CheckForNull;

public final class zzp extends zzj {
    public static boolean zza(@CheckForNull Object obj, @CheckForNull Object obj2) {
        // Identity is checked first, so two nulls or the same object give true. A null obj then
        // gives false: (null, "x") returns false, while ("x", null) reaches equals.
        if (obj == obj2) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        return obj.equals(obj2);
    }
}
