// Stand-in for ML Kit pose detection (com.google.mlkit:pose-detection is not served). The client
// it returns finds no person in the images: it reports the poses of the ScriptedMovement that is
// active, so that the app's own repetition counting has a moving body to work on.
package com.google.mlkit.vision.pose;

public final class PoseDetection {
    private PoseDetection() {}

    public static PoseDetector getClient(PoseDetectorOptionsBase options) {
        return new ScriptedPoseDetector();
    }
}
