// Stand-in for ML Kit pose detection (com.google.mlkit:pose-detection is not served); this class
// has no counterpart in ML Kit. It is the movement the stand-in detector reports: a sequence of
// key poses of one person, played in a loop. Between two key poses every landmark moves smoothly
// (cosine easing), and each pose is scaled to fill most of the image and centred in it.
//
// A key pose gives the 33 landmarks as {x, y} or {x, y, z} in body units (y grows downwards; the
// person's left is on the image's right). The ready-made movements below are built from 13 joints
// (nose, shoulders, elbows, wrists, hips, knees, ankles), with the face, hands and feet placed
// around them. ScriptedPoseDetector uses getActive(); tests can pick a movement with setActive.
package com.google.mlkit.vision.pose;

import com.google.mlkit.vision.common.PointF3D;

import java.util.ArrayList;
import java.util.List;

public final class ScriptedMovement {
    /** In-frame likelihood given to every scripted landmark. */
    private static final float LIKELIHOOD = 0.98f;
    /** Share of the image's width or height that the movement's extent fills. */
    private static final float FILL = 0.85f;

    private final String name;
    /** Key poses: [pose][landmark type][x, y, z] in body units; null for a routine. */
    private final float[][][] keyPoses;
    /** Parts of a routine, each played for cyclesEach cycles; null for a simple movement. */
    private final ScriptedMovement[] parts;
    private final int cyclesEach;
    private final long cycleMillis;
    private float minX = Float.MAX_VALUE;
    private float minY = Float.MAX_VALUE;
    private float maxX = -Float.MAX_VALUE;
    private float maxY = -Float.MAX_VALUE;

    private ScriptedMovement(String name, long cycleMillis, float[][][] keyPoses,
            ScriptedMovement[] parts, int cyclesEach) {
        this.name = name;
        this.cycleMillis = cycleMillis;
        this.keyPoses = keyPoses;
        this.parts = parts;
        this.cyclesEach = cyclesEach;
        if (keyPoses != null) {
            for (float[][] pose : keyPoses) {
                for (float[] point : pose) {
                    minX = Math.min(minX, point[0]);
                    maxX = Math.max(maxX, point[0]);
                    minY = Math.min(minY, point[1]);
                    maxY = Math.max(maxY, point[1]);
                }
            }
        }
    }

    /**
     * A movement that passes through the key poses in order within one cycle, spending the same
     * time between each pose and the next, and returns from the last pose to the first.
     * Each key pose holds 33 points ({x, y} or {x, y, z}), indexed by PoseLandmark type.
     */
    public static ScriptedMovement of(String name, long cycleMillis, float[][]... keyPoses) {
        if (keyPoses.length == 0 || cycleMillis <= 0) {
            throw new IllegalArgumentException("A movement needs key poses and a positive cycle");
        }
        float[][][] poses = new float[keyPoses.length][][];
        for (int i = 0; i < keyPoses.length; i++) {
            if (keyPoses[i].length != PoseLandmark.TYPE_COUNT) {
                throw new IllegalArgumentException("Key pose " + i + " has " + keyPoses[i].length
                        + " landmarks instead of " + PoseLandmark.TYPE_COUNT);
            }
            poses[i] = new float[PoseLandmark.TYPE_COUNT][];
            for (int type = 0; type < PoseLandmark.TYPE_COUNT; type++) {
                float[] point = keyPoses[i][type];
                poses[i][type] = new float[] {point[0], point[1], point.length > 2 ? point[2] : 0f};
            }
        }
        return new ScriptedMovement(name, cycleMillis, poses, null, 0);
    }

    /** Plays each movement for cyclesEach cycles, one after the other, and then starts again. */
    public static ScriptedMovement routine(String name, int cyclesEach, ScriptedMovement... movements) {
        if (movements.length == 0 || cyclesEach <= 0) {
            throw new IllegalArgumentException("A routine needs movements and a positive cycle count");
        }
        long total = 0;
        for (ScriptedMovement movement : movements) {
            total += movement.cycleMillis * cyclesEach;
        }
        return new ScriptedMovement(name, total, null, movements.clone(), cyclesEach);
    }

