/*
 * Draws a circular gauge: a gradient-coloured arc whose swept length follows a value between 0 and
 * maxValue, with an optional tick dial, and an optional number, unit and title in the centre.
 * loadAttributes reads sizes, colours and flags from styled attributes, and initPaints then fixes
 * the square drawing area and builds the paints. setCurrentValues clamps a value and starts an
 * animator that moves sweepAngle and derives currentValue back from it. onDraw reads both fields
 * and keeps requesting redraws, so every animated frame is shown. angleScale, in degrees per unit
 * of value, links value and angle.
 */
package com.raldefen.yinghuo.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.raldefen.yinghuo.R;

public class ArcProgressBar extends View {
    /** 直径 */
    private int diameter = 500;
    /** 圆弧进度条的区域 */
    private RectF arcBounds;
    /** 圆弧的起始角度 */
    private float startAngle = 138;
    /** 圆弧的扫描的最大角度 */
    private float sweepRange = 270;
    /** 扫描角度 */
    private float sweepAngle = 0;
    /** 渐变颜色 */
    private int[] gradientColors = new int[]{Color.GREEN, Color.YELLOW, Color.RED,Color.RED};
    /** SweepGradient需要的映射矩阵 */
    private Matrix rotateMatrix;
    /** 渐变效果 */
    private SweepGradient gradient;

    /** 追踪画笔 */
    private Paint arcPaint;
    /** 进度条画笔 */
    private Paint progressPaint;
    /** 数值画笔 */
    private Paint valuePaint;
    /** 单位画笔 */
    private Paint unitPaint;
    /** 刻度画笔 */
    private Paint dialPaint;
    /** 标题画笔 */
    private Paint titlePaint;
    /** 最大数字 */
    private float maxValue = 60;
    /** 当前数字 */
    private float currentValue = 0;
    /** 背景圆线宽 */
    private float strokeWidth = dpToPx(2);
    /** 进度条厚度 */
    private float progressWidth = dpToPx(10);
    /** 数字大小 */
    private float textSize = dpToPx(60);
    /** 提示字（单位）大小 */
    private float hintSize = dpToPx(15);
    /** 提示字（标题）大小 */
    private float titleSize = dpToPx(25);
    /** 比例（角度和数字的比例，基本不用设置） */
    private float angleScale;
    /** 动画时长 */
    private int animDuration = 1000;

    private ValueAnimator animator;
    /**
     * Sweep angle when the latest animation began, so a new value animates from wherever the arc
     * currently is rather than from zero.
     */
    private float animStart;
    /**
     * Set on the canvas at the start of every onDraw so that all lines, arcs and text are drawn
     * with anti-aliasing and bitmap filtering.
     */
    private PaintFlagsDrawFilter drawFilter;
    /** 四周补充空间 */
    private float padding = 0;
    /**
     * Length of the minor dial ticks; onDraw centres them inside the padding band outside the arc.
     */
    private float tickOffset = 0;

    private String unit;
    private String title;

    /** 标题、单位、颜色等副颜色 */
    private String secondaryColor = "#575757";
    /** 数字颜色 */
    private String valueColor = "#3CCDB1";
    /** 刻度盘颜色 */
    private String dialColor = "#111111";
    /** 小刻度颜色 */
    private String minorTickColor = "#111111";
    /** 背景圆颜色 */
    private String arcBgColor = "#ffffff";
    /** 未使用变量占位 */
    private final int unusedOrigin = 0;
    /** 未使用变量占位 */
    private int unusedWidth;
    /** 未使用变量占位 */
    private int unusedCount;
    /** 未使用开关标记 */
    private boolean unusedReady = true;
    /** 是否需要显示标题 */
    private boolean needTitle;
    /** 是否需要显示数字 */
    private boolean showValue;
    /** 是否需要显示单位 */
    private boolean needUnit;
    /** 是否需要显示刻度 */
    private boolean needDial;
    /** 未使用画笔占位 */
    private Paint unusedPaint;
    /** 圆心 X 和 Y */
    private float centerX, centerY;

    public ArcProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcProgressBar(Context context) {
        super(context, null);
        initPaints();
    }

