// Stand-in for ML Kit pose detection (com.google.mlkit:pose-detection is not served): the
// detector behind PoseDetection.getClient. It does not look at the image; for each image it
// reports the pose that the active ScriptedMovement has reached since the detector was made,
// placed in the image's upright frame.
package com.google.mlkit.vision.pose;

import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.odml.image.MlImage;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.common.InputImage;

final class ScriptedPoseDetector implements PoseDetector {
    private final long startTime = SystemClock.elapsedRealtime();
    private volatile boolean closed;

    @Override
    public Task<Pose> process(InputImage image) {
        return detect(image.getWidth(), image.getHeight(), image.getRotationDegrees());
    }

    @Override
    public Task<Pose> process(MlImage image) {
        return detect(image.getWidth(), image.getHeight(), image.getRotation());
    }

    @Override
    public void close() {
        closed = true;
    }

    private Task<Pose> detect(int width, int height, int rotationDegrees) {
        if (closed) {
            return Tasks.forException(
                    new MlKitException("This detector is already closed!", MlKitException.UNAVAILABLE));
        }
        // Landmarks are given in the upright image, so a quarter turn swaps the sides.
        int uprightWidth = rotationDegrees % 180 == 0 ? width : height;
        int uprightHeight = rotationDegrees % 180 == 0 ? height : width;
        long time = SystemClock.elapsedRealtime() - startTime;
        return Tasks.forResult(ScriptedMovement.getActive().poseAt(time, uprightWidth, uprightHeight));
    }
}