    public String getName() {
        return name;
    }

    /** Length of one cycle; for a routine, of the whole routine. */
    public long getCycleMillis() {
        return cycleMillis;
    }

    /** The pose reached timeMillis after the start, in pixels of an upright image of this size. */
    public Pose poseAt(long timeMillis, int imageWidth, int imageHeight) {
        long time = ((timeMillis % cycleMillis) + cycleMillis) % cycleMillis;
        if (parts != null) {
            for (ScriptedMovement part : parts) {
                long length = part.cycleMillis * cyclesEach;
                if (time < length) {
                    return part.poseAt(time, imageWidth, imageHeight);
                }
                time -= length;
            }
        }
        double step = (double) cycleMillis / keyPoses.length;
        int from = Math.min((int) (time / step), keyPoses.length - 1);
        int to = (from + 1) % keyPoses.length;
        double progress = (time - from * step) / step;
        float eased = (float) ((1 - Math.cos(Math.PI * progress)) / 2);

        int width = imageWidth > 0 ? imageWidth : 480;
        int height = imageHeight > 0 ? imageHeight : 640;
        float spanX = Math.max(maxX - minX, 1f);
        float spanY = Math.max(maxY - minY, 1f);
        float scale = FILL * Math.min(width / spanX, height / spanY);
        float centreX = (minX + maxX) / 2;
        float centreY = (minY + maxY) / 2;

        List<PoseLandmark> landmarks = new ArrayList<>(PoseLandmark.TYPE_COUNT);
        for (int type = 0; type < PoseLandmark.TYPE_COUNT; type++) {
            float[] a = keyPoses[from][type];
            float[] b = keyPoses[to][type];
            float x = a[0] + (b[0] - a[0]) * eased;
            float y = a[1] + (b[1] - a[1]) * eased;
            float z = a[2] + (b[2] - a[2]) * eased;
            landmarks.add(new PoseLandmark(type,
                    PointF3D.from(width / 2f + (x - centreX) * scale,
                            height / 2f + (y - centreY) * scale, z * scale),
                    LIKELIHOOD));
        }
        return new Pose(landmarks);
    }

    private static volatile ScriptedMovement active;

    /** The movement new poses are taken from; ROUTINE until setActive picks another. */
    public static ScriptedMovement getActive() {
        ScriptedMovement movement = active;
        return movement != null ? movement : ROUTINE;
    }

    /** Picks the movement the detector reports from now on; null goes back to ROUTINE. */
    public static void setActive(ScriptedMovement movement) {
        active = movement;
    }

    // ---- Key poses of the ready-made movements, as 13 joints in this order: nose, left and right
    // ---- shoulder, elbow, wrist, hip, knee, ankle ({x, y} each). Shoulder width is 1.

