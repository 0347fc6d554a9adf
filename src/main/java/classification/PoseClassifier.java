/*
 * Labels one ML Kit pose: score reads thirteen landmarks and turns joint angles, torso tilt and
 * distances measured in torso lengths into a value from 0 to 1 for each of nine labels, and
 * classify reports the highest one above 0.3. Each label's value is a product of ramp factors from
 * rising and falling, so any factor at 0 rules the label out. In stream mode values are averaged
 * across calls in smoothed, which is reset whenever a frame cannot be scored, so one instance
 * carries state from frame to frame.
 */
package classification;

import android.content.Context;
import android.graphics.PointF;

import com.google.mlkit.vision.pose.Pose;
import com.google.mlkit.vision.pose.PoseLandmark;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 姿态分类：由关节角度、躯干朝向等判断当前是哪种动作姿态（站立、深蹲、俯卧撑撑起/下压、仰卧、抬腿……），
 * 给出可信度最高的一项，如"squat_down : 0.86 confidence"。
 * 视频流模式下各类可信度按指数滑动平均平滑，避免逐帧跳动。
 */
public class PoseClassifier {

    public static final String STANDING = "standing";
    public static final String SQUAT_DOWN = "squat_down";
    public static final String PUSHUPS_UP = "pushups_up";
    public static final String PUSHUPS_DOWN = "pushups_down";
    public static final String SITUP_DOWN = "situp_down";
    public static final String SITUP_UP = "situp_up";
    public static final String JACK_OPEN = "jumping_jack_open";
    public static final String KNEE_UP = "knee_up";
    public static final String HEEL_KICK = "heel_kick";

    // 平滑系数：新一帧所占比重
    private static final float EMA_ALPHA = 0.2f;
    // 低于此可信度不输出
    private static final float MIN_CONFIDENCE = 0.3f;
    /**
     * A landmark with in-frame likelihood below this counts as missing, and one missing landmark
     * makes the whole frame unscorable.
     */
    private static final float MIN_LIKELIHOOD = 0.5f;

    private final boolean isStreamMode;
    /**
     * Keeps label order, so on a tie the label inserted first wins, because only a strictly
     * greater value replaces the best.
     */
    private final Map<String, Float> smoothed = new LinkedHashMap<>();

    public PoseClassifier(Context context, boolean isStreamMode) {
        this.isStreamMode = isStreamMode;
    }

    /** 分类一个姿态；画面中无人或关键点不全时返回空表 */
    public List<String> classify(Pose pose) {
        List<String> result = new ArrayList<>();
        Map<String, Float> scores = score(pose);
        if (scores == null) {
            if (isStreamMode) {
                // Dropping the averages lets the next scored frame start from raw values instead
                // of blending with old ones.
                smoothed.clear();
            }
            return result;
        }
        if (isStreamMode) {
            for (Map.Entry<String, Float> entry : scores.entrySet()) {
                Float previous = smoothed.get(entry.getKey());
                // Exponential moving average: a previous 0.5 and a new 1.0 give 0.5 + 0.2 × 0.5 =
                // 0.6; a label seen for the first time takes its raw value.
                float value = previous == null ? entry.getValue()
                        : previous + EMA_ALPHA * (entry.getValue() - previous);
                smoothed.put(entry.getKey(), value);
            }
            scores = smoothed;
        }
        String best = null;
        // Starting at the threshold with a strict comparison means a value of exactly 0.3 is not
        // reported, and a frame with no higher value yields an empty list.
        float bestScore = MIN_CONFIDENCE;
        for (Map.Entry<String, Float> entry : scores.entrySet()) {
            if (entry.getValue() > bestScore) {
                best = entry.getKey();
                bestScore = entry.getValue();
            }
        }
        if (best != null) {
            result.add(String.format(Locale.US, "%s : %.2f confidence", best, bestScore));
        }
        return result;
    }

