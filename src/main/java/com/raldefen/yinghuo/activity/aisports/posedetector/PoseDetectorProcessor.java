/*
 * Counts exercise repetitions from ML Kit pose detection results. detectInImage runs the pose
 * detector and, when enabled, a classifier on a single background thread; onSuccess then draws the
 * pose and passes it to processPose. Until setStarted(true), processPose only watches for a
 * well-framed body and fires notifyStart. After that, exerciseType selects one analyze method,
 * which tracks landmark turning points, joint angles and timestamps in shared fields and scales
 * its thresholds by the shoulder width in referenceLength. The analyze methods reuse the same
 * state fields, and nothing here clears them when the exercise type changes.
 */
package com.raldefen.yinghuo.activity.aisports.posedetector;

import android.content.Context;
import android.graphics.PointF;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.odml.image.MlImage;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.pose.Pose;
import com.google.mlkit.vision.pose.PoseDetection;
import com.google.mlkit.vision.pose.PoseDetector;
import com.google.mlkit.vision.pose.PoseDetectorOptionsBase;
import com.google.mlkit.vision.pose.PoseLandmark;
import com.raldefen.yinghuo.activity.aisports.GraphicOverlay;
import com.raldefen.yinghuo.activity.aisports.VisionProcessorBase;
import com.raldefen.yinghuo.utils.LogUtil;
import com.raldefen.yinghuo.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import graphic.PoseGraphic;

import classification.PoseClassifier;

/** 姿态识别处理*/
public class PoseDetectorProcessor extends VisionProcessorBase<PoseDetectorProcessor.PoseResult> {

  private static final String TAG = "PoseDetectorProcessor";

  /**
   * Created from the options in the constructor and closed in stop().
   */
  private final PoseDetector poseDetector;

  private final boolean showInFrameLikelihood;
  private final boolean visualizeZ;
  private final boolean rescaleZForVisualization;
  private final boolean runClassification;
  private final boolean isStreamMode;
  private final Context context;
  /**
   * Single-thread executor that runs the detection continuation and the classification, so
   * poseClassifier is only touched from that one thread.
   */
  private final Executor classificationExecutor;

  /**
   * Built lazily inside detectInImage on the first classified frame; stays null while
   * runClassification is false.
   */
  private PoseClassifier poseClassifier;

  private PoseDetectorProcessor.ProcessListener processListener;
  /**
   * Elapsed-realtime stamp of the last counted rep. Every analyzer requires a minimum gap from it,
   * between 100 and 500 ms depending on the method, so one movement is not counted twice.
   */
  private long lastRepTime;
  /**
   * Start stamps for the phase flags below. Which flag each stamp pairs with differs between
   * analyze methods, so read the setter in the method before reusing one.
   */
  private long rightTiltStartTime;
  private long leftTiltStartTime;
  private long rightArmTiltStartTime;
  private long leftArmTiltStartTime;
  /**
   * Set through setStarted; while false, processPose only checks the start condition.
   */
  private boolean startFlag;
  /**
   * Horizontal distance between the two shoulders in image pixels, refreshed at most every 2 s by
   * checkPoseInFrame. Amplitude and spread thresholds are fractions of it, and most of them also
   * require it to be positive.
   */
  private float referenceLength;
  /**
   * Raw repetition total; for one exercise only half of it is reported to the listener.
   */
  private int repCount;
  /**
   * When referenceLength was last measured; starts a 2000 ms window in which the framing check is
   * skipped.
   */
  private long bodyScaleTime;
  private boolean swingFlag;
  private long swingStartTime;
  private long swingEndTime;
  /**
   * Previous-frame positions of the landmark followed by each tracker; which landmark each one
   * holds depends on the analyze method. A count does not clear them, so tracking continues across
   * reps.
   */
  private PointF prevLowerPoint;
  private PointF prevMidPoint;
  private PointF prevUpperPoint;
  private PointF prevLeftKneePoint;
  private boolean kneeIncreasing;
  /**
   * Shoulder y positions at the two ends of a movement; checkRepetitionPhases compares them.
   */
  private float startY;
  private float endY;

  /**
   * Selects the analyze method in processPose; a code outside the handled set leaves frames
   * uncounted.
   */
  private int exerciseType;
  private PointF prevWristPoint;
  private boolean wristIncreasing;
  /**
   * Turning points found by the trackers: the previous point is stored whenever the direction of y
   * change flips, and paired points are compared against a fraction of referenceLength.
   */
  private PointF minPoint;
  private PointF maxPoint;
  private PointF lowPointRight;
  private PointF highPointLeft;
  private PointF lowPointLeft;
  private PointF highPointRight;
  private PointF troughRight;
  private boolean leftTiltFlag = false;
  private boolean rightTiltFlag = false;
  private boolean rightArmFlag;
  private boolean leftArmFlag;
  private PointF peakLeft;
  private boolean hipIncreasing;
  private boolean elbowIncreasing;
  private boolean legFlagA;
  private PointF peakRight;
  private PointF troughLeft;

  public PoseDetectorProcessor(
          Context context,
          PoseDetectorOptionsBase options,
          boolean showInFrameLikelihood,
          boolean visualizeZ,
          boolean rescaleZForVisualization,
          boolean runClassification,
          boolean isStreamMode) {
    super(context);
    this.showInFrameLikelihood = showInFrameLikelihood;
    this.visualizeZ = visualizeZ;
    this.rescaleZForVisualization = rescaleZForVisualization;
    poseDetector = PoseDetection.getClient(options);
    this.runClassification = runClassification;
    this.isStreamMode = isStreamMode;
    this.context = context;
    classificationExecutor = Executors.newSingleThreadExecutor();
  }

  /**
   * Reports the full repCount and does nothing when no listener is set.
   */
  private void notifyCountChanged() {
    if (processListener != null) {
      processListener.notifyCountChange(repCount);
    }
  }

  /**
   * Reports half of the given count using integer division, so 5 becomes 2 and two counted phases
   * make one reported rep.
   */
  private void notifyHalfCountChanged(int repCount) {
    if (processListener != null) {
      processListener.notifyCountChange(repCount / 2);
    }
  }