    private static final float[] STAND = {
            0f, 0f, 0.5f, 0.75f, -0.5f, 0.75f, 0.6f, 1.55f, -0.6f, 1.55f, 0.65f, 2.3f, -0.65f, 2.3f,
            0.35f, 2.5f, -0.35f, 2.5f, 0.35f, 3.7f, -0.35f, 3.7f, 0.32f, 4.9f, -0.32f, 4.9f};
    /** Jumping jack, open: arms overhead with the hands together, feet wide apart. */
    private static final float[] JACK_OPEN = {
            0f, -0.1f, 0.5f, 0.65f, -0.5f, 0.65f, 0.75f, -0.1f, -0.75f, -0.1f, 0.22f, -0.8f, -0.22f, -0.8f,
            0.35f, 2.4f, -0.35f, 2.4f, 0.65f, 3.6f, -0.65f, 3.6f, 0.95f, 4.8f, -0.95f, 4.8f};
    /** Squat, low: hips down near knee height, knees out, arms held forward. */
    private static final float[] SQUAT_LOW = {
            0f, 1.25f, 0.5f, 1.95f, -0.5f, 1.95f, 0.55f, 2.05f, -0.55f, 2.05f, 0.45f, 2.0f, -0.45f, 2.0f,
            0.38f, 3.6f, -0.38f, 3.6f, 0.75f, 3.85f, -0.75f, 3.85f, 0.32f, 4.9f, -0.32f, 4.9f};
    /** High knees: left knee raised to hip height, right arm swung forward. */
    private static final float[] LEFT_KNEE_UP = {
            0f, 0f, 0.5f, 0.75f, -0.5f, 0.75f, 0.6f, 1.55f, -0.62f, 1.3f, 0.62f, 2.2f, -0.5f, 1.5f,
            0.35f, 2.5f, -0.35f, 2.5f, 0.55f, 2.45f, -0.35f, 3.7f, 0.5f, 3.5f, -0.32f, 4.9f};
    /** Butt kick: left heel kicked up behind the thigh. */
    private static final float[] LEFT_KICK = {
            0f, 0f, 0.5f, 0.75f, -0.5f, 0.75f, 0.6f, 1.5f, -0.6f, 1.5f, 0.6f, 2.15f, -0.6f, 2.15f,
            0.35f, 2.5f, -0.35f, 2.5f, 0.37f, 3.65f, -0.35f, 3.7f, 0.4f, 2.9f, -0.32f, 4.9f};
    /** Running in place: landing, body low and knees a little bent. */
    private static final float[] RUN_LOW = {
            0f, 0.1f, 0.5f, 0.85f, -0.5f, 0.85f, 0.6f, 1.65f, -0.6f, 1.65f, 0.62f, 2.35f, -0.62f, 2.35f,
            0.35f, 2.6f, -0.35f, 2.6f, 0.37f, 3.75f, -0.37f, 3.75f, 0.32f, 4.9f, -0.32f, 4.9f};
    /** Running in place: body up, left foot lifted, right arm forward. */
    private static final float[] RUN_LEFT_UP = {
            0f, -0.05f, 0.5f, 0.7f, -0.5f, 0.7f, 0.6f, 1.5f, -0.6f, 1.35f, 0.65f, 2.25f, -0.5f, 1.75f,
            0.35f, 2.45f, -0.35f, 2.45f, 0.4f, 3.1f, -0.35f, 3.65f, 0.38f, 4.3f, -0.32f, 4.85f};

    // ---- Side views (person seen from the left, head towards -x): nose, shoulder, elbow, wrist,
    // ---- hip, knee, ankle of the near side; the far side is drawn slightly behind.

    /** Push-up, top: arms straight under the shoulders, body in a straight line. */
    private static final float[] PUSH_UP_TOP = {
            -0.45f, 2.35f, 0f, 2.6f, 0.05f, 3.4f, 0.05f, 4.2f, 2.0f, 3.15f, 3.4f, 3.55f, 4.8f, 3.95f};
    /** Push-up, bottom: chest near the floor, elbows bent back along the body. */
    private static final float[] PUSH_UP_BOTTOM = {
            -0.35f, 3.3f, 0.15f, 3.55f, 0.85f, 3.35f, 0.05f, 4.2f, 2.1f, 3.75f, 3.45f, 3.85f, 4.8f, 3.95f};
    /** Sit-up, down: lying on the back, knees bent, arms crossed on the chest. */
    private static final float[] SIT_UP_DOWN = {
            -2.7f, 4.05f, -1.9f, 4.25f, -1.5f, 3.95f, -1.8f, 3.85f, 0f, 4.3f, 1.0f, 3.5f, 2.0f, 4.3f};
    /** Sit-up, up: trunk raised towards the knees. */
    private static final float[] SIT_UP_UP = {
            0.85f, 1.6f, 0.6f, 2.4f, 1.0f, 2.7f, 0.7f, 2.55f, 0f, 4.3f, 1.0f, 3.5f, 2.0f, 4.3f};

