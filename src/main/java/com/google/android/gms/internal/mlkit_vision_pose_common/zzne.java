/*
 * Enumerates three hardware configs with the int codes 0 to 2; zza reads a code, and zzb maps a
 * code back to its constant.
 */
package com.google.android.gms.internal.mlkit_vision_pose_common;

public enum zzne implements zzcm {
    HARDWARE_CONFIG_UNKNOWN(0),
    HARDWARE_CONFIG_CPU(1),
    HARDWARE_CONFIG_CPU_GPU(2);

    private final int zze;

    zzne(int value) {
        this.zze = value;
    }

    // Looks up a config by its number, falling back to HARDWARE_CONFIG_UNKNOWN.
    public static zzne zzb(int value) {
        // Scans values() linearly, which copies the array on every call. For example, zzb(2)
        // returns HARDWARE_CONFIG_CPU_GPU, while zzb(7) matches nothing and falls through to the
        // end.
        for (zzne config : values()) {
            if (config.zze == value) {
                return config;
            }
        }
        return HARDWARE_CONFIG_UNKNOWN;
    }

    @Override
    public final int zza() {
        return zze;
    }
}
