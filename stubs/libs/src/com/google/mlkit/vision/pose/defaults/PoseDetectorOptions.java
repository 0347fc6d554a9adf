// Stand-in for ML Kit pose detection (com.google.mlkit:pose-detection is not served): options of
// the base (fast) pose detector.
package com.google.mlkit.vision.pose.defaults;

import androidx.annotation.Nullable;

import com.google.mlkit.vision.pose.PoseDetectorOptionsBase;

import java.util.concurrent.Executor;

public final class PoseDetectorOptions extends PoseDetectorOptionsBase {

    private PoseDetectorOptions(int detectorMode, int[] preferredHardwareConfigs,
            @Nullable Executor executor) {
        super(detectorMode, preferredHardwareConfigs, executor);
    }

    public static final class Builder {
        private int detectorMode = STREAM_MODE;
        private int[] preferredHardwareConfigs = {CPU};
        @Nullable
        private Executor executor;

        public Builder setDetectorMode(int detectorMode) {
            this.detectorMode = detectorMode;
            return this;
        }

        public Builder setPreferredHardwareConfigs(int... preferredHardwareConfigs) {
            this.preferredHardwareConfigs = preferredHardwareConfigs.clone();
            return this;
        }

        public Builder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public PoseDetectorOptions build() {
            return new PoseDetectorOptions(detectorMode, preferredHardwareConfigs, executor);
        }
    }
}