    public static final ScriptedMovement STANDING = of("STANDING", 4000, front(STAND), front(shift(STAND, 0.05f, 0f)));
    public static final ScriptedMovement JUMPING_JACK = of("JUMPING_JACK", 1000, front(STAND), front(JACK_OPEN));
    /** One squat as the app counts it: its squat rule shows half the dips it detects, so two dips a squat. */
    public static final ScriptedMovement SQUAT = of("SQUAT", 2000, front(STAND), front(SQUAT_LOW), front(STAND), front(SQUAT_LOW));
    public static final ScriptedMovement PUSH_UP = of("PUSH_UP", 1600, side(PUSH_UP_TOP), side(PUSH_UP_BOTTOM));
    public static final ScriptedMovement SIT_UP = of("SIT_UP", 2000, side(SIT_UP_DOWN), side(SIT_UP_UP));
    public static final ScriptedMovement HIGH_KNEES = of("HIGH_KNEES", 800,
            front(STAND), front(LEFT_KNEE_UP), front(STAND), front(mirror(LEFT_KNEE_UP)));
    public static final ScriptedMovement BUTT_KICK = of("BUTT_KICK", 1200,
            front(STAND), front(LEFT_KICK), front(STAND), front(mirror(LEFT_KICK)));
    public static final ScriptedMovement RUNNING_IN_PLACE = of("RUNNING_IN_PLACE", 700,
            front(RUN_LOW), front(RUN_LEFT_UP), front(RUN_LOW), front(mirror(RUN_LEFT_UP)));
    /** Each ready-made movement for eight cycles, in turn. */
    public static final ScriptedMovement ROUTINE = routine("ROUTINE", 8,
            JUMPING_JACK, SQUAT, PUSH_UP, SIT_UP, HIGH_KNEES, BUTT_KICK, RUNNING_IN_PLACE);

    /** The 13 joints with every x moved by dx and every y by dy. */
    private static float[] shift(float[] joints, float dx, float dy) {
        float[] shifted = joints.clone();
        for (int i = 0; i < shifted.length; i += 2) {
            shifted[i] += dx;
            shifted[i + 1] += dy;
        }
        return shifted;
    }

    /** The 13 joints of the same pose done with the other side: left and right swapped, x negated. */
    private static float[] mirror(float[] joints) {
        float[] mirrored = new float[joints.length];
        mirrored[0] = -joints[0];
        mirrored[1] = joints[1];
        for (int i = 2; i < joints.length; i += 4) {
            mirrored[i] = -joints[i + 2];
            mirrored[i + 1] = joints[i + 3];
            mirrored[i + 2] = -joints[i];
            mirrored[i + 3] = joints[i + 1];
        }
        return mirrored;
    }

    /** A side view: the far side is the near side moved a little back and up. */
    private static float[][] side(float[] near) {
        float[] joints = new float[26];
        joints[0] = near[0];
        joints[1] = near[1];
        for (int j = 1; j < 7; j++) {
            joints[4 * j - 2] = near[2 * j];
            joints[4 * j - 1] = near[2 * j + 1];
            joints[4 * j] = near[2 * j] + 0.15f;
            joints[4 * j + 1] = near[2 * j + 1] - 0.05f;
        }
        return body(joints);
    }

    /** A front view; the joints are already given for both sides. */
    private static float[][] front(float[] joints) {
        return body(joints);
    }