  /**
   * Entry point for each successful frame; frames without a pose are ignored. Before the start
   * flag is set, a frame only decides whether to fire notifyStart; after that, it goes to one
   * analyzer.
   */
  private void processPose(PoseResult input) {
    if (input.pose != null) {
      if (!startFlag) {
        float totalLikelihood = 0f;
        int count  = input.pose.getAllPoseLandmarks().size();
        // Fewer than 28 landmarks means the body is not fully detected, so start is not
        // considered.
        if (count < 28) {
          return;
        }
        for (int i=0;i<count;i++) {
          totalLikelihood +=input.pose.getAllPoseLandmarks().get(i).getInFrameLikelihood();
        }
        float avgLikelihood = totalLikelihood/count;
        // Start needs a stricter average in-frame likelihood, above 0.95, than the 0.8 used while
        // counting. For example, 33 landmarks summing to 31.7 average about 0.96, so start fires.
        // It fires again on every such frame until setStarted(true).
        if (avgLikelihood > 0.95) {
          processListener.notifyStart();
        }
        // Returns in both cases, so no counting happens before setStarted(true).
        return;
      }

      // pick the counting rule for the current exercise type
      if(exerciseType == 1003) {
        analyzeWristRaise(input);
      } else if (exerciseType == 1000) {
        analyzeElbowAngles(input);
      } else if (exerciseType == 1002) {
        analyzeHipAngle(input);
      } else if (exerciseType == 1001) {
        analyzeArmAngle(input);
      } else if (exerciseType == 1006) {
        analyzeHipStep(input);
      } else if (exerciseType == 1005) {
        analyzeKneeRaise(input);
      } else if (exerciseType == 1004) {
        analyzeLegAngle(input);
      } else if (exerciseType == 1007) {
        analyzeLegAngleStrict(input);
      }
    }
  }

  /**
   * Full framing check. It requires at least 28 landmarks and an average in-frame likelihood of at
   * least 0.8, and reports the outcome through notifyState on each call. Only the three-argument
   * overload calls it.
   */
  private boolean checkPoseInFrame(PoseResult input) {
    int count  = input.pose.getAllPoseLandmarks().size();
    if (count < 28) {
      processListener.notifyState(false);
      return false;
    }
    float totalLikelihood = 0f;

    for (int i=0;i<count;i++) {
      totalLikelihood += input.pose.getAllPoseLandmarks().get(i).getInFrameLikelihood();
    }
    float avgLikelihood = totalLikelihood/count;
    if (avgLikelihood < 0.8) {
      processListener.notifyState(false);
      return false;
    }
    processListener.notifyState(true);
    return true;
  }

  /**
   * Counts a rep from the angle at the hip between shoulder and ankle. An open body (over 160°)
   * records the shoulder y as endY. A folded body (under 100°) records startY and asks
   * checkRepetitionPhases whether both phases happened within 1.5 s with enough shoulder travel.
   * The left side is used whenever its three points exist; the right side is used only otherwise.
   */
  private void analyzeArmAngle(PoseResult input){
    PointF rightShoulder = null;
    PointF leftShoulder = null;
    PointF rightHip = null;
    PointF leftHip = null;
    PointF rightAnkle = null;
    PointF leftAnkle = null;

    for (PoseLandmark landmark : input.pose.getAllPoseLandmarks()) {
      // Landmarks below 0.7 in-frame likelihood are treated as missing. The heel stands in for the
      // ankle, and whichever of the two comes later in the list wins.
      if (landmark.getInFrameLikelihood() < 0.7) {
        continue;
      }
      if (landmark.getLandmarkType() == PoseLandmark.LEFT_HIP) {
        leftHip = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.RIGHT_HIP) {
        rightHip = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.LEFT_ANKLE || landmark.getLandmarkType() == PoseLandmark.LEFT_HEEL) {
        leftAnkle = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.RIGHT_ANKLE || landmark.getLandmarkType() == PoseLandmark.RIGHT_HEEL) {
        rightAnkle = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.LEFT_SHOULDER) {
        leftShoulder = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.RIGHT_SHOULDER) {
        rightShoulder = landmark.getPosition();
      }
    }

    // Also refreshes referenceLength; a failed check skips the whole frame.
    if (!checkPoseInFrame(input, leftShoulder, rightShoulder)) {
      return;
    }
    double leftArmAngle = 0;
    double rightArmAngle = 0;
    if (leftHip != null && leftShoulder != null && leftAnkle != null) {
      // angleBetween measures at its first argument, so this is the angle at the hip.
      leftArmAngle = angleBetween(leftHip, leftShoulder, leftAnkle);
      if (leftArmAngle > 160) {
        leftTiltFlag = true;
        endY = leftShoulder.y;
        leftTiltStartTime = SystemClock.elapsedRealtime();
      } else if (angleBetween(leftHip, leftShoulder, leftAnkle) < 100) {
        rightTiltFlag = true;
        startY = leftShoulder.y;
        rightTiltStartTime = SystemClock.elapsedRealtime();
        checkRepetitionPhases();
      }
    } else if (rightHip != null && rightShoulder != null && rightAnkle != null) {
      // The right-side fallback drives the rightArmFlag/leftArmFlag pair with their own start
      // stamps; checkRepetitionPhases checks them as a separate pair.
      rightArmAngle = angleBetween(rightHip, rightShoulder, rightAnkle);
      if (rightArmAngle > 160) {
        rightArmFlag = true;
        endY = rightShoulder.y;
        rightArmTiltStartTime = SystemClock.elapsedRealtime();
      } else if (angleBetween(rightHip, rightShoulder, rightAnkle) < 100) {
        leftArmFlag = true;
        startY = rightShoulder.y;
        leftArmTiltStartTime = SystemClock.elapsedRealtime();
        checkRepetitionPhases();
      }
    }
  }


