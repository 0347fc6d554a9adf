// Stand-in for ML Kit pose detection (com.google.mlkit:pose-detection is not served): the options
// shared by the base and the accurate detector.
package com.google.mlkit.vision.pose;

import androidx.annotation.Nullable;

import java.util.concurrent.Executor;

public abstract class PoseDetectorOptionsBase {
    /** Tracks one person over a stream of frames. */
    public static final int STREAM_MODE = 1;
    /** Looks at each image on its own. */
    public static final int SINGLE_IMAGE_MODE = 2;
    public static final int CPU = 1;
    public static final int CPU_GPU = 2;

    private final int detectorMode;
    private final int[] preferredHardwareConfigs;
    @Nullable
    private final Executor executor;

    protected PoseDetectorOptionsBase(int detectorMode, int[] preferredHardwareConfigs,
            @Nullable Executor executor) {
        this.detectorMode = detectorMode;
        this.preferredHardwareConfigs = preferredHardwareConfigs.clone();
        this.executor = executor;
    }

    public final int getDetectorMode() {
        return detectorMode;
    }

    public final int[] getPreferredHardwareConfigs() {
        return preferredHardwareConfigs.clone();
    }

    /** Executor the detector runs on, or null for the calling thread. */
    @Nullable
    public final Executor getExecutor() {
        return executor;
    }
}
