// Stand-in for ML Kit pose detection (com.google.mlkit:pose-detection is not served): the options
// of the pose detector.
package com.google.mlkit.vision.pose;

public abstract class PoseDetectorOptionsBase {
    /** Tracks one person over a stream of frames. */
    public static final int STREAM_MODE = 1;

    private final int detectorMode;

    protected PoseDetectorOptionsBase(int detectorMode) {
        this.detectorMode = detectorMode;
    }

    public final int getDetectorMode() {
        return detectorMode;
    }
}