    /** All 33 landmarks from the 13 joints: face around the nose, hands past the wrists, feet below the ankles. */
    private static float[][] body(float[] j) {
        float[][] p = new float[PoseLandmark.TYPE_COUNT][];
        float noseX = j[0];
        float noseY = j[1];
        p[PoseLandmark.NOSE] = new float[] {noseX, noseY};
        p[PoseLandmark.LEFT_EYE_INNER] = new float[] {noseX + 0.06f, noseY - 0.1f};
        p[PoseLandmark.LEFT_EYE] = new float[] {noseX + 0.12f, noseY - 0.1f};
        p[PoseLandmark.LEFT_EYE_OUTER] = new float[] {noseX + 0.18f, noseY - 0.1f};
        p[PoseLandmark.RIGHT_EYE_INNER] = new float[] {noseX - 0.06f, noseY - 0.1f};
        p[PoseLandmark.RIGHT_EYE] = new float[] {noseX - 0.12f, noseY - 0.1f};
        p[PoseLandmark.RIGHT_EYE_OUTER] = new float[] {noseX - 0.18f, noseY - 0.1f};
        p[PoseLandmark.LEFT_EAR] = new float[] {noseX + 0.28f, noseY - 0.05f};
        p[PoseLandmark.RIGHT_EAR] = new float[] {noseX - 0.28f, noseY - 0.05f};
        p[PoseLandmark.LEFT_MOUTH] = new float[] {noseX + 0.08f, noseY + 0.15f};
        p[PoseLandmark.RIGHT_MOUTH] = new float[] {noseX - 0.08f, noseY + 0.15f};
        p[PoseLandmark.LEFT_SHOULDER] = new float[] {j[2], j[3]};
        p[PoseLandmark.RIGHT_SHOULDER] = new float[] {j[4], j[5]};
        p[PoseLandmark.LEFT_ELBOW] = new float[] {j[6], j[7]};
        p[PoseLandmark.RIGHT_ELBOW] = new float[] {j[8], j[9]};
        p[PoseLandmark.LEFT_WRIST] = new float[] {j[10], j[11]};
        p[PoseLandmark.RIGHT_WRIST] = new float[] {j[12], j[13]};
        p[PoseLandmark.LEFT_HIP] = new float[] {j[14], j[15]};
        p[PoseLandmark.RIGHT_HIP] = new float[] {j[16], j[17]};
        p[PoseLandmark.LEFT_KNEE] = new float[] {j[18], j[19]};
        p[PoseLandmark.RIGHT_KNEE] = new float[] {j[20], j[21]};
        p[PoseLandmark.LEFT_ANKLE] = new float[] {j[22], j[23]};
        p[PoseLandmark.RIGHT_ANKLE] = new float[] {j[24], j[25]};
        hand(p, j[6], j[7], j[10], j[11], 1, PoseLandmark.LEFT_INDEX, PoseLandmark.LEFT_PINKY, PoseLandmark.LEFT_THUMB);
        hand(p, j[8], j[9], j[12], j[13], -1, PoseLandmark.RIGHT_INDEX, PoseLandmark.RIGHT_PINKY, PoseLandmark.RIGHT_THUMB);
        foot(p, j[18], j[19], j[22], j[23], 1, PoseLandmark.LEFT_HEEL, PoseLandmark.LEFT_FOOT_INDEX);
        foot(p, j[20], j[21], j[24], j[25], -1, PoseLandmark.RIGHT_HEEL, PoseLandmark.RIGHT_FOOT_INDEX);
        return p;
    }

    /** Hand points continue the forearm (elbow to wrist); the thumb sits on the side given by sign. */
    private static void hand(float[][] p, float elbowX, float elbowY, float wristX, float wristY, int sign,
            int index, int pinky, int thumb) {
        float[] dir = unit(wristX - elbowX, wristY - elbowY);
        float perpX = -dir[1] * sign;
        float perpY = dir[0] * sign;
        p[index] = new float[] {wristX + dir[0] * 0.2f, wristY + dir[1] * 0.2f};
        p[pinky] = new float[] {wristX + dir[0] * 0.17f - perpX * 0.05f, wristY + dir[1] * 0.17f - perpY * 0.05f};
        p[thumb] = new float[] {wristX + dir[0] * 0.1f + perpX * 0.05f, wristY + dir[1] * 0.1f + perpY * 0.05f};
    }

    /** The heel continues the shin (knee to ankle); the toes point a little outwards. */
    private static void foot(float[][] p, float kneeX, float kneeY, float ankleX, float ankleY, int sign,
            int heel, int footIndex) {
        float[] dir = unit(ankleX - kneeX, ankleY - kneeY);
        p[heel] = new float[] {ankleX + dir[0] * 0.1f, ankleY + dir[1] * 0.1f};
        p[footIndex] = new float[] {ankleX + dir[0] * 0.15f + sign * 0.08f, ankleY + dir[1] * 0.15f};
    }

    private static float[] unit(float x, float y) {
        float length = (float) Math.sqrt(x * x + y * y);
        return length == 0 ? new float[] {0f, 1f} : new float[] {x / length, y / length};
    }
}
