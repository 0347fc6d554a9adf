/*
 * Marks a getter of an encodable record with the field number its value is written under. The
 * annotation is kept at run time, where zzqw reads it to encode a record.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface zzco {
    int zza();
}