  /**
   * Counts a rep when the left shoulder bobs and at least one knee moves vertically, each by more
   * than 5% of the shoulder width, within one second of each other. Three trackers run
   * independently: the left shoulder sets leftTiltFlag, the left knee sets rightArmFlag and the
   * right knee sets leftArmFlag, each with its own start stamp.
   */
  private void analyzeHipStep(PoseResult input){
    PointF rightShoulder = null;
    PointF leftShoulder = null;
    PointF rightKnee = null;
    PointF leftKnee = null;
    for (PoseLandmark landmark : input.pose.getAllPoseLandmarks()) {
      if (landmark.getInFrameLikelihood() < 0.7) {
        continue;
      }
      if (landmark.getLandmarkType() == PoseLandmark.LEFT_KNEE) {
        leftKnee = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.RIGHT_KNEE) {
        rightKnee = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.LEFT_SHOULDER) {
        leftShoulder = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.RIGHT_SHOULDER) {
        rightShoulder = landmark.getPosition();
      }
    }

    if (!checkPoseInFrame(input, leftShoulder, rightShoulder)) {
      return;
    }

    // Tracker pattern: image y grows downward. When y starts rising, the previous point becomes
    // minPoint; when it starts falling, the previous point becomes maxPoint. Once both exist and
    // differ by more than the threshold, the flag is set, and the !leftTiltFlag guard freezes this
    // tracker until a count clears it. For example, referenceLength 120 needs a gap over 6 px.
    if (leftShoulder != null && !leftTiltFlag) {
      if (prevWristPoint != null) {
        if (leftShoulder.y > prevWristPoint.y) {
          if (!wristIncreasing) {
            minPoint = prevWristPoint;
          }
          wristIncreasing = true;
        } else {
          if (wristIncreasing) {
            maxPoint = prevWristPoint;
          }
          wristIncreasing = false;
        }
        if (minPoint != null && maxPoint != null) {
          if (referenceLength > 0
                  && Math.abs(maxPoint.y - minPoint.y) > referenceLength * 0.05f) {
            leftTiltStartTime = SystemClock.elapsedRealtime();
            leftTiltFlag = true;
          }
        }
      }
      prevWristPoint = leftShoulder;
    }

    // Same pattern for the left knee, using prevMidPoint, troughRight/peakRight and
    // kneeIncreasing.
    if (leftKnee != null && !rightArmFlag) {
      if (prevMidPoint != null) {
        if (leftKnee.y > prevMidPoint.y) {
          if (!kneeIncreasing) {
            troughRight = prevMidPoint;
          }
          kneeIncreasing = true;
        } else {
          if (kneeIncreasing) {
            peakRight = prevMidPoint;
          }
          kneeIncreasing = false;
        }
        if (troughRight != null && peakRight != null) {
          if (referenceLength > 0
                  && Math.abs(peakRight.y - troughRight.y)
                  > referenceLength * 0.05f) {
            rightTiltStartTime = SystemClock.elapsedRealtime();
            rightArmFlag = true;
          }
        }
      }
      prevMidPoint = leftKnee;
    }

    // Same pattern for the right knee, using prevLowerPoint, highPointRight/lowPointRight and
    // hipIncreasing; its stamp is rightArmTiltStartTime.
    if (rightKnee != null && !leftArmFlag) {
      if (prevLowerPoint != null) {
        if (rightKnee.y > prevLowerPoint.y) {
          if (!hipIncreasing) {
            highPointRight = prevLowerPoint;
          }
          hipIncreasing = true;
        } else {
          if (hipIncreasing) {
            lowPointRight = prevLowerPoint;
          }
          hipIncreasing = false;
        }

        if (highPointRight != null && lowPointRight != null) {
          if (referenceLength > 0
                  && Math.abs(lowPointRight.y - highPointRight.y)
                  > referenceLength * 0.05f) {
            rightArmTiltStartTime = SystemClock.elapsedRealtime();
            leftArmFlag = true;
          }
        }
      }
      prevLowerPoint = rightKnee;
    }

    long currentTime = SystemClock.elapsedRealtime();
    // Counting needs all four landmarks. It also needs the shoulder flag set less than 1000 ms
    // ago, either knee flag set less than 1000 ms ago, and more than 100 ms since the last rep.
    if ( leftShoulder != null && leftKnee != null && rightShoulder != null && rightKnee != null) {
      if(currentTime - lastRepTime > 100 && leftTiltFlag) {
        if (currentTime - leftTiltStartTime < 1000  && ( rightArmFlag && currentTime - rightTiltStartTime < 1000 || leftArmFlag && currentTime - rightArmTiltStartTime < 1000)) {
          lastRepTime = SystemClock.elapsedRealtime();
          repCount++;
          // Flags, directions and extremes are cleared so every tracker needs new turning points
          // for the next rep; the previous-frame points are kept.
          leftTiltFlag = false;
          rightArmFlag = false;
          leftArmFlag = false;
          wristIncreasing = false;
          kneeIncreasing = false;
          hipIncreasing = false;
          minPoint = null;
          maxPoint = null;
          peakRight = null;
          troughRight = null;
          lowPointRight = null;
          highPointRight = null;
          notifyCountChanged();
        }
      }
    }

  }

