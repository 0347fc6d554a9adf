/*
 * Stand-in for lecho.lib.hellocharts.view.PieChartView (hellocharts-android, not served by Maven Central).
 * Written for this project from its callers: draws the slices of a PieChartData as a pie, each slice's angle in
 * proportion to its value, pushed apart by the slice spacing, with the value labels when the data has labels.
 * With rotation enabled, dragging around the centre turns the chart.
 */
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;

/**
 * Draws the pie from onDraw, while onTouchEvent only turns it by drag when rotation is on, with no
 * fling and no slice selection. The hellocharts view also selects the slice that is touched and
 * keeps spinning after a fling. The setViewportCalculationEnabled flag is stored, but onDraw never
 * reads it.
 */
public class PieChartView extends View {

    /** angle of the first slice's start, degrees clockwise from 3 o'clock */
    private static final float DEFAULT_START_ANGLE = 45f;

    private PieChartData data = new PieChartData();
    private boolean viewportCalculationEnabled = true;
    private boolean rotationEnabled = true;
    private float rotation = DEFAULT_START_ANGLE;
    private float lastTouchAngle;

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final RectF labelRect = new RectF();

    public PieChartView(Context context) {
        this(context, null);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        slicePaint.setStyle(Paint.Style.FILL);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        labelBackgroundPaint.setStyle(Paint.Style.FILL);
    }

    public void setPieChartData(PieChartData data) {
        this.data = data == null ? new PieChartData() : data;
        invalidate();
    }

    /** The pie always fills the view; the flag is kept for callers that set it. */
    public void setViewportCalculationEnabled(boolean enabled) {
        this.viewportCalculationEnabled = enabled;
        invalidate();
    }

    public void setChartRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = 0;
        for (SliceValue value : data.getValues()) {
            total += Math.abs(value.getValue());
        }
        if (total <= 0) {
            return;
        }
        float spacing = dp(data.getSlicesSpacing());
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2f - spacing;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;

        float start = rotation;
        for (SliceValue value : data.getValues()) {
            float sweep = Math.abs(value.getValue()) / total * 360f;
            if (sweep <= 0) {
                continue;
            }
            double mid = Math.toRadians(start + sweep / 2f);
            // a single full slice is not pushed away from the centre
            float shift = sweep >= 360f ? 0 : spacing;
            float dx = (float) Math.cos(mid) * shift;
            float dy = (float) Math.sin(mid) * shift;
            oval.set(cx - radius + dx, cy - radius + dy, cx + radius + dx, cy + radius + dy);
            slicePaint.setColor(value.getColor());
            canvas.drawArc(oval, start, sweep, true, slicePaint);
            if (data.hasLabels()) {
                drawLabel(canvas, value, cx + dx + (float) Math.cos(mid) * radius * 0.7f,
                        cy + dy + (float) Math.sin(mid) * radius * 0.7f);
            }
            start += sweep;
        }
    }

    private void drawLabel(Canvas canvas, SliceValue value, float x, float y) {
        String text = value.getLabel() != null ? value.getLabel() : String.valueOf(Math.round(value.getValue()));
        if (text.length() == 0) {
            return;
        }
        Paint.FontMetrics metrics = labelPaint.getFontMetrics();
        float textWidth = labelPaint.measureText(text);
        float textHeight = metrics.descent - metrics.ascent;
        float margin = dp(4);
        if (Color.alpha(data.getValueLabelBackgroundColor()) > 0) {
            labelBackgroundPaint.setColor(data.getValueLabelBackgroundColor());
            labelRect.set(x - textWidth / 2f - margin, y - textHeight / 2f - margin,
                    x + textWidth / 2f + margin, y + textHeight / 2f + margin);
            canvas.drawRect(labelRect, labelBackgroundPaint);
        }
        labelPaint.setColor(data.getValueLabelTextColor());
        canvas.drawText(text, x, y - (metrics.ascent + metrics.descent) / 2f, labelPaint);
    }

    private float touchAngle(MotionEvent event) {
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        return (float) Math.toDegrees(Math.atan2(event.getY() - cy, event.getX() - cx));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!rotationEnabled) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchAngle = touchAngle(event);
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float angle = touchAngle(event);
                // Adds how far the finger moved around the centre since the last event, adding 360
                // before the modulo so a backward turn stays in 0..360. For example, rotation 10,
                // last angle 50 and new angle 20 give (10 - 30 + 360) % 360 = 340.
                rotation = (rotation + angle - lastTouchAngle + 360f) % 360f;
                lastTouchAngle = angle;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return true;
        }
    }
}