    /** 各类的可信度（0~1），关键点不足时为 null */
    private Map<String, Float> score(Pose pose) {
        if (pose == null) {
            return null;
        }
        PointF nose = point(pose, PoseLandmark.NOSE);
        PointF lShoulder = point(pose, PoseLandmark.LEFT_SHOULDER);
        PointF rShoulder = point(pose, PoseLandmark.RIGHT_SHOULDER);
        PointF lElbow = point(pose, PoseLandmark.LEFT_ELBOW);
        PointF rElbow = point(pose, PoseLandmark.RIGHT_ELBOW);
        PointF lWrist = point(pose, PoseLandmark.LEFT_WRIST);
        PointF rWrist = point(pose, PoseLandmark.RIGHT_WRIST);
        PointF lHip = point(pose, PoseLandmark.LEFT_HIP);
        PointF rHip = point(pose, PoseLandmark.RIGHT_HIP);
        PointF lKnee = point(pose, PoseLandmark.LEFT_KNEE);
        PointF rKnee = point(pose, PoseLandmark.RIGHT_KNEE);
        PointF lAnkle = point(pose, PoseLandmark.LEFT_ANKLE);
        PointF rAnkle = point(pose, PoseLandmark.RIGHT_ANKLE);
        if (nose == null || lShoulder == null || rShoulder == null || lElbow == null || rElbow == null
                || lWrist == null || rWrist == null || lHip == null || rHip == null || lKnee == null
                || rKnee == null || lAnkle == null || rAnkle == null) {
            return null;
        }
        PointF shoulder = mid(lShoulder, rShoulder);
        PointF hip = mid(lHip, rHip);
        float torso = distance(shoulder, hip);
        // Zero when the shoulder and hip midpoints coincide; every distance below is divided by
        // this.
        if (torso <= 0) {
            return null;
        }
        // 躯干与竖直方向的夹角：0 直立，90 水平
        double torsoTilt = Math.toDegrees(Math.atan2(Math.abs(shoulder.x - hip.x), Math.abs(shoulder.y - hip.y)));
        // Image y grows downward, so a smaller y means the shoulders are above the hips.
        boolean headUp = shoulder.y < hip.y;
        double kneeAngle = Math.min(angle(lKnee, lHip, lAnkle), angle(rKnee, rHip, rAnkle));
        double kneeAngleMax = Math.max(angle(lKnee, lHip, lAnkle), angle(rKnee, rHip, rAnkle));
        double elbowAngle = Math.min(angle(lElbow, lShoulder, lWrist), angle(rElbow, rShoulder, rWrist));
        double hipAngle = Math.min(angle(lHip, lShoulder, lKnee), angle(rHip, rShoulder, rKnee));
        // 以躯干长度为单位
        float feetSpread = Math.abs(lAnkle.x - rAnkle.x) / torso;
        float shoulderWidth = Math.abs(lShoulder.x - rShoulder.x) / torso;
        // Using the larger wrist y takes the lower wrist, so this is positive only when both
        // wrists are above the nose: nose y 300, wrists 250 and 280, torso 100 give (300 − 280) /
        // 100 = 0.2.
        float wristsAboveHead = (nose.y - Math.max(lWrist.y, rWrist.y)) / torso;
        // Positive when the higher knee is above hip level; for standing, a higher knee 0.5 torso
        // lengths or more below the hips gives a full factor and 0.3 or less gives 0.
        float kneeLift = (hip.y - Math.min(lKnee.y, rKnee.y)) / torso;
        float heelLift = (Math.max(lKnee.y, rKnee.y) - Math.min(lAnkle.y, rAnkle.y)) / torso;
        // 臀部离地高度：蹲着时臀部仍高于脚踝，躺着、坐着时与脚踝相平
        float hipHeight = (Math.max(lAnkle.y, rAnkle.y) - hip.y) / torso;

        // 1 up to 20° of tilt and 0 from 45°, with 30° giving 1 − 10/25 = 0.6; a head below the
        // hips gives 0.
        float upright = headUp ? falling(torsoTilt, 20, 45) : 0f;
        // Unlike upright this ignores which end is higher: 65° gives (65 − 55) / 20 = 0.5.
        float horizontal = rising(torsoTilt, 55, 75);

        Map<String, Float> scores = new LinkedHashMap<>();
        scores.put(STANDING, upright * rising(kneeAngle, 150, 165) * rising(hipAngle, 150, 165)
                * falling(wristsAboveHead, -0.2, 0.1) * rising(-kneeLift, 0.3, 0.5));
        scores.put(SQUAT_DOWN, upright * falling(kneeAngleMax, 110, 140) * falling(hipAngle, 110, 150)
                * rising(hipHeight, 0.3, 0.6));
        scores.put(PUSHUPS_UP, horizontal * rising(elbowAngle, 140, 160) * rising(kneeAngleMax, 140, 160));
        scores.put(PUSHUPS_DOWN, horizontal * falling(elbowAngle, 90, 120) * rising(kneeAngleMax, 140, 160));
        scores.put(SITUP_DOWN, horizontal * falling(kneeAngleMax, 120, 140));
        // Sitting up uses its own tilt window, rising over 5 to 15° and falling over 60 to 75°,
        // and halves the score when the shoulders look wider than 0.3 torso lengths.
        scores.put(SITUP_UP, rising(torsoTilt, 5, 15) * falling(torsoTilt, 60, 75) * falling(hipAngle, 70, 100)
                * falling(kneeAngleMax, 120, 140) * falling(hipHeight, 0.3, 0.6) * (shoulderWidth < 0.3f ? 1f : 0.5f));
        scores.put(JACK_OPEN, upright * rising(wristsAboveHead, 0.0, 0.3) * rising(feetSpread, 0.8, 1.1));
        scores.put(KNEE_UP, upright * rising(kneeLift, -0.15, 0.05) * falling(kneeAngle, 100, 130)
                * rising(hipHeight, 0.6, 0.9));
        scores.put(HEEL_KICK, upright * rising(heelLift, 0.0, 0.3) * falling(kneeAngle, 70, 100)
                * rising(hipHeight, 0.6, 0.9));
        return scores;
    }

