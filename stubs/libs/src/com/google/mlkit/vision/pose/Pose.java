// Stand-in for ML Kit pose detection (com.google.mlkit:pose-detection is not served): the
// landmarks found on one person in one image.
package com.google.mlkit.vision.pose;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Pose {
    private final List<PoseLandmark> landmarks;
    private final PoseLandmark[] byType = new PoseLandmark[PoseLandmark.TYPE_COUNT];

    Pose(List<PoseLandmark> landmarks) {
        this.landmarks = Collections.unmodifiableList(new ArrayList<>(landmarks));
        for (PoseLandmark landmark : landmarks) {
            byType[landmark.getLandmarkType()] = landmark;
        }
    }

    /** All landmarks, in landmark type order; empty when no person was found. */
    public List<PoseLandmark> getAllPoseLandmarks() {
        return landmarks;
    }

    @Nullable
    public PoseLandmark getPoseLandmark(int landmarkType) {
        if (landmarkType < 0 || landmarkType >= byType.length) {
            return null;
        }
        return byType[landmarkType];
    }
}
