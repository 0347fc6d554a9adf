/*
 * Base class of zzp. It adds no members.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

public class zzj {
    zzj() {}
}