    public ArcProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
        initPaints();
    }

    /**
     * Rounds half away from zero: with density 3, 2dp gives 6.5 and so 6px, and 1.4dp gives 4.7
     * and so 4px.
     */
    private int dpToPx(float dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        float v = dp >= 0 ? +0.5f : -0.5f;
        return (int) (dp * density + v);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArcProgressBar);
        // 渐进色
        int start = a.getColor(2, Color.GREEN);
        // Centre and end colours fall back to the start colour, so a single configured colour
        // gives a flat arc.
        int center = a.getColor(3, start);
        int end = a.getColor(4, start);
        // End is listed twice, so with the gradient's even colour spacing the last third of the
        // sweep is solid end colour.
        gradientColors = new int[]{start, center, end, end};
        // 扫描总角度
        sweepRange = a.getInteger(13, 270);
        // 背景圆宽度
        strokeWidth = a.getDimension(0, dpToPx(2));
        // 进度条宽度
        progressWidth = a.getDimension(5, dpToPx(10));
        // 判断是否展示标题
        needTitle = a.getBoolean(8, false);
        // 判断是否展示数字
        showValue = a.getBoolean(6, false);
        // 判断是否展示单位
        needUnit = a.getBoolean(9, false);
        // 判断是否展示刻度
        needDial = a.getBoolean(7, false);
        // 单位
        unit = a.getString(12);
        // 标题
        title = a.getString(11);
        // 当前值
        currentValue = a.getFloat(1, 0);
        maxValue = a.getFloat(10, 60);
        // 初始化当前值和最大值
        // Runs after sweepRange is read because it derives angleScale from it; a maxValue of 0
        // would make that division meaningless.
        setMaxValues(maxValue);
        setCurrentValues(currentValue);

        // Returns the TypedArray for reuse; it must not be read after this.
        a.recycle();
    }

    private void initPaints() {
        // The diameter is always reset to 190dp here, whatever the field held before.
        float heightLimit = dpToPx(190);
        diameter = (int) heightLimit;

        arcBounds = new RectF();
        // The stroke is centred on the bounds, so insetting by half the progress width plus
        // padding keeps the thick stroke inside the measured size. Example: diameter 570,
        // progressWidth 30, padding 0 gives bounds 15..585 in a 600px view.
        float relyOnSide = progressWidth;
        arcBounds.top = relyOnSide / 2 + padding;
        arcBounds.left = relyOnSide / 2 + padding;
        arcBounds.right = diameter + (relyOnSide / 2 + padding);
        arcBounds.bottom = diameter + (relyOnSide / 2 + padding);

        // Half of the size onMeasure reports, e.g. 300 for the 600px example. Bounds and centre
        // are recomputed when the diameter or progress width is set later.
        centerX = (padding * 2 + relyOnSide + diameter) / 2;
        centerY = (padding * 2 + relyOnSide + diameter) / 2;

        dialPaint = new Paint();
        dialPaint.setColor(Color.parseColor(dialColor));

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(Color.parseColor(arcBgColor));
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(progressWidth);
        progressPaint.setColor(Color.GREEN);

        valuePaint = new Paint();
        valuePaint.setTextSize(textSize);
        valuePaint.setColor(Color.parseColor(valueColor));
        valuePaint.setTextAlign(Paint.Align.CENTER);

        unitPaint = new Paint();
        unitPaint.setTextSize(hintSize);
        unitPaint.setColor(Color.parseColor(secondaryColor));
        unitPaint.setTextAlign(Paint.Align.CENTER);

        titlePaint = new Paint();
        titlePaint.setTextSize(titleSize);
        titlePaint.setColor(Color.parseColor(secondaryColor));
        titlePaint.setTextAlign(Paint.Align.CENTER);

        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        // Centred on the arc centre so colour changes with angle around the gauge rather than
        // across it.
        gradient = new SweepGradient(centerX, centerY, gradientColors, null);
        rotateMatrix = new Matrix();
    }

    private int getScreenWidth() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * The listener only stores the new values; the invalidate call at the end of onDraw is what
     * puts each frame on screen.
     */
    private void animateSweep(float start, float end, int duration) {
        animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(duration);
        animator.setTarget(sweepAngle);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweepAngle = (Float) animation.getAnimatedValue();
                // Converts the animated angle back into a value so the displayed number counts
                // along with the arc, e.g. 90° with angleScale 4.5 shows 20.
                currentValue = sweepAngle / angleScale;
            }
        });
        animator.start();
    }

    private void setIsNeedDial(boolean isNeedDial) {
        needDial = isNeedDial;
    }

    private void setIsNeedTitle(boolean isNeedTitle) {
        needTitle = isNeedTitle;
    }

    private void setIsNeedUnit(boolean isNeedUnit) {
        needUnit = isNeedUnit;
    }

    private void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);

        // Ticks are drawn pointing straight up from the centre and the canvas is rotated 9° each
        // step; 40 steps make a full 360° turn, so the canvas is back at its original orientation
        // before the arc is drawn.
        if (needDial) {
            for (int i = 0; i < 40; i++) {
                // Steps 16 to 24 only rotate, leaving the tick-free gap around the bottom of the
                // gauge where the arc is open.
                if (i > 15 && i < 25) {
                    canvas.rotate(9f, centerX, centerY);
                    continue;
                }

                // Every fifth step, i.e. every 45°, draws a major tick from the arc's outer edge
                // outward across the whole padding.
                if (i % 5 == 0) {
                    dialPaint.setStrokeWidth(dpToPx(2));
                    dialPaint.setColor(Color.parseColor(dialColor));
                    canvas.drawLine(
                            centerX,
                            centerY - diameter / 2 - progressWidth / 2,
                            centerX,
                            centerY - diameter / 2 - progressWidth / 2 - padding,
                            dialPaint);
                } else {
                    dialPaint.setStrokeWidth(dpToPx(1.4f));
                    dialPaint.setColor(Color.parseColor(minorTickColor));
                    // Minor ticks of length tickOffset sit in the middle of the padding band: the
                    // remaining space is split evenly on both sides.
                    float availableSpace = (padding - tickOffset) / 2;
                    canvas.drawLine(
                            centerX,
                            centerY - diameter / 2 - progressWidth / 2 - availableSpace,
                            centerX,
                            centerY - diameter / 2 - progressWidth / 2 - availableSpace - tickOffset,
                            dialPaint);
                }
                canvas.rotate(9f, centerX, centerY);
            }
        }

        // Shifts the gradient's starting point to 130°, just ahead of the arc's 138° start, so the
        // first colour is at the beginning of the sweep.
        rotateMatrix.setRotate(130, centerX, centerY);
        gradient.setLocalMatrix(rotateMatrix);
        progressPaint.setShader(gradient);
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, progressPaint);

        if (showValue) {
            // "%.0f" rounds to a whole number (12.6 shows 13); lowering the baseline by a third of
            // the text size roughly centres the digits vertically.
            canvas.drawText(
                    String.format("%.0f", currentValue),
                    centerX,
                    centerY + textSize / 3,
                    valuePaint);
        }

        if (needUnit) {
            // The unit sits below the number and the title the same distance above it, both offset
            // by two thirds of textSize.
            canvas.drawText(unit, centerX,
                    centerY + textSize * 2 / 3, unitPaint);
        }

        if (needTitle) {
            canvas.drawText(title, centerX,
                    centerY - textSize * 2 / 3, titlePaint);
        }

        // Schedules the next frame, so the view keeps redrawing and picks up the animator's
        // changes.
        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always asks for the arc plus stroke and padding,
        // the same square initPaints laid out.
        int desiredWidth = (int) (padding * 2 + progressWidth + diameter);
        int desiredHeight = (int) (padding * 2 + progressWidth + diameter);
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    public void setBgArcWidth(int bgArcWidth) {
        strokeWidth = bgArcWidth;
    }

    public void setCurrentValues(float currentValue) {
        // Clamps to 0..maxValue before animating; with maxValue 60 and angleScale 4.5, an input of
        // 80 animates the arc to 270°.
        float target = currentValue;
        if (target > maxValue) target = maxValue;
        if (target < 0) target = 0;
        this.currentValue = target;
        animStart = sweepAngle;
        animateSweep(animStart, target * angleScale, animDuration);
    }

    public void setDiameter(int diameter) {
        // Takes dp and stores pixels, unlike the other size setters, which take pixels.
        this.diameter = dpToPx(diameter);
        updateBounds();
    }

    private void updateBounds() {
        float relyOnSide = progressWidth;
        arcBounds.set(relyOnSide / 2 + padding, relyOnSide / 2 + padding,
                diameter + (relyOnSide / 2 + padding), diameter + (relyOnSide / 2 + padding));
        centerX = (padding * 2 + relyOnSide + diameter) / 2;
        centerY = (padding * 2 + relyOnSide + diameter) / 2;
        gradient = new SweepGradient(centerX, centerY, gradientColors, null);
    }

    public void setHintSize(int hintSize) {
        this.hintSize = hintSize;
        unitPaint.setTextSize(hintSize);
    }

    public void setMaxValues(float maxValues) {
        this.maxValue = maxValues;
        // Degrees per unit: a 270° range with maxValue 60 gives 4.5.
        this.angleScale = sweepRange / this.maxValue;
    }

    public void setProgressWidth(int progressWidth) {
        this.progressWidth = progressWidth;
        progressPaint.setStrokeWidth(progressWidth);
        updateBounds();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        valuePaint.setTextSize(textSize);
    }

    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }
}