    private static PointF point(Pose pose, int type) {
        PoseLandmark landmark = pose.getPoseLandmark(type);
        // A landmark the detector did not return is treated like one seen too weakly.
        if (landmark == null || landmark.getInFrameLikelihood() < MIN_LIKELIHOOD) {
            return null;
        }
        return landmark.getPosition();
    }

    private static PointF mid(PointF a, PointF b) {
        return new PointF((a.x + b.x) / 2, (a.y + b.y) / 2);
    }

    private static float distance(PointF a, PointF b) {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }

    /** 在 vertex 处 a、b 两点所夹的角（度） */
    private static double angle(PointF vertex, PointF a, PointF b) {
        double angleA = Math.atan2(a.y - vertex.y, a.x - vertex.x);
        double angleB = Math.atan2(b.y - vertex.y, b.x - vertex.x);
        double result = Math.abs(Math.toDegrees(angleA - angleB));
        // Folds the difference into 0 to 180: a 270° difference becomes 90°.
        return result > 180 ? 360 - result : result;
    }

    /** x 从 low 升到 high 时由 0 渐变为 1 */
    private static float rising(double x, double low, double high) {
        if (x <= low) {
            return 0f;
        }
        if (x >= high) {
            return 1f;
        }
        // Linear between the bounds: rising(157.5, 150, 165) = 0.5. When low equals high every x
        // takes one of the two branches above, so no division by zero occurs.
        return (float) ((x - low) / (high - low));
    }

    /** x 从 low 升到 high 时由 1 渐变为 0 */
    private static float falling(double x, double low, double high) {
        return 1f - rising(x, low, high);
    }
}
