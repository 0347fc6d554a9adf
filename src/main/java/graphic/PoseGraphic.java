package graphic;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.mlkit.vision.common.PointF3D;
import com.google.mlkit.vision.pose.Pose;
import com.google.mlkit.vision.pose.PoseLandmark;
import com.raldefen.yinghuo.activity.aisports.GraphicOverlay;

import java.util.List;
import java.util.Locale;

/** 在叠加层上画出一个人的姿态：关键点、骨架连线、分类结果 */
public class PoseGraphic extends GraphicOverlay.Graphic {

    private static final float DOT_RADIUS = 8.0f;
    private static final float IN_FRAME_LIKELIHOOD_TEXT_SIZE = 30.0f;
    private static final float STROKE_WIDTH = 10.0f;
    private static final float POSE_CLASSIFICATION_TEXT_SIZE = 60.0f;

    // 骨架连线：左侧、右侧、躯干与面部
    private static final int[][] LEFT_BODY_LINES = {
            {PoseLandmark.LEFT_SHOULDER, PoseLandmark.LEFT_ELBOW},
            {PoseLandmark.LEFT_ELBOW, PoseLandmark.LEFT_WRIST},
            {PoseLandmark.LEFT_SHOULDER, PoseLandmark.LEFT_HIP},
            {PoseLandmark.LEFT_HIP, PoseLandmark.LEFT_KNEE},
            {PoseLandmark.LEFT_KNEE, PoseLandmark.LEFT_ANKLE},
            {PoseLandmark.LEFT_WRIST, PoseLandmark.LEFT_THUMB},
            {PoseLandmark.LEFT_WRIST, PoseLandmark.LEFT_PINKY},
            {PoseLandmark.LEFT_WRIST, PoseLandmark.LEFT_INDEX},
            {PoseLandmark.LEFT_INDEX, PoseLandmark.LEFT_PINKY},
            {PoseLandmark.LEFT_ANKLE, PoseLandmark.LEFT_HEEL},
            {PoseLandmark.LEFT_HEEL, PoseLandmark.LEFT_FOOT_INDEX},
            {PoseLandmark.LEFT_ANKLE, PoseLandmark.LEFT_FOOT_INDEX}};
    private static final int[][] RIGHT_BODY_LINES = {
            {PoseLandmark.RIGHT_SHOULDER, PoseLandmark.RIGHT_ELBOW},
            {PoseLandmark.RIGHT_ELBOW, PoseLandmark.RIGHT_WRIST},
            {PoseLandmark.RIGHT_SHOULDER, PoseLandmark.RIGHT_HIP},
            {PoseLandmark.RIGHT_HIP, PoseLandmark.RIGHT_KNEE},
            {PoseLandmark.RIGHT_KNEE, PoseLandmark.RIGHT_ANKLE},
            {PoseLandmark.RIGHT_WRIST, PoseLandmark.RIGHT_THUMB},
            {PoseLandmark.RIGHT_WRIST, PoseLandmark.RIGHT_PINKY},
            {PoseLandmark.RIGHT_WRIST, PoseLandmark.RIGHT_INDEX},
            {PoseLandmark.RIGHT_INDEX, PoseLandmark.RIGHT_PINKY},
            {PoseLandmark.RIGHT_ANKLE, PoseLandmark.RIGHT_HEEL},
            {PoseLandmark.RIGHT_HEEL, PoseLandmark.RIGHT_FOOT_INDEX},
            {PoseLandmark.RIGHT_ANKLE, PoseLandmark.RIGHT_FOOT_INDEX}};
    private static final int[][] CENTER_LINES = {
            {PoseLandmark.LEFT_SHOULDER, PoseLandmark.RIGHT_SHOULDER},
            {PoseLandmark.LEFT_HIP, PoseLandmark.RIGHT_HIP},
            {PoseLandmark.LEFT_EYE, PoseLandmark.LEFT_EAR},
            {PoseLandmark.RIGHT_EYE, PoseLandmark.RIGHT_EAR},
            {PoseLandmark.LEFT_MOUTH, PoseLandmark.RIGHT_MOUTH}};

    private final Pose pose;
    private final boolean showInFrameLikelihood;
    private final boolean visualizeZ;
    private final boolean rescaleZForVisualization;
    private final List<String> poseClassification;
    private float zMin = Float.MAX_VALUE;
    private float zMax = -Float.MAX_VALUE;

    private final Paint classificationTextPaint;
    private final Paint leftPaint;
    private final Paint rightPaint;
    private final Paint whitePaint;

    public PoseGraphic(GraphicOverlay overlay, Pose pose, boolean showInFrameLikelihood, boolean visualizeZ,
                       boolean rescaleZForVisualization, List<String> poseClassification) {
        super(overlay);
        this.pose = pose;
        this.showInFrameLikelihood = showInFrameLikelihood;
        this.visualizeZ = visualizeZ;
        this.rescaleZForVisualization = rescaleZForVisualization;
        this.poseClassification = poseClassification;

        classificationTextPaint = new Paint();
        classificationTextPaint.setColor(Color.WHITE);
        classificationTextPaint.setTextSize(POSE_CLASSIFICATION_TEXT_SIZE);
        classificationTextPaint.setShadowLayer(5.0f, 0f, 0f, Color.BLACK);

        whitePaint = new Paint();
        whitePaint.setStrokeWidth(STROKE_WIDTH);
        whitePaint.setColor(Color.WHITE);
        whitePaint.setTextSize(IN_FRAME_LIKELIHOOD_TEXT_SIZE);
        leftPaint = new Paint();
        leftPaint.setStrokeWidth(STROKE_WIDTH);
        leftPaint.setColor(Color.GREEN);
        rightPaint = new Paint();
        rightPaint.setStrokeWidth(STROKE_WIDTH);
        rightPaint.setColor(Color.YELLOW);
    }

