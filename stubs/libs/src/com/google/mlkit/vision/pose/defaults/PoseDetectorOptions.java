// Stand-in for ML Kit pose detection (com.google.mlkit:pose-detection is not served): options of
// the base (fast) pose detector.
package com.google.mlkit.vision.pose.defaults;

import com.google.mlkit.vision.pose.PoseDetectorOptionsBase;

public final class PoseDetectorOptions extends PoseDetectorOptionsBase {

    private PoseDetectorOptions(int detectorMode) {
        super(detectorMode);
    }

    public static final class Builder {
        private int detectorMode = STREAM_MODE;

        public Builder setDetectorMode(int detectorMode) {
            this.detectorMode = detectorMode;
            return this;
        }

        public PoseDetectorOptions build() {
            return new PoseDetectorOptions(detectorMode);
        }
    }
}
