/*
 * Draws recognition results over a camera preview. Callers add Graphic objects whose coordinates
 * are in image pixels. setImageSourceInfo records the upright image size and whether to mirror it.
 * After that, or after a layout change, the next onDraw recomputes one scale factor and a crop
 * offset, so the image fills the view with its overflow cut equally from both edges. Each Graphic
 * maps its points through scale, translateX and translateY using that shared state. The graphics
 * list and the image fields are guarded by one lock, which onDraw holds while drawing.
 */
package com.raldefen.yinghuo.activity.aisports;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 叠加在相机预览上的绘制层：识别结果（Graphic）以图像坐标给出，绘制时按预览大小缩放、居中裁剪，前置镜头时左右翻转
 */
public class GraphicOverlay extends View {
    /**
     * Guards graphics and the image source fields. onDraw holds it through the whole draw, so no
     * graphic is added or removed while the list is being iterated.
     */
    private final Object lock = new Object();
    private final List<Graphic> graphics = new ArrayList<>();

    private int imageWidth;
    private int imageHeight;
    private boolean isImageFlipped;
    // 图像坐标到视图坐标的缩放比例与偏移
    private float scaleFactor = 1.0f;
    private float postScaleWidthOffset;
    private float postScaleHeightOffset;
    /**
     * Starts true so the first draw that knows both sizes builds the transform. Layout changes and
     * new image info set it again.
     */
    private boolean needUpdateTransformation = true;

    /** 绘制在叠加层上的一项识别结果 */
    public abstract static class Graphic {
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        /** 图像中的长度换算为视图中的长度 */
        public float scale(float imagePixel) {
            // For example, with scaleFactor 3 an image length of 100 becomes 300 view pixels.
            return imagePixel * overlay.scaleFactor;
        }

        /** 图像中的x换算为视图中的x（前置镜头时镜像） */
        public float translateX(float x) {
            if (overlay.isImageFlipped) {
                // Mirrors about the view width. With a view 1080 wide, scaled x 300 and offset
                // 180, the unflipped result is 120 and the flipped one is 960.
                return overlay.getWidth() - (scale(x) - overlay.postScaleWidthOffset);
            }
            return scale(x) - overlay.postScaleWidthOffset;
        }

        /** 图像中的y换算为视图中的y */
        public float translateY(float y) {
            // The offset moves the part of the image cropped off the top out of the view. With
            // scale 2.5 and offset 200, image y 100 lands at view y 50.
            return scale(y) - overlay.postScaleHeightOffset;
        }

        public boolean isImageFlipped() {
            return overlay.isImageFlipped;
        }

        public Context getApplicationContext() {
            return overlay.getContext().getApplicationContext();
        }

        public void postInvalidate() {
            overlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context) {
        this(context, null);
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The transform depends on getWidth and getHeight, so any layout change forces a recompute
        // on the next draw.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                needUpdateTransformation = true;
            }
        });
    }

    /** 清除全部识别结果 */
    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    public void add(Graphic graphic) {
        synchronized (lock) {
            // Unlike clear and remove, add requests no redraw. The caller invalidates once after
            // adding a batch, as VisionProcessorBase does after onSuccess.
            graphics.add(graphic);
        }
    }

    public void remove(Graphic graphic) {
        synchronized (lock) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    /**
     * 设置送检图像的大小（已按旋转角摆正）与是否镜像，识别结果的坐标据此换算
     */
    public void setImageSourceInfo(int imageWidth, int imageHeight, boolean isFlipped) {
        // A positive size is required because the aspect ratio below divides by imageHeight.
        if (imageWidth <= 0 || imageHeight <= 0) {
            throw new IllegalArgumentException("image size must be positive");
        }
        synchronized (lock) {
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.isImageFlipped = isFlipped;
            needUpdateTransformation = true;
        }
        postInvalidate();
    }

    private void updateTransformationIfNeeded() {
        // The update is skipped until both the image and the view have positive sizes. Until then
        // the initial transform (scale 1, no offset) stays in use and the flag stays set, so a
        // later draw retries.
        if (!needUpdateTransformation || imageWidth <= 0 || imageHeight <= 0
                || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        float viewAspectRatio = (float) getWidth() / getHeight();
        float imageAspectRatio = (float) imageWidth / imageHeight;
        postScaleWidthOffset = 0;
        postScaleHeightOffset = 0;
        // Example: a view of 1080x1920 (ratio 0.5625) and an image of 480x640 (ratio 0.75) take
        // the else branch. Scale is 1920/640 = 3, and the width offset is (1920 × 0.75 − 1080) / 2
        // = 180, so 180 view pixels are cropped on each side.
        if (viewAspectRatio > imageAspectRatio) {
            // 图像较高：按宽缩放，上下裁掉
            scaleFactor = (float) getWidth() / imageWidth;
            // Example: a view of 1200x1200 (ratio 1) with a 480x640 image gives scale 1200/480 =
            // 2.5 and a height offset of (1200/0.75 − 1200) / 2 = 200.
            postScaleHeightOffset = ((float) getWidth() / imageAspectRatio - getHeight()) / 2;
        } else {
            // 图像较宽：按高缩放，左右裁掉
            scaleFactor = (float) getHeight() / imageHeight;
            postScaleWidthOffset = ((float) getHeight() * imageAspectRatio - getWidth()) / 2;
        }
        needUpdateTransformation = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            // The transform is computed under the same lock as setImageSourceInfo, so it never
            // mixes a new width with an old height.
            updateTransformationIfNeeded();
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
