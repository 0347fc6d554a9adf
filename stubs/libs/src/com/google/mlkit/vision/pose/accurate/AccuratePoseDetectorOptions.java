// Stand-in for ML Kit pose detection (com.google.mlkit:pose-detection is not served): options of
// the accurate pose detector.
package com.google.mlkit.vision.pose.accurate;

import androidx.annotation.Nullable;

import com.google.mlkit.vision.pose.PoseDetectorOptionsBase;

import java.util.concurrent.Executor;

public final class AccuratePoseDetectorOptions extends PoseDetectorOptionsBase {

    private AccuratePoseDetectorOptions(int detectorMode, int[] preferredHardwareConfigs,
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

        public AccuratePoseDetectorOptions build() {
            return new AccuratePoseDetectorOptions(detectorMode, preferredHardwareConfigs, executor);
        }
    }
}