  /**
   * Counts a rep from four vertical trackers with a threshold of 50% of shoulder width, followed
   * by a hip-angle check. The trackers are the left ankle (leftTiltFlag), the right ankle
   * (rightArmFlag), the right knee (leftArmFlag) and the left knee (legFlagA), each paired with
   * its own start stamp.
   */
  private void analyzeKneeRaise(PoseResult input){
    PointF rightShoulder = null;
    PointF leftShoulder = null;
    PointF rightHip = null;
    PointF leftHip = null;
    PointF rightKnee = null;
    PointF leftKnee = null;
    PointF rightAnkle = null;
    PointF leftAnkle = null;

    for (PoseLandmark landmark : input.pose.getAllPoseLandmarks()) {
      if (landmark.getInFrameLikelihood() < 0.7) {
        continue;
      }

      if (landmark.getLandmarkType() == PoseLandmark.LEFT_ANKLE || landmark.getLandmarkType() == PoseLandmark.LEFT_HEEL) {
        leftAnkle = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.RIGHT_ANKLE || landmark.getLandmarkType() == PoseLandmark.RIGHT_HEEL) {
        rightAnkle = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.LEFT_KNEE) {
        leftKnee = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.LEFT_HIP) {
        leftHip = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.RIGHT_HIP) {
        rightHip = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.RIGHT_KNEE) {
        rightKnee = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.LEFT_SHOULDER) {
        leftShoulder = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.RIGHT_SHOULDER) {
        rightShoulder = landmark.getPosition();
      }
    }

    if (!checkPoseInFrame(input, leftShoulder, rightShoulder)) {
      return;
    }

    // Frozen while leftTiltFlag is set. With referenceLength 120, minPoint and maxPoint must
    // differ by more than 60 px.
    if (leftAnkle != null && !leftTiltFlag) {
      if (prevWristPoint != null) {
        if (leftAnkle.y > prevWristPoint.y) {
          if (!wristIncreasing) {
            minPoint = prevWristPoint;
          }
          wristIncreasing = true;
        } else {
          if (wristIncreasing) {
            maxPoint = prevWristPoint;
          }
          wristIncreasing = false;
        }
        if (minPoint != null && maxPoint != null) {
          if (referenceLength > 0
                  && Math.abs(maxPoint.y - minPoint.y) > referenceLength * 0.5f) { // 假设抬腿幅度大于参考长度的50%
            leftTiltStartTime = SystemClock.elapsedRealtime();
            leftTiltFlag = true;
          }
        }
      }
      prevWristPoint = leftAnkle;
    }

    if (rightAnkle != null && !rightArmFlag) {
      if (prevMidPoint != null) {
        if (rightAnkle.y > prevMidPoint.y) {
          if (!kneeIncreasing) {
            troughRight = prevMidPoint;
          }
          kneeIncreasing = true;
        } else {
          if (kneeIncreasing) {
            peakRight = prevMidPoint;
          }
          kneeIncreasing = false;
        }
        if (troughRight != null && peakRight != null) {
          if (referenceLength > 0
                  && Math.abs(peakRight.y - troughRight.y)
                  > referenceLength * 0.5f) { // 假设抬腿幅度大于参考长度的50%
            rightTiltStartTime = SystemClock.elapsedRealtime();
            rightArmFlag = true;
          }
        }
      }
      prevMidPoint = rightAnkle;
    }

    if (rightKnee != null && !leftArmFlag) {
      if (prevLowerPoint != null) {
        if (rightKnee.y > prevLowerPoint.y) {
          if (!hipIncreasing) {
            highPointRight = prevLowerPoint;
          }
          hipIncreasing = true;
        } else {
          if (hipIncreasing) {
            lowPointRight = prevLowerPoint;
          }
          hipIncreasing = false;
        }
        if (highPointRight != null && lowPointRight != null) {
          if (referenceLength > 0
                  && Math.abs(lowPointRight.y - highPointRight.y)
                  > referenceLength * 0.5f) { // 假设抬腿幅度大于参考长度的50%
            rightArmTiltStartTime = SystemClock.elapsedRealtime();
            leftArmFlag = true;
          }
        }
      }

      prevLowerPoint = rightKnee;
    }

    // Fourth tracker, for the left knee, using prevLeftKneePoint, troughLeft/peakLeft and
    // elbowIncreasing as its direction state.
    if (leftKnee != null && !legFlagA) {
      if (prevLeftKneePoint != null) {
        if (leftKnee.y > prevLeftKneePoint.y) {
          if (!elbowIncreasing) {
            troughLeft = prevLeftKneePoint;
          }
          elbowIncreasing = true;
        } else {
          if (elbowIncreasing) {
            peakLeft = prevLeftKneePoint;
          }
          elbowIncreasing = false;
        }
        if (troughLeft != null && peakLeft != null) {
          if (referenceLength > 0
                  && Math.abs(peakLeft.y - troughLeft.y)
                  > referenceLength * 0.5f) { // 假设抬腿幅度大于参考长度的50%
            leftArmTiltStartTime = SystemClock.elapsedRealtime();
            legFlagA = true;
          }
        }
      }
      prevLeftKneePoint = leftKnee;
    }

    long currentTime = SystemClock.elapsedRealtime();
    // Needs both hips, knees and shoulders, and more than 200 ms since the last rep. One of these
    // must hold: the left ankle flag is under 800 ms old, the left knee flag is under 800 ms old,
    // or both right-side flags are. The hip angle below must then pass on at least one side.
    if (leftHip != null && leftKnee != null && leftShoulder != null && rightHip != null && rightKnee != null && rightShoulder != null ) {
        if(currentTime - lastRepTime > 200) {
          if ((leftTiltFlag && currentTime -leftTiltStartTime < 800)  || (legFlagA && currentTime - leftArmTiltStartTime < 800) || (rightArmFlag  && leftArmFlag && currentTime -rightTiltStartTime < 800 && currentTime-rightArmTiltStartTime <800)) {
            // Both angles are measured at the hip between shoulder and knee; under 110° means the
            // hip is bent well away from the straight 180° line.
            if(angleBetween(leftHip, leftShoulder, leftKnee) < 110 || angleBetween(rightHip, rightShoulder, rightKnee) < 110 ) {
              lastRepTime = SystemClock.elapsedRealtime();
              repCount++;
              leftTiltFlag = false;
              rightArmFlag = false;
              leftArmFlag = false;
              legFlagA = false;
              wristIncreasing = false;
              kneeIncreasing = false;
              hipIncreasing = false;
              elbowIncreasing = false;
              minPoint = null;
              maxPoint = null;
              peakLeft = null;
              troughLeft = null;
              peakRight = null;
              troughRight = null;
              lowPointRight = null;
              highPointRight = null;
              notifyCountChanged();
            }
          }
        }
      }

  }

  /**
   * Uses the same ankle trackers as analyzeLegAngle at 30% of shoulder width. Here the knee must
   * bend below 100°, not 135°, before a count is attempted.
   */
  private void analyzeLegAngleStrict(PoseResult input){
    PointF rightShoulder = null;
    PointF leftShoulder = null;
    PointF rightHip = null;
    PointF leftHip = null;
    PointF rightKnee = null;
    PointF leftKnee = null;
    PointF rightAnkle = null;
    PointF leftAnkle = null;
    for (PoseLandmark landmark : input.pose.getAllPoseLandmarks()) {
      if (landmark.getInFrameLikelihood() < 0.7) {
        continue;
      }
      if (landmark.getLandmarkType() == PoseLandmark.LEFT_ANKLE || landmark.getLandmarkType() ==  PoseLandmark.LEFT_HEEL) {
        leftAnkle = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.RIGHT_ANKLE || landmark.getLandmarkType() ==  PoseLandmark.RIGHT_HEEL) {
        rightAnkle = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.LEFT_KNEE) {
        leftKnee = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.LEFT_HIP) {
        leftHip = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.RIGHT_HIP) {
        rightHip = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.RIGHT_KNEE) {
        rightKnee = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.LEFT_SHOULDER) {
        leftShoulder = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.RIGHT_SHOULDER) {
        rightShoulder = landmark.getPosition();
      }
    }
    if (!checkPoseInFrame(input, leftShoulder, rightShoulder)) {
      return;
    }

    // Unlike the guarded trackers, this one keeps running while leftTiltFlag is set. While the
    // stored extremes stay far enough apart, the stamp is refreshed on every frame until
    // countRepIfComplete nulls them.
    if (leftAnkle != null ) {
      if (prevWristPoint != null) {
        if (leftAnkle.y > prevWristPoint.y) {
          if (!wristIncreasing) {
            minPoint = prevWristPoint;
          }
          wristIncreasing = true;
        } else {
          if (wristIncreasing) {
            maxPoint = prevWristPoint;
          }
          wristIncreasing = false;
        }
        if (minPoint != null && maxPoint != null) {
          if (referenceLength > 0
                  && Math.abs(maxPoint.y - minPoint.y) > referenceLength * 0.3f) {
            leftTiltStartTime = SystemClock.elapsedRealtime();
            leftTiltFlag = true;
          }
        }
      }
      prevWristPoint = leftAnkle;
    }

    if (rightAnkle != null) {
      if (prevMidPoint != null) {
        if (rightAnkle.y > prevMidPoint.y) {
          if (!kneeIncreasing) {
            troughRight = prevMidPoint;
          }
          kneeIncreasing = true;
        } else {
          if (kneeIncreasing) {
            peakRight = prevMidPoint;
          }
          kneeIncreasing = false;
        }
        if (troughRight != null && peakRight != null) {
          if (referenceLength > 0
                  && Math.abs(peakRight.y - troughRight.y)
                  > referenceLength * 0.3f) {
            rightTiltStartTime = SystemClock.elapsedRealtime();
            rightArmFlag = true;
          }
        }
      }
      prevMidPoint = rightAnkle;
    }

    // Angle at the knee between hip and ankle. Over 170° the leg is straight and leftArmFlag marks
    // that phase; under 100° it is bent and a count is attempted.
    if (leftKnee != null && leftHip != null && leftAnkle != null) {
      double angle = angleBetween(leftKnee, leftHip, leftAnkle);
      if (angle > 170) {
        leftArmFlag = true;
      } else if (angle < 100) {
        countRepIfComplete();
      }
    }

    // Either leg can trigger. If both are bent in one frame, the 200 ms gap in countRepIfComplete
    // rejects the second call.
    if (rightKnee != null && rightHip != null && rightAnkle != null) {
      double angle = angleBetween(rightKnee, rightHip, rightAnkle);
      if (angle > 170) {
        leftArmFlag = true;
      } else if (angle < 100) {
        countRepIfComplete();
      }
    }
  }

