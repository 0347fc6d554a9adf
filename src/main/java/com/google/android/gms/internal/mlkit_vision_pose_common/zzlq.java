/*
 * A part of zznb that nothing in this package builds or reads. It is only held and
 * handed on, so it declares no members.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

public final class zzlq {}
