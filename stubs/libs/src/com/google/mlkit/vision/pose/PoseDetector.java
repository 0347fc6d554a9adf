// Stand-in for ML Kit pose detection (com.google.mlkit:pose-detection is not served): the
// detector that PoseDetection.getClient returns.
package com.google.mlkit.vision.pose;

import com.google.android.gms.tasks.Task;
import com.google.android.odml.image.MlImage;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;

public interface PoseDetector extends Closeable {
    Task<Pose> process(InputImage image);

    Task<Pose> process(MlImage image);

    /** Releases the detector; later calls to process fail. */
    @Override
    void close();
}
