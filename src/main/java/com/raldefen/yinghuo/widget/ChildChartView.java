/*
 * Plots reference curves from a JuvenileStandardBean as smoothed, labelled Bézier paths, plus the
 * user's own points as dots joined by straight lines, with a value bubble above the latest point.
 * setData builds the parallel series lists and chooses the data range. computeLayout turns that
 * range and the view size into pixel spacing and axis label text, and scaleX and scaleY map data
 * values into pixels for onDraw. computeLayout runs from both setData and onSizeChanged, because
 * spacing depends on both the range and the view size. The style setters only change paints and
 * fields read at the next draw.
 */
package com.raldefen.yinghuo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.raldefen.yinghuo.bean.health.JuvenileStandardBean;

import java.util.ArrayList;
import java.util.List;

public class ChildChartView extends View {
    /**
     * The same factor drawCurve applies as a literal when it places Bézier control points.
     */
    private static final float CURVE_SMOOTHNESS = 0.16F;

    /**
     * Data range packed into a RectF: left and right are the first and last x values, top is the
     * largest y and bottom the smallest, so here top is greater than bottom.
     */
    private RectF valueRange;
    private Paint axisPaint;
    private Paint labelPaint;
    private Paint tooltipPaint;
    private Paint pointPaint;
    private Paint curvePaint;
    private Paint seriesLabelPaint;

    private Path curvePath;

    /**
     * Last user point; onDraw anchors the tooltip to it and drawTooltip prints its y value.
     */
    private PointF latestPoint;
    private List<PointF> points;
    private int yLabelGap;
    private int xLabelOffset;
    private int viewWidth;
    private int viewHeight;
    /**
     * Pixel width of one x step; xStep holds the same value and is used for axis ticks and labels.
     */
    private int xSpacing;
    private int yStep;
    private int xStep;
    private int plotWidth;
    private int plotHeight;

    /**
     * Margins between the view edge and the plot area; the axis labels are drawn inside them.
     */
    private Rect plotPadding;
    private Drawable tooltipBackground;

    private int xLabelCount;

    /**
     * Parallel lists: series i is drawn with name i as its label and type i choosing its colour,
     * so all three must stay the same length.
     */
    private List<List<PointF>> seriesList;
    private List<String> seriesNames;
    private List<Integer> seriesTypes;

    private int highlightColor;
    private int baseColor;
    private int pointRadius;

    private String[] xLabels;
    private String[] yLabels;
    /**
     * Intrinsic size of the tooltip drawable; the bubble is never narrower than tooltipWidth.
     */
    private int tooltipWidth;
    private int tooltipHeight;

    /**
     * Both constructors set the same defaults; initPaints then replaces the curve and label paints
     * created here.
     */
    public ChildChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.yLabels = new String[5];
        this.tooltipWidth = 0;
        this.tooltipHeight = 0;
        this.plotPadding = new Rect(50, 50, 50, 50);
        this.seriesLabelPaint = new Paint();
        this.curvePaint = new Paint();
        this.curvePath = new Path();
        this.points = new ArrayList<>();
        this.yLabelGap = 10;
        this.seriesList = new ArrayList<>();
        this.seriesNames = new ArrayList<>();
        this.seriesTypes = new ArrayList<>();

        this.highlightColor = -16777216;
        this.baseColor = -16777216;