  /**
   * Counts leg bends. Ankle trackers at 30% of shoulder width set leftTiltFlag (left) and
   * rightArmFlag (right), a straight knee (over 170°) sets leftArmFlag, and a knee bent below 135°
   * calls countRepIfComplete.
   */
  private void analyzeLegAngle(PoseResult input){

    PointF rightShoulder = null;
    PointF leftShoulder = null;
    PointF rightHip = null;
    PointF leftHip = null;
    PointF rightKnee = null;
    PointF leftKnee = null;
    PointF rightAnkle = null;
    PointF leftAnkle = null;
    for (PoseLandmark landmark : input.pose.getAllPoseLandmarks()) {
      if (landmark.getInFrameLikelihood() < 0.7) {
        continue;
      }
      if (landmark.getLandmarkType() == PoseLandmark.LEFT_ANKLE || landmark.getLandmarkType() ==  PoseLandmark.LEFT_HEEL) {
        leftAnkle = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.RIGHT_ANKLE || landmark.getLandmarkType() ==  PoseLandmark.RIGHT_HEEL) {
        rightAnkle = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.LEFT_KNEE) {
        leftKnee = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.LEFT_HIP) {
        leftHip = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.RIGHT_HIP) {
        rightHip = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.RIGHT_KNEE) {
        rightKnee = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.LEFT_SHOULDER) {
        leftShoulder = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.RIGHT_SHOULDER) {
        rightShoulder = landmark.getPosition();
      }
    }
    if (!checkPoseInFrame(input, leftShoulder, rightShoulder)) {
      return;
    }

    if (leftAnkle != null ) {
      if (prevWristPoint != null) {
        if (leftAnkle.y > prevWristPoint.y) {
          if (!wristIncreasing) {
            minPoint = prevWristPoint;
          }
          wristIncreasing = true;
        } else {
          if (wristIncreasing) {
            maxPoint = prevWristPoint;
          }
          wristIncreasing = false;
        }
        if (minPoint != null && maxPoint != null) {
          if (referenceLength > 0
                  && Math.abs(maxPoint.y - minPoint.y) > referenceLength * 0.3f) {
            leftTiltStartTime = SystemClock.elapsedRealtime();
            leftTiltFlag = true;
          }
        }
      }
      prevWristPoint = leftAnkle;
    }

    // Right-ankle tracker; its flag rightArmFlag is stamped with rightTiltStartTime, which is the
    // pair countRepIfComplete checks.
    if (rightAnkle != null) {
      if (prevMidPoint != null) {
        if (rightAnkle.y > prevMidPoint.y) {
          if (!kneeIncreasing) {
            troughRight = prevMidPoint;
          }
          kneeIncreasing = true;
        } else {
          if (kneeIncreasing) {
            peakRight = prevMidPoint;
          }
          kneeIncreasing = false;
        }
        if (troughRight != null && peakRight != null) {
          if (referenceLength > 0
                  && Math.abs(peakRight.y - troughRight.y)
                  > referenceLength * 0.3f) {
            rightTiltStartTime = SystemClock.elapsedRealtime();
            rightArmFlag = true;
          }
        }
      }
      prevMidPoint = rightAnkle;
    }




    // For example, a knee at 120° is below 135° and attempts a count here, while
    // analyzeLegAngleStrict ignores it until it drops below 100°.
    if (leftKnee != null && leftHip != null && leftAnkle != null) {
      double angle = angleBetween(leftKnee, leftHip, leftAnkle);
      if (angle > 170) {
        leftArmFlag = true;
      } else if (angle < 135) {
        countRepIfComplete();
      }
    }

    if (rightKnee != null && rightHip != null && rightAnkle != null) {
      double angle = angleBetween(rightKnee, rightHip, rightAnkle);
      if (angle > 170) {
        leftArmFlag = true;
      } else if (angle < 135) {
        countRepIfComplete();
      }
    }
  }

  /**
   * Counts a rep when more than 200 ms have passed since the last one, at least one ankle flag is
   * under 1000 ms old, and the straight-leg flag leftArmFlag is set. It clears the ankle trackers'
   * extremes and direction flags and leaves the previous points as they are.
   */
  private void countRepIfComplete() {
    long currentTime = SystemClock.elapsedRealtime();
    if (currentTime - lastRepTime > 200 &&  ( (leftTiltFlag && currentTime - leftTiltStartTime < 1000)  || (rightArmFlag && currentTime - rightTiltStartTime < 1000)) &&  (leftArmFlag) ) {
      lastRepTime = SystemClock.elapsedRealtime();
      repCount++;
      leftTiltFlag = false;
      rightArmFlag = false;
      leftArmFlag = false;
      wristIncreasing = false;
      kneeIncreasing = false;
      minPoint = null;
      maxPoint = null;
      peakRight = null;
      troughRight = null;
      notifyCountChanged();
    }
  }