    @Override
    public void draw(Canvas canvas) {
        if (pose == null) {
            return;
        }
        List<PoseLandmark> landmarks = pose.getAllPoseLandmarks();
        if (landmarks.isEmpty()) {
            return;
        }

        // 分类结果，自下而上逐行写在左下角
        if (poseClassification != null) {
            float lineHeight = POSE_CLASSIFICATION_TEXT_SIZE * 1.5f;
            float classificationX = POSE_CLASSIFICATION_TEXT_SIZE * 0.5f;
            for (int i = 0; i < poseClassification.size(); i++) {
                float classificationY = canvas.getHeight()
                        - (lineHeight * (poseClassification.size() - i));
                canvas.drawText(poseClassification.get(i), classificationX, classificationY,
                        classificationTextPaint);
            }
        }

        if (rescaleZForVisualization) {
            for (PoseLandmark landmark : landmarks) {
                float z = landmark.getPosition3D().getZ();
                zMin = Math.min(zMin, z);
                zMax = Math.max(zMax, z);
            }
        }

        for (PoseLandmark landmark : landmarks) {
            drawPoint(canvas, landmark, whitePaint);
        }

        for (int[] line : CENTER_LINES) {
            drawLine(canvas, pose.getPoseLandmark(line[0]), pose.getPoseLandmark(line[1]), whitePaint);
        }
        for (int[] line : LEFT_BODY_LINES) {
            drawLine(canvas, pose.getPoseLandmark(line[0]), pose.getPoseLandmark(line[1]), leftPaint);
        }
        for (int[] line : RIGHT_BODY_LINES) {
            drawLine(canvas, pose.getPoseLandmark(line[0]), pose.getPoseLandmark(line[1]), rightPaint);
        }

        // 各关键点在画面内的可能性
        if (showInFrameLikelihood) {
            for (PoseLandmark landmark : landmarks) {
                canvas.drawText(String.format(Locale.US, "%.2f", landmark.getInFrameLikelihood()),
                        translateX(landmark.getPosition().x),
                        translateY(landmark.getPosition().y),
                        whitePaint);
            }
        }
    }

    private void drawPoint(Canvas canvas, PoseLandmark landmark, Paint paint) {
        PointF3D point = landmark.getPosition3D();
        maybeUpdatePaintColor(paint, canvas, point.getZ());
        canvas.drawCircle(translateX(point.getX()), translateY(point.getY()), DOT_RADIUS, paint);
    }

    private void drawLine(Canvas canvas, PoseLandmark startLandmark, PoseLandmark endLandmark, Paint paint) {
        if (startLandmark == null || endLandmark == null) {
            return;
        }
        PointF3D start = startLandmark.getPosition3D();
        PointF3D end = endLandmark.getPosition3D();
        // 线的颜色取两端深度的平均
        float avgZInImagePixel = (start.getZ() + end.getZ()) / 2;
        maybeUpdatePaintColor(paint, canvas, avgZInImagePixel);
        canvas.drawLine(translateX(start.getX()), translateY(start.getY()),
                translateX(end.getX()), translateY(end.getY()), paint);
    }

    /** 显示深度时，近处偏红、远处偏蓝 */
    private void maybeUpdatePaintColor(Paint paint, Canvas canvas, float zInImagePixel) {
        if (!visualizeZ) {
            return;
        }
        float zLowerBoundInScreenPixel;
        float zUpperBoundInScreenPixel;
        if (rescaleZForVisualization) {
            zLowerBoundInScreenPixel = Math.min(-0.001f, scale(zMin));
            zUpperBoundInScreenPixel = Math.max(0.001f, scale(zMax));
        } else {
            // 未按本姿态缩放时以画布宽度为界
            float defaultRangeFactor = 1f;
            zLowerBoundInScreenPixel = -defaultRangeFactor * canvas.getWidth();
            zUpperBoundInScreenPixel = defaultRangeFactor * canvas.getWidth();
        }
        float zInScreenPixel = scale(zInImagePixel);
        if (zInScreenPixel < 0) {
            // 近处：越近越红
            int v = (int) (zInScreenPixel / zLowerBoundInScreenPixel * 255);
            v = Math.max(0, Math.min(255, v));
            paint.setARGB(255, 255, 255 - v, 255 - v);
        } else {
            // 远处：越远越蓝
            int v = (int) (zInScreenPixel / zUpperBoundInScreenPixel * 255);
            v = Math.max(0, Math.min(255, v));
            paint.setARGB(255, 255 - v, 255 - v, 255);
        }
    }
}