        this.pointRadius = 10;
        this.initPaints();
    }

    public ChildChartView(Context context) {
        super(context);
        this.yLabels = new String[5];
        this.tooltipWidth = 0;
        this.tooltipHeight = 0;
        this.plotPadding = new Rect(50, 50, 50, 50);

        this.seriesLabelPaint = new Paint();
        this.curvePaint = new Paint();
        this.curvePath = new Path();
        this.points = new ArrayList<>();
        this.yLabelGap = 10;
        this.seriesList = new ArrayList<>();
        this.seriesNames = new ArrayList<>();
        this.seriesTypes = new ArrayList<>();

        this.highlightColor = -16777216;
        this.baseColor = -16777216;
        this.pointRadius = 10;
        this.initPaints();
    }

    /**
     * Pairs the arrays by index; y must be at least as long as x, and extra y values are ignored.
     */
    private List<PointF> toPoints(float[] x, float[] y) {
        List<PointF> result = new ArrayList();

        for(int i = 0; i < x.length; ++i) {
            result.add(new PointF(x[i], y[i]));
        }

        return result;
    }

    /**
     * Builds one smooth path through the scaled points, keeping a sliding window of the
     * previous-previous, previous, current and next points. At the ends, a missing neighbour is
     * replaced by the endpoint itself. The line must not be empty, because the label is placed at
     * its last point.
     */
    private void drawCurve(Canvas canvas, List<PointF> line, String seriesName) {
        int count = line.size();
        float currXScaled = Float.NaN;
        float prevXScaled = Float.NaN;
        float currYScaled = Float.NaN;
        float prevPrevXScaled = Float.NaN;
        float prevYScaled = Float.NaN;
        float prevPrevYScaled = Float.NaN;

        float nextXScaled;
        float nextYScaled;
        for(int i = 0; i < count; ++i) {
            PointF currPt;
            // The NaN checks only fire on the first pass; after that the shift at the bottom of
            // the loop supplies these values.
            if (Float.isNaN(currXScaled)) {
                currPt = (PointF)line.get(i);
                currXScaled = this.scaleX(currPt.x);
                currYScaled = this.scaleY(currPt.y);
            }

            if (Float.isNaN(prevXScaled)) {
                if (i > 0) {
                    currPt = (PointF)line.get(i - 1);
                    prevXScaled = this.scaleX(currPt.x);
                    prevYScaled = this.scaleY(currPt.y);
                } else {
                    prevXScaled = currXScaled;
                    prevYScaled = currYScaled;
                }
            }

            if (Float.isNaN(prevPrevXScaled)) {
                if (i > 1) {
                    currPt = (PointF)line.get(i - 2);
                    prevPrevXScaled = this.scaleX(currPt.x);
                    prevPrevYScaled = this.scaleY(currPt.y);
                } else {
                    prevPrevXScaled = prevXScaled;
                    prevPrevYScaled = prevYScaled;
                }
            }

            if (i < count - 1) {
                currPt = (PointF)line.get(i + 1);
                nextXScaled = this.scaleX(currPt.x);
                nextYScaled = this.scaleY(currPt.y);
            } else {
                nextXScaled = currXScaled;
                nextYScaled = currYScaled;
            }

            // The first point only starts the path; each later point adds a cubic segment ending
            // on it.
            if (i == 0) {
                this.curvePath.moveTo(currXScaled, currYScaled);
            } else {
                // control points derived from the neighbouring points to smooth the curve
                this.curvePath.cubicTo((currXScaled - prevPrevXScaled) * 0.16F + prevXScaled, (currYScaled - prevPrevYScaled) * 0.16F + prevYScaled, currXScaled - (nextXScaled - prevXScaled) * 0.16F, currYScaled - (nextYScaled - prevYScaled) * 0.16F, currXScaled, currYScaled);
            }

            prevPrevXScaled = prevXScaled;
            prevPrevYScaled = prevYScaled;
            prevXScaled = currXScaled;
            prevYScaled = currYScaled;
            currXScaled = nextXScaled;
            currYScaled = nextYScaled;
        }

        // The path is reset after drawing so the next series starts from an empty path.
        canvas.drawPath(this.curvePath, this.curvePaint);
        this.curvePath.reset();
        PointF pt = (PointF)line.get(count - 1);
        nextXScaled = this.scaleX(pt.x);
        nextYScaled = this.scaleY(pt.y);
        this.seriesLabelPaint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics fontMetrics = this.seriesLabelPaint.getFontMetrics();
        // Moves the baseline down by half the text height, less the descent, so the series name is
        // vertically centred on the curve's last point.
        float xOffset = (fontMetrics.bottom - fontMetrics.top) / 2.0F - fontMetrics.bottom;
        canvas.drawText(seriesName, nextXScaled, nextYScaled + xOffset, this.seriesLabelPaint);
    }

    private void drawAllSeries(Canvas canvas, List<List<PointF>> series, List<String> names, List<Integer> types) {
        for(int i = 0; i < series.size(); ++i) {
            // Type 2 series take highlightColor and every other type takes baseColor.
            if ((Integer)types.get(i) == 2) {
                this.curvePaint.setColor(this.highlightColor);
            } else {
                this.curvePaint.setColor(this.baseColor);
            }

            this.drawCurve(canvas, (List)series.get(i), (String)names.get(i));
        }

    }

    /**
     * Only drawn after setTooltipStyle has supplied a background and setData has supplied a latest
     * point.
     */
    private void drawTooltip(Canvas canvas, float x, float y) {
        if (this.tooltipBackground != null && this.latestPoint != null) {
            Rect rect = new Rect();
            String text = "" + this.latestPoint.y;
            float textWidth = this.tooltipPaint.measureText(text);
            int rectWidth;
            // The box widens to fit the text when it is wider than the drawable, but never narrows
            // below it.
            if ((int)textWidth <= this.tooltipWidth) {
                rectWidth = this.tooltipWidth;
            } else {
                rectWidth = (int)textWidth;
            }

            rect.left = (int)x;
            rect.right = rect.left + rectWidth;
            // Left edge at the point's x and bottom edge one point radius above it, so the bubble
            // sits up and to the right of the dot.
            rect.bottom = (int)(y - (float)this.pointRadius);
            rect.top = rect.bottom - this.tooltipHeight;
            Paint.FontMetrics fontMetrics = this.tooltipPaint.getFontMetrics();
            // Baseline that centres the text vertically: the midpoint of the box minus the
            // midpoint of the font's top and bottom.
            int baseline = (int)(((float)(rect.bottom + rect.top) - fontMetrics.bottom - fontMetrics.top) / 2.0F);
            this.tooltipBackground.setBounds(rect);
            this.tooltipBackground.draw(canvas);
            // Horizontally centred on half the box width, which may be wider than the drawable.
            canvas.drawText(text, rect.left + rectWidth / 2, baseline, this.tooltipPaint);
        }

    }

    /**
     * Returns the smallest y in x and the largest in y; the list must not be empty.
     */
    private PointF getYRange(List<PointF> points) {
        float maxY = ((PointF)points.get(0)).y;
        float minY = ((PointF)points.get(0)).y;

        for(int i = 1; i < points.size(); ++i) {
            if (((PointF)points.get(i)).y > maxY) {
                maxY = ((PointF)points.get(i)).y;
            }

            if (((PointF)points.get(i)).y < minY) {
                minY = ((PointF)points.get(i)).y;
            }
        }

        return new PointF(minY, maxY);
    }

    private void initPaints() {
        // Default range before data arrives: x from 0 to 7 and y from 0 to 80.
        this.valueRange = new RectF(0.0F, 80.0F, 7.0F, 0.0F);
        this.axisPaint = new Paint();
        this.labelPaint = new Paint();
        this.tooltipPaint = new Paint();
        this.pointPaint = new Paint();
        this.curvePaint = new Paint();
        this.seriesLabelPaint = new Paint();
        this.axisPaint.setColor(-16777216);
        this.axisPaint.setStrokeWidth(1.0F);
        this.axisPaint.setAntiAlias(true);
        this.axisPaint.setStyle(Paint.Style.FILL);
        this.labelPaint.setAntiAlias(true);
        this.labelPaint.setStyle(Paint.Style.FILL);
        this.labelPaint.setTextSize(20.0F);
        this.labelPaint.setColor(-16777216);
        this.tooltipPaint.setAntiAlias(true);
        this.tooltipPaint.setStyle(Paint.Style.FILL);
        this.tooltipPaint.setTextSize(20.0F);
        this.tooltipPaint.setColor(-1);
        this.tooltipPaint.setTextAlign(Paint.Align.CENTER);
        this.pointPaint.setColor(-16776961);
        this.pointPaint.setAntiAlias(true);
        this.pointPaint.setStyle(Paint.Style.FILL);
        this.pointPaint.setStrokeWidth(5.0F);
        this.curvePaint.setColor(-16777216);
        this.curvePaint.setStrokeWidth(1.0F);
        this.curvePaint.setAntiAlias(true);
        this.curvePaint.setStyle(Paint.Style.STROKE);
        this.seriesLabelPaint.setAntiAlias(true);
        this.seriesLabelPaint.setStyle(Paint.Style.FILL);
        this.seriesLabelPaint.setTextSize(20.0F);
        this.seriesLabelPaint.setColor(-16777216);
    }

    /**
     * Example: a 900px-wide view with 50px padding on each side gives an 800px plot; x from 0 to 7
     * gives 8 steps of 100px and labels "0" to "7".
     */
    private void computeLayout() {
        this.plotWidth = this.viewWidth - this.plotPadding.left - this.plotPadding.right;
        this.plotHeight = this.viewHeight - this.plotPadding.top - this.plotPadding.bottom;
        int xStepCount = (int)(this.valueRange.right - this.valueRange.left) + 1;
        this.xLabelCount = xStepCount;
        // Integer division drops the remainder, and the next lines trim plotWidth to a whole
        // number of steps so the last tick lands on the plot edge.
        this.xSpacing = this.plotWidth / xStepCount;
        this.xStep = this.xSpacing;
        // Always four y intervals, giving the five y labels and grid levels that onDraw draws.
        this.yStep = this.plotHeight / 4;
        this.plotWidth = this.xSpacing * xStepCount;
        this.xLabels = new String[xStepCount];

        for(int i = 0; i < this.xLabelCount; ++i) {
            this.xLabels[i] = "" + (int)(this.valueRange.left + (float)i);
        }

        // Labels run from top to bottom, each rounded up: range 0..80 gives 80, 60, 40, 20, 0.
        float ySpacing = (this.valueRange.top - this.valueRange.bottom) / 4.0F;
        this.yLabels[0] = "" + (int)Math.ceil(this.valueRange.top);
        this.yLabels[4] = "" + (int)Math.ceil(this.valueRange.bottom);

        for(int ii = 1; ii < 4; ++ii) {
            this.yLabels[ii] = "" + (int)Math.ceil(this.valueRange.top - (float)ii * ySpacing);
        }

    }

    public float scaleX(float x) {
        // The x value is divided by 12 before being offset by the range start. Example: x = 24,
        // left 0, spacing 100, padding 50 gives 50 + 2 × 100 = 250.
        return (float)this.plotPadding.left + (x / 12.0F - this.valueRange.left) * (float)this.xSpacing;
    }

    public float scaleY(float y) {
        // Flips y so larger values are higher up. Example: range 0..80, plotHeight 400, top
        // padding 50, and y = 20 gives 50 + (400 − 100) = 350.
        return (float)this.plotPadding.top + ((float)this.plotHeight - (y - this.valueRange.bottom) / (this.valueRange.top - this.valueRange.bottom) * (float)this.plotHeight);
    }

    /**
     * Takes effect at the next draw; label text and spacing are not recomputed.
     */
    public void setAxisStyle(float labelTextSize, int labelTextColor, int yLabelGapOverride, int xLabelOffsetOverride, int axisColor, int axisLineWidth) {
        this.yLabelGap = yLabelGapOverride;
        this.xLabelOffset = xLabelOffsetOverride;
        this.labelPaint.setTextSize(labelTextSize);
        this.labelPaint.setColor(labelTextColor);
        this.axisPaint.setColor(axisColor);
        this.axisPaint.setStrokeWidth((float)axisLineWidth);
    }

    /**
     * Rebuilds all series from scratch, then sets the range. The y range spans the reference
     * curves and the user points, and the x range comes from the bean's minAge and maxAge. Without
     * user points, or without a bean, the default range is used.
     */
    public void setData(JuvenileStandardBean standardData, List<PointF> userPoints) {
        List<PointF> allValues = new ArrayList();
        this.seriesList.clear();
        this.seriesNames.clear();
        this.seriesTypes.clear();
        this.points = new ArrayList<>();
        this.latestPoint = null;
        if (standardData != null && standardData.monthAge != null) {
            List line;
            if (standardData.sd3Top != null) {
                line = this.toPoints(standardData.monthAge, standardData.sd3Top);
                this.seriesList.add(line);
                this.seriesNames.add(standardData.sd3TopLable);
                // The two inner curves are tagged 2 and the two outer ones 3, which decides their
                // colour in drawAllSeries.
                this.seriesTypes.add(3);
                allValues.addAll(line);
            }

            if (standardData.sd2Top != null) {
                line = this.toPoints(standardData.monthAge, standardData.sd2Top);
                this.seriesList.add(line);
                this.seriesNames.add(standardData.sd2TopLable);
                this.seriesTypes.add(2);
                allValues.addAll(line);
            }

            if (standardData.sd2Bot != null) {
                line = this.toPoints(standardData.monthAge, standardData.sd2Bot);
                this.seriesList.add(line);
                this.seriesNames.add(standardData.sd2BotLable);
                this.seriesTypes.add(2);
                allValues.addAll(line);
            }

            if (standardData.sd3Bot != null) {
                line = this.toPoints(standardData.monthAge, standardData.sd3Bot);
                this.seriesList.add(line);
                this.seriesNames.add(standardData.sd3BotLable);
                this.seriesTypes.add(3);
                allValues.addAll(line);
            }
        }

        // -1 marks "no range found" and is checked again below before the range is used.
        float minY = -1.0F;
        float maxY = -1.0F;
        if (userPoints != null && userPoints.size() > 0) {
            PointF rng;
            if (allValues.size() > 0) {
                rng = this.getYRange(allValues);
                minY = rng.x;
                maxY = rng.y;
            }

            this.points = userPoints;
            this.latestPoint = (PointF)userPoints.get(userPoints.size() - 1);
            float curY = this.latestPoint.y;
            // A single user point is not scanned here; it only affects the range through the
            // headroom and minimum steps below.
            if (userPoints.size() > 1) {
                for(int i = 0; i < userPoints.size(); ++i) {
                    if (((PointF)userPoints.get(i)).y < minY) {
                        minY = ((PointF)userPoints.get(i)).y;
                    }

                    if (((PointF)userPoints.get(i)).y > maxY) {
                        maxY = ((PointF)userPoints.get(i)).y;
                    }
                }
            }

            // Adds headroom when the latest value is in the top fifth: with maxY 50, a latest
            // value of 45 is over 40, so maxY becomes 54.
            if (curY > maxY - maxY / 5.0F) {
                maxY = curY + curY / 5.0F;
            }

            // These lines leave minY as the smaller of the latest value and the previous minimum.
            if (!(curY < minY)) {
                curY = minY;
            }

            minY = curY;
        }

        if (minY != -1.0F && maxY != -1.0F && standardData != null) {
            this.valueRange = new RectF((float)standardData.minAge, maxY, (float)standardData.maxAge, minY);
        } else {
            this.valueRange = new RectF(0.0F, 80.0F, 7.0F, 0.0F);
        }

        // Recomputed here so labels and spacing match the new range before the redraw.
        this.computeLayout();
        this.invalidate();
    }

    public void setCurveStyle(float seriesLabelTextSize, int seriesLabelTextColor, int curveColorOverride, int highlightColorOverride, int curveWidth) {
        // The third argument ends up in highlightColor, used for type 2 curves, and the fourth in
        // baseColor, used for all other curves.
        this.highlightColor = curveColorOverride;
        this.baseColor = highlightColorOverride;
        this.curvePaint.setStrokeWidth((float)curveWidth);
        this.seriesLabelPaint.setTextSize(seriesLabelTextSize);
        this.seriesLabelPaint.setColor(seriesLabelTextColor);
    }

    public void setTooltipStyle(float tooltipTextSize, int tooltipTextColor, int backgroundDrawableId, int pointRadiusPx, int pointColor) {
        // The drawable's intrinsic size becomes the tooltip's minimum width and its height.
        this.tooltipBackground = this.getResources().getDrawable(backgroundDrawableId);
        this.tooltipWidth = this.tooltipBackground.getIntrinsicWidth();
        this.tooltipHeight = this.tooltipBackground.getIntrinsicHeight();
        this.tooltipPaint.setColor(tooltipTextColor);
        this.tooltipPaint.setTextSize(tooltipTextSize);
        this.tooltipPaint.setTextAlign(Paint.Align.CENTER);
        this.pointPaint.setColor(pointColor);
        this.pointRadius = pointRadiusPx;
    }

    public void setPlotPadding(int left, int top, int right, int bottom) {
        // Used at the next computeLayout, which runs from setData or from a size change.
        this.plotPadding = new Rect(left, top, right, bottom);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Y labels are right-aligned so they end yLabelGap pixels left of the axis, and centred
        // vertically on their grid level by the font-metric offset.
        this.labelPaint.setTextAlign(Paint.Align.RIGHT);
        Paint.FontMetrics fontMetrics = this.labelPaint.getFontMetrics();
        float xOffset = (fontMetrics.bottom - fontMetrics.top) / 2.0F - fontMetrics.bottom;

        int j;
        for(j = 0; j < 5; ++j) {
            // Only the bottom level gets a full-width line, forming the x axis; the other levels
            // get 10px ticks.
            if (j == 4) {
                canvas.drawLine((float)this.plotPadding.left, (float)(this.plotPadding.top + this.yStep * j), (float)(this.plotPadding.left + this.plotWidth), (float)(this.plotPadding.top + this.yStep * j), this.axisPaint);
            } else {
                canvas.drawLine((float)this.plotPadding.left, (float)(this.plotPadding.top + this.yStep * j), (float)(this.plotPadding.left + 10), (float)(this.plotPadding.top + this.yStep * j), this.axisPaint);
            }

            canvas.drawText(this.yLabels[j], (float)(this.plotPadding.left - this.yLabelGap), (float)(this.plotPadding.top + this.yStep * j) + xOffset, this.labelPaint);
        }

        this.labelPaint.setTextAlign(Paint.Align.CENTER);
        fontMetrics = this.labelPaint.getFontMetrics();
        // X labels are placed one text height below the plot, plus xLabelOffset.
        float xLabelHeight = (float)Math.ceil((double)(fontMetrics.descent - fontMetrics.ascent));

        for(j = 0; j < this.xLabelCount; ++j) {
            // The first x position draws the full-height y axis; the others draw 10px ticks up
            // from the x axis.
            if (j == 0) {
                canvas.drawLine((float)(this.plotPadding.left + this.xStep * j), (float)this.plotPadding.top, (float)(this.plotPadding.left + this.xStep * j), (float)(this.plotPadding.top + this.plotHeight), this.axisPaint);
            } else {
                canvas.drawLine((float)(this.plotPadding.left + this.xStep * j), (float)(this.plotPadding.top + this.plotHeight - 10), (float)(this.plotPadding.left + this.xStep * j), (float)(this.plotPadding.top + this.plotHeight), this.axisPaint);
            }

            canvas.drawText(this.xLabels[j], (float)(this.plotPadding.left + this.xStep * j), (float)(this.plotPadding.top + this.plotHeight) + xLabelHeight + (float)this.xLabelOffset, this.labelPaint);
        }

        // Reference curves are drawn before the user points, so the dots and the tooltip appear on
        // top.
        this.drawAllSeries(canvas, this.seriesList, this.seriesNames, this.seriesTypes);
        if (this.points.size() > 0) {
            for(j = 0; j < this.points.size(); ++j) {
                canvas.drawCircle(this.scaleX(((PointF)this.points.get(j)).x), this.scaleY(((PointF)this.points.get(j)).y), (float)this.pointRadius, this.pointPaint);
                if (j > 0) {
                    // Each user point after the first is joined to the one before it by a straight
                    // line in the point colour.
                    canvas.drawLine(this.scaleX(((PointF)this.points.get(j - 1)).x), this.scaleY(((PointF)this.points.get(j - 1)).y), this.scaleX(((PointF)this.points.get(j)).x), this.scaleY(((PointF)this.points.get(j)).y), this.pointPaint);
                }
            }

            this.drawTooltip(canvas, this.scaleX(this.latestPoint.x), this.scaleY(this.latestPoint.y));
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent offers; the layout follows in onSizeChanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        // The pixel spacing depends on the new size, so it is recomputed before the next draw.
        this.computeLayout();
    }
}