  /**
   * Counts a rep from three cues: a left-wrist vertical swing over 80% of shoulder width
   * (swingFlag), feet spread more than 1.1 shoulder widths apart (leftTiltFlag), and wrists within
   * half a shoulder width horizontally (rightTiltFlag). The rep is counted once the feet come back
   * together.
   */
  private void analyzeWristRaise(PoseResult input) {
    PointF rightShoulder = null;
    PointF leftShoulder = null;
    PointF rightWrist = null;
    PointF leftWrist = null;
    PointF rightAnkle = null;
    PointF leftAnkle = null;
    for (PoseLandmark landmark : input.pose.getAllPoseLandmarks()) {
      if (landmark.getInFrameLikelihood() < 0.7) {
        continue;
      }
      if (landmark.getLandmarkType() == PoseLandmark.RIGHT_WRIST || landmark.getLandmarkType() ==  PoseLandmark.RIGHT_THUMB) {
        rightWrist = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.LEFT_WRIST || landmark.getLandmarkType() ==  PoseLandmark.LEFT_THUMB) {
        leftWrist = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.LEFT_ANKLE || landmark.getLandmarkType() == PoseLandmark.LEFT_HEEL) {
        leftAnkle = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.RIGHT_ANKLE  || landmark.getLandmarkType() == PoseLandmark.RIGHT_HEEL) {
        rightAnkle = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.LEFT_SHOULDER) {
        leftShoulder = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.RIGHT_SHOULDER) {
        rightShoulder = landmark.getPosition();
      }
    }

    if (!checkPoseInFrame(input, leftShoulder, rightShoulder)) {
      return;
    }
    if (leftWrist != null) {
      if (prevWristPoint != null) {
        if (leftWrist.y > prevWristPoint.y) {
          if (!wristIncreasing) {
            minPoint = prevWristPoint;
          }
          wristIncreasing = true;
        } else {
          if (wristIncreasing) {
            maxPoint = prevWristPoint;
          }
          wristIncreasing = false;
        }

        if (minPoint != null && maxPoint != null) {
          // 仅记录手腕摆动的幅度，不计算 rep 次数
          float swingAmplitude = Math.abs(maxPoint.y - minPoint.y);
          // Unlike the other thresholds, this one has no referenceLength > 0 guard. With
          // referenceLength 120, the swing must exceed 96 px.
          if (swingAmplitude > referenceLength * 0.8f ) {
            swingFlag = true;
            swingStartTime = SystemClock.elapsedRealtime();
          }
        }
      }
      prevWristPoint = leftWrist;
    }

    if (leftAnkle != null && rightAnkle != null) {
      if (referenceLength > 0
              && Math.abs(leftAnkle.x - rightAnkle.x) > referenceLength * 1.1f) {
        leftTiltFlag = true;
        swingEndTime = SystemClock.elapsedRealtime();
      }

      // 检测到手腕左右交替运动且两边脚合并后才计数
      if (leftTiltFlag && rightTiltFlag && swingFlag) {
        // For referenceLength 120, the feet must be closer than 84 px, the swing under 550 ms old,
        // the spread under 600 ms old, and the last rep over 400 ms ago.
        if (Math.abs(leftAnkle.x - rightAnkle.x) < referenceLength * 0.7
                && SystemClock.elapsedRealtime() - swingStartTime < 550
                && SystemClock.elapsedRealtime() - swingEndTime < 600) {
          if (SystemClock.elapsedRealtime() - lastRepTime > 400) {
            lastRepTime = SystemClock.elapsedRealtime();
            repCount++;
            // Only the three flags and the wrist extremes are cleared; wristIncreasing and
            // prevWristPoint carry over.
            leftTiltFlag = false;
            rightTiltFlag = false;
            swingFlag = false;
            minPoint = null;
            maxPoint = null;
            notifyCountChanged();
          }
        }
      }
    }

    // Checked after the count, so wrists coming together only count toward a rep from the next
    // frame on. With referenceLength 120, wrists less than 60 px apart qualify.
    if (leftWrist != null && rightWrist != null && Math.abs(leftWrist.x - rightWrist.x)
        < referenceLength * 0.5) {
      rightTiltFlag = true;
    }
  }

  /**
   * Counts half-reps from a vertical shoulder swing and a vertical hip swing, each over 50% of
   * shoulder width, confirmed by the right knee bending below 130°. The listener receives repCount
   * / 2, so two counted half-reps make one reported rep.
   */
  private void analyzeHipAngle(PoseResult input) {

    PointF rightShoulder = null;
    PointF leftShoulder = null;
    PointF shoulder = null;
    PointF hip = null;
    PointF rightHip = null;
    PointF rightKnee = null;
    PointF rightAnkle = null;

    // hip and shoulder take whichever side appears later in the landmark list among those passing
    // the 0.7 likelihood cut; rightHip is always the right hip.
    for (PoseLandmark landmark : input.pose.getAllPoseLandmarks()) {
      if (landmark.getInFrameLikelihood() < 0.7) {
        continue;
      }
      if (landmark.getLandmarkType() == PoseLandmark.LEFT_HIP) {
        hip = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.RIGHT_HIP) {
        hip = landmark.getPosition();
        rightHip = hip;
      } else if (landmark.getLandmarkType() == PoseLandmark.RIGHT_KNEE) {
        rightKnee = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.RIGHT_ANKLE || landmark.getLandmarkType() == PoseLandmark.RIGHT_HEEL) {
        rightAnkle = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.LEFT_SHOULDER) {
        leftShoulder = landmark.getPosition();
        shoulder = leftShoulder;
      } else if (landmark.getLandmarkType() == PoseLandmark.RIGHT_SHOULDER) {
        rightShoulder = landmark.getPosition();
        shoulder = rightShoulder;
      }
    }

    if (!checkPoseInFrame(input, leftShoulder, rightShoulder)) {
      return;
    }

    if (shoulder != null) {
      if (prevWristPoint != null) {
        // Unlike the other trackers, these extremes widen: a new turning point replaces minPoint
        // only if its y is smaller, and replaces maxPoint only if its y is larger. The amplitude
        // therefore grows across oscillations until a count nulls the extremes.
        if (shoulder.y > prevWristPoint.y) {
          if (!wristIncreasing) {
            if (minPoint != null) {
              minPoint = minPoint.y > prevWristPoint.y ? prevWristPoint : minPoint;
            } else {
              minPoint = prevWristPoint;
            }
          }
          wristIncreasing = true;
        } else {
          if (wristIncreasing) {
            if (maxPoint != null) {
              maxPoint = maxPoint.y < prevWristPoint.y ? prevWristPoint : maxPoint;
            } else {
              maxPoint = prevWristPoint;
            }
          }
          wristIncreasing = false;
        }
        // Re-evaluated on every frame that has a shoulder and a previous shoulder point. It clears
        // leftTiltFlag when the amplitude is too small, so the flag follows the current envelope
        // instead of latching.
        updateWristSwing();
      }
      prevWristPoint = shoulder;
    }

    if (hip != null) {
      if (prevMidPoint != null) {
        // Hip tracker with the same widening rule: prevUpperPoint keeps the smallest y at a
        // turning point and lowPointLeft keeps the largest.
        if (hip.y > prevMidPoint.y) {
          if (!kneeIncreasing) {
            if (prevUpperPoint != null) {
              prevUpperPoint = prevUpperPoint.y > prevMidPoint.y ? prevMidPoint : prevUpperPoint;
            } else {
              prevUpperPoint = prevMidPoint;
            }
          }
          kneeIncreasing = true;
        } else {
          if (kneeIncreasing) {
            if (lowPointLeft != null) {
              lowPointLeft = lowPointLeft.y < prevMidPoint.y ? prevMidPoint : lowPointLeft;
            } else {
              lowPointLeft = prevMidPoint;
            }
          }
          kneeIncreasing = false;
        }
      }
      prevMidPoint = hip;
      // Runs on every frame in which the hip is seen, including the first one; checkKneeRaise
      // simply returns false until both extremes exist.
      checkKneeRaise();
    }

    if (rightKnee != null && rightHip != null && rightAnkle != null) {
      long currentTime = SystemClock.elapsedRealtime();
      // Requires both swing flags, more than 500 ms since the last count, the shoulder and hip
      // swing stamps under 900 ms old, and an angle at the right knee between hip and ankle below
      // 130°.
      if (leftTiltFlag && rightTiltFlag) {
        if (currentTime - lastRepTime > 500) {
          if (currentTime - rightTiltStartTime < 900 && currentTime - swingEndTime < 900
              && (angleBetween(rightKnee, rightHip, rightAnkle) < 130)) {
            lastRepTime = SystemClock.elapsedRealtime();
            // The incremented value is passed on so the listener receives half of it, e.g. 5
            // counted becomes 2 reported; getRepCount still returns the raw total.
            int currentRepCount = ++repCount;
            wristIncreasing = false;
            kneeIncreasing = false;
            leftTiltFlag = false;
            rightTiltFlag = false;
            lowPointLeft = null;
            prevUpperPoint = null;
            minPoint = null;
            maxPoint = null;
            notifyHalfCountChanged(currentRepCount);
          }
        }
      }
    }
  }

  /**
   * Sets rightTiltFlag and refreshes swingEndTime while the hip extremes differ by more than half
   * the shoulder width, so 61 px passes for referenceLength 120. It never clears the flag; only a
   * count in analyzeHipAngle does.
   */
  private boolean checkKneeRaise() {
    if (referenceLength > 0 && lowPointLeft != null && prevUpperPoint != null
        && Math.abs(lowPointLeft.y - prevUpperPoint.y)
        > referenceLength * 0.5f) {
      swingEndTime = SystemClock.elapsedRealtime();
      rightTiltFlag = true;
      return true;
    }
    return false;
  }

  /**
   * Sets leftTiltFlag with a fresh rightTiltStartTime while the shoulder extremes differ by more
   * than half the shoulder width. Otherwise it clears the flag, including when either extreme is
   * null.
   */
  private boolean updateWristSwing() {
    if (minPoint != null && maxPoint != null) {
      if (referenceLength > 0
          && Math.abs(maxPoint.y - minPoint.y) > referenceLength * 0.5f) {
        rightTiltStartTime = SystemClock.elapsedRealtime();
        leftTiltFlag = true;
        return true;
      }
    }
    leftTiltFlag = false;
    return false;
  }

  /**
   * Sets leftTiltFlag when the extremes differ by more than a sixth of referenceLength, e.g. over
   * 20 px for 120; it never clears the flag.
   */
  private boolean checkWristSwing() {
    if (minPoint != null && maxPoint != null) {
      if (Math.abs(maxPoint.y - minPoint.y) > referenceLength / 6) {
        leftTiltFlag = true;
        return true;
      }
    }
    return false;
  }

  /**
   * Counts a rep from the angle at the shoulder between elbow and knee, only while the angle at
   * the hip between shoulder and knee exceeds 160°. An arm angle of 50–90° records startY and
   * opens one phase. An arm angle under 40° records endY, closes the other phase and calls
   * checkRepetitionPhases. The left side is preferred; the right side runs only when a left point
   * is missing.
   */
  private void analyzeElbowAngles(PoseResult input) {

    PointF rightShoulder = null;
    PointF leftShoulder = null;
    PointF rightElbow = null;
    PointF leftElbow = null;
    PointF rightHip = null;
    PointF leftHip = null;
    PointF rightKnee = null;
    PointF leftKnee = null;

    for (PoseLandmark landmark : input.pose.getAllPoseLandmarks()) {
      if (landmark.getInFrameLikelihood() < 0.7) {
        continue;
      }
      if (landmark.getLandmarkType() == PoseLandmark.LEFT_HIP) {
        leftHip = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.RIGHT_HIP) {
        rightHip = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.LEFT_KNEE) {
        leftKnee = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.RIGHT_KNEE) {
        rightKnee = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.LEFT_SHOULDER) {
        leftShoulder = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.RIGHT_SHOULDER) {
        rightShoulder = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.LEFT_ELBOW) {
        leftElbow = landmark.getPosition();
      } else if (landmark.getLandmarkType() == PoseLandmark.RIGHT_ELBOW) {
        rightElbow = landmark.getPosition();
      }
    }

    if (!checkPoseInFrame(input, leftShoulder, rightShoulder)) {
      return;
    }

    double leftArmAngle = 0;
    double rightArmAngle = 0;
    if (leftHip != null && leftShoulder != null && leftKnee != null && leftElbow != null) {
      leftArmAngle = angleBetween(leftShoulder, leftElbow, leftKnee);
      double hipAngle = angleBetween(leftHip, leftShoulder, leftKnee);
      if (hipAngle > 160) {
        // The bounds are exclusive: exactly 90° or 50° opens no phase, and 40° to 50° is a band
        // that changes nothing.
        if (leftArmAngle < 90 && leftArmAngle > 50) {
          leftTiltFlag = true;
          startY = leftShoulder.y;
          leftTiltStartTime = SystemClock.elapsedRealtime();
        } else if (leftArmAngle < 40) {
          rightTiltFlag = true;
          endY = leftShoulder.y;
          rightTiltStartTime = SystemClock.elapsedRealtime();
          checkRepetitionPhases();
        }
      }
    } else if (rightHip != null && rightShoulder != null && rightKnee != null
        && rightElbow != null) {
      rightArmAngle = angleBetween(rightShoulder, rightElbow, rightKnee);
      double hipAngle = angleBetween(rightHip, rightShoulder, rightKnee);
      if (hipAngle > 160) {
        if (rightArmAngle < 90 && rightArmAngle > 50) {
          rightArmFlag = true;
          startY = rightShoulder.y;
          rightArmTiltStartTime = SystemClock.elapsedRealtime();
        } else if (rightArmAngle < 40) {
          leftArmFlag = true;
          endY = rightShoulder.y;
          leftArmTiltStartTime = SystemClock.elapsedRealtime();
          checkRepetitionPhases();
        }
      }
    }
  }

  /**
   * Shared by analyzeArmAngle and analyzeElbowAngles. Either the pair leftTiltFlag/rightTiltFlag
   * or the pair rightArmFlag/leftArmFlag must both be set within the last 1500 ms. The shoulder
   * must also have moved more than 80% of shoulder width between startY and endY, and the last rep
   * must be over 300 ms old. For example, referenceLength 120 needs more than 96 px.
   */
  private void checkRepetitionPhases() {
    long currentTime = SystemClock.elapsedRealtime();

    // Check if both phases are completed within a certain time frame
    if (((leftTiltFlag && currentTime - leftTiltStartTime < 1500) && (rightTiltFlag && currentTime
        - rightTiltStartTime < 1500)) || ((rightArmFlag && currentTime - rightArmTiltStartTime < 1500)
        && leftArmFlag && currentTime - leftArmTiltStartTime < 1500)) {

      // Check if the vertical displacement is sufficient
      if (Math.abs(startY - endY) > referenceLength * 0.8f) {
        if (currentTime - lastRepTime > 300) {
          lastRepTime = SystemClock.elapsedRealtime();
          repCount++;
          // Only the flags are cleared; startY and endY keep their values until the next phases
          // overwrite them.
          leftTiltFlag = false;
          rightTiltFlag = false;
          rightArmFlag = false;
          leftArmFlag = false;
          notifyCountChanged();
        }

      }
    }
  }

  // angle at point a between b and c, in degrees
  private double angleBetween(PointF a, PointF b, PointF c) {
    // Applies the law of cosines to the three side lengths. For example, a=(0,0), b=(1,0), c=(0,1)
    // give sides 1, 1 and √2, a cosine of 0 and 90°. If b or c coincides with a, the division is
    // by zero and the result is NaN, which makes every > or < test on it false.
    double angleAB = Math.sqrt(Math.pow(b.x - a.x, 2) + Math.pow(b.y - a.y, 2));
    double angleAC = Math.sqrt(Math.pow(c.x - a.x, 2) + Math.pow(c.y - a.y, 2));
    double angleBC = Math.sqrt(Math.pow(c.x - b.x, 2) + Math.pow(c.y - b.y, 2));
    double angle = Math.acos((angleAB * angleAB + angleAC * angleAC - angleBC * angleBC) / (2 * angleAB * angleAC));
    return angle * (180 / Math.PI);
  }

  /**
   * Caches the framing decision: within 2000 ms of the last shoulder-width measurement, it returns
   * true without checking the pose or calling notifyState. Otherwise it re-measures
   * referenceLength as the horizontal shoulder distance when both shoulders are present, e.g.
   * x=300 and x=420 give 120, then runs the full check. A missing shoulder keeps the old value,
   * and a value of 0 disables the cache.
   */
  private boolean checkPoseInFrame(PoseResult input, PointF shoulder1, PointF shoulder2) {
    if (referenceLength != 0 && SystemClock.elapsedRealtime() - bodyScaleTime <= 2000) {
      return true;
    }
    if (shoulder1 != null && shoulder2 != null) {
      bodyScaleTime = SystemClock.elapsedRealtime();
      referenceLength = Math.abs(shoulder1.x - shoulder2.x);
    }
    return checkPoseInFrame(input);
  }

  @Override
  public Task<PoseResult> detectInImage(InputImage image) {
    // The detection result is continued on classificationExecutor, so classification and the lazy
    // classifier creation stay off the calling thread. If detection failed, getResult throws and
    // the returned task fails.
    return poseDetector
        .process(image)
        .continueWith(
            classificationExecutor,
            task -> {
              Pose pose = task.getResult();
              // Defaults to an empty list when classification is off.
              List<String> allPoseClassificationLabels = new ArrayList<>();
              if (runClassification) {
                if (poseClassifier == null) {
                  poseClassifier = new PoseClassifier(context, isStreamMode);
                }
                allPoseClassificationLabels = poseClassifier.classify(pose);
              }
              return new PoseResult(pose, allPoseClassificationLabels);
            });
  }

  @Override
  public Task<PoseResult> detectInImage(MlImage image) {
    // Same pipeline as the InputImage overload, for MlImage input.
    return poseDetector
        .process(image)
        .continueWith(
            classificationExecutor,
            task -> {
              Pose pose = task.getResult();
              List<String> allPoseClassificationLabels = new ArrayList<>();
              if (runClassification) {
                if (poseClassifier == null) {
                  poseClassifier = new PoseClassifier(context, isStreamMode);
                }
                allPoseClassificationLabels = poseClassifier.classify(pose);
              }
              return new PoseResult(pose, allPoseClassificationLabels);
            });
  }


  @Override
  public void onSuccess(@NonNull PoseResult input, @NonNull GraphicOverlay graphicOverlay) {
    // Each successful frame is drawn first, then processPose updates the count, and the classifier
    // labels are logged joined by commas.
    graphicOverlay.add(
        new PoseGraphic(
            graphicOverlay,
            input.pose,
            showInFrameLikelihood,
            visualizeZ,
            rescaleZForVisualization,
            input.classNames));
    processPose(input);

    LogUtil.log(StringUtils.join(input.getClassNames(),","));
  }

  @Override
  public void onFailure(@NonNull Exception e) {
    Log.e(TAG, "Pose detection failed!", e);
  }

  @Override
  public boolean isMlImageEnabled(Context context) {
    // Returns true without consulting the context.
    return true;
  }

  @Override
  public void stop() {
    // Closes the detector and shuts down the classification executor; the instanceof check is
    // needed because the field is declared as Executor.
    super.stop();
    poseDetector.close();
    if (classificationExecutor instanceof ExecutorService) {
      ((ExecutorService) classificationExecutor).shutdown();
    }
  }

  /** 姿态识别结果*/
  public static class PoseResult {
    /**
     * Pairs the detected pose with the classifier's labels; the labels are an empty list when
     * classification is off.
     */
    private final Pose pose;
    private final List<String> classNames;

    public PoseResult(Pose pose, List<String> classNames) {
      this.pose = pose;
      this.classNames = classNames;
    }

    public List<String> getClassNames() {
      return classNames;
    }

    public Pose getPose() {
      return pose;
    }
  }

  /** 姿态识别回调*/
  public interface ProcessListener {
    /**
     * Receives either repCount or half of it, depending on the exercise.
     */
    void notifyCountChange(int count);
    /**
     * Fired on every pre-start frame that passes the 0.95 likelihood test, until setStarted(true).
     */
    void notifyStart();
    /**
     * Called after each full framing check; skipped while the cached shoulder width is less than 2
     * s old.
     */
    void notifyState(boolean isInFrame);
  }

  public int getRepCount() {
    return repCount;
  }

  public void setProcessListener(ProcessListener processListener) {
    this.processListener = processListener;
  }

  /**
   * Takes effect on the next frame; the shared tracking state is not reset here.
   */
  public void setExerciseType(int pType) {
    this.exerciseType = pType;
  }

  /**
   * Before this is true, frames only drive notifyStart; setting it back to false stops counting
   * without resetting repCount.
   */
  public void setStarted(boolean startFlag) {
    this.startFlag = startFlag;
  }
}
