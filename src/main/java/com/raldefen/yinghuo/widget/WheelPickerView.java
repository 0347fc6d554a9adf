/*
 * Vertical wheel picker drawn on a canvas. scrollPos in pixels gives the centred row, and onDraw
 * paints that row plus three rows above and below it. Drags move scrollPos directly, and a fast
 * release hands off to a Scroller fling. computeScroll drives the Scroller and, after a fling,
 * starts a short snap that lands exactly on a row. value changes and is reported for each row
 * crossed while scrolling. When the wheel settles, the listener gets one change callback against
 * the value at scroll start, plus scroll-state changes.
 */
package com.raldefen.yinghuo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.raldefen.yinghuo.widget.listener.WheelPickerListener;

/**
 * 转轮选择器：竖直滚动，中间一行为选中值。
 * 值的范围为 [minValue, maxValue]，显示内容取 displayedValues[value - minValue]，没有显示内容时显示数字本身。
 * 手指拖动或抛滚结束后停在最近的一行，值有变化时回调 WheelPickerListener。
 */
public class WheelPickerView extends View {

    // 显示的行数（奇数，中间一行为选中行）
    private static final int SHOW_COUNT = 5;

    private String[] displayedValues;
    private int minValue = 0;
    private int maxValue = 0;
    private int value = 0;
    /**
     * Only a request: wrapping happens only when canWrap also sees more than five values.
     */
    private boolean wrapSelectorWheel = true;
    private int index;
    private String hintText;
    private WheelPickerListener listener;

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Row height in pixels: 40 dp at first, then refitted to the view height in onSizeChanged.
     */
    private int itemHeight;

    // 当前滚动位置（像素），第 i 个值（从 0 数）居中时 scrollPos = i * itemHeight
    private int scrollPos;
    private float lastY;
    private float downY;
    private boolean dragging;
    private int scrollState = WheelPickerListener.SCROLL_STATE_IDLE;
    // 一次滚动开始时的值，滚动结束后与新值比较
    private int valueAtScrollStart;
    private final Scroller scroller;
    /**
     * True while the Scroller runs a snap or tap animation rather than a fling. When the Scroller
     * ends, this decides between finishing and snapping.
     */
    private boolean snapping;
    /**
     * Obtained on the first handled touch and recycled on up or cancel.
     */
    private VelocityTracker velocityTracker;
    /**
     * Platform thresholds scaled to the screen: the distance before a drag starts, and the fling
     * speed limits.
     */
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    public WheelPickerView(Context context) {
        this(context, null);
    }

    public WheelPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        selectedPaint.setColor(Color.parseColor("#333333"));
        selectedPaint.setTextSize(sp(20));
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        normalPaint.setColor(Color.parseColor("#AAAAAA"));
        normalPaint.setTextSize(sp(16));
        normalPaint.setTextAlign(Paint.Align.CENTER);
        hintPaint.setColor(Color.parseColor("#333333"));
        hintPaint.setTextSize(sp(14));
        linePaint.setColor(Color.parseColor("#E0E0E0"));
        linePaint.setStrokeWidth(dp(1));
        // Initial row height; onSizeChanged replaces it once the view has a size.
        itemHeight = (int) dp(40);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private float sp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
    }

    public void setWrapSelectorWheel(boolean wrapSelectorWheel) {
        this.wrapSelectorWheel = wrapSelectorWheel;
        invalidate();
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setWheelPickerListener(WheelPickerListener listener) {
        this.listener = listener;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
        requestLayout();
        invalidate();
    }

    public int getMinValue() {
        return minValue;
    }

    /**
     * A min above max is accepted: clampValue then pins value to minValue, and count() becomes 1.
     */
    public void setMinValue(int minValue) {
        this.minValue = minValue;
        clampValue();
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        clampValue();
    }

    public int getValue() {
        return value;
    }

    /**
     * 设置选中值，不回调监听
     */
    public void setValue(int value) {
        // Stopping any animation first lets clampValue recentre scrollPos, which it only does when
        // no scroll is running.
        abortScroll();
        this.value = value;
        clampValue();
    }

    /**
     * 更换显示内容；needRefresh 为 true 时范围随之变为 [0, 长度-1]，否则范围由调用者随后设置
     */
    public void updateDisplayedValues(String[] values, boolean needRefresh) {
        abortScroll();
        this.displayedValues = values;
        if (needRefresh) {
            this.minValue = 0;
            // A null or empty array gives the range [0, 0].
            this.maxValue = values == null ? 0 : Math.max(0, values.length - 1);
        }
        clampValue();
        requestLayout();
    }

    /**
     * 更换显示内容，范围变为 [0, 长度-1]
     */
    public void refreshDisplayedValues(String[] values) {
        updateDisplayedValues(values, true);
    }

    /**
     * 当前选中值对应的显示内容
     */
    public String getContentByCurrValue() {
        return contentOf(value);
    }

    private String contentOf(int v) {
        // displayedValues is indexed from minValue. Positions outside the array, or a null array,
        // fall back to the number itself.
        int i = v - minValue;
        if (displayedValues != null && i >= 0 && i < displayedValues.length) {
            return displayedValues[i];
        }
        return String.valueOf(v);
    }

    private int count() {
        // At least 1, so the modulo and clamps below never see zero or a negative count when max
        // is below min.
        return Math.max(1, maxValue - minValue + 1);
    }

    private void clampValue() {
        // Taking the larger bound makes an inverted range collapse to minValue.
        int max = Math.max(minValue, maxValue);
        if (value > max) {
            value = max;
        }
        if (value < minValue) {
            value = minValue;
        }
        // During a drag or animation, scrollPos is left alone so the motion continues; otherwise
        // the wheel jumps to centre the new value.
        if (!dragging && scroller.isFinished()) {
            scrollPos = (value - minValue) * itemHeight;
        }
        invalidate();
    }

    private boolean canWrap() {
        // With five values or fewer, the wheel never wraps, even if wrapping was requested.
        return wrapSelectorWheel && count() > SHOW_COUNT;
    }

    /**
     * 由滚动位置换算成值（可循环时取模）
     */
    private int valueAtPosition(int pos) {
        // The nearest row wins: with itemHeight 80, pos 119 rounds to row 1 and pos 121 to row 2.
        // When wrapping, the double modulo maps negatives into range; with 12 values, row -1
        // becomes 11. Otherwise the row is clamped to the ends.
        int n = Math.round(pos / (float) itemHeight);
        if (canWrap()) {
            n = ((n % count()) + count()) % count();
        } else {
            n = Math.max(0, Math.min(count() - 1, n));
        }
        return minValue + n;
    }

    private void abortScroll() {
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }
        snapping = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width fits the widest label in the larger selected font, never less than four digits.
        float textWidth = selectedPaint.measureText("0000");
        if (displayedValues != null) {
            for (String s : displayedValues) {
                if (s != null) {
                    textWidth = Math.max(textWidth, selectedPaint.measureText(s));
                }
            }
        }
        if (hintText != null) {
            // The hint is drawn right of the centred label, so its width is reserved twice, plus
            // an 8 dp gap.
            textWidth += hintPaint.measureText(hintText) * 2 + dp(8);
        }
        int desiredWidth = (int) (textWidth + dp(24)) + getPaddingLeft() + getPaddingRight();
        // Asks for exactly five rows of height.
        int desiredHeight = itemHeight * SHOW_COUNT + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rows are refitted to the actual height, at least 1 px. scrollPos is then rebuilt from
        // value, because it was measured in rows of the old height.
        int newItemHeight = Math.max(1, (h - getPaddingTop() - getPaddingBottom()) / SHOW_COUNT);
        if (newItemHeight != itemHeight) {
            itemHeight = newItemHeight;
            abortScroll();
            scrollPos = (value - minValue) * itemHeight;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float centerX = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + itemHeight * SHOW_COUNT / 2f;
        // centerIndex is the row nearest the centre, and offset is its pixel distance from exact
        // alignment, at most half a row. Every row is shifted up by offset.
        int centerIndex = Math.round(scrollPos / (float) itemHeight);
        float offset = scrollPos - centerIndex * itemHeight;
        // One extra row on each side beyond the five visible fills the edges while the wheel is
        // between rows.
        int half = SHOW_COUNT / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int n = centerIndex + i;
            if (canWrap()) {
                n = ((n % count()) + count()) % count();
            } else if (n < 0 || n >= count()) {
                continue;
            }
            float y = centerY + i * itemHeight - offset;
            boolean selected = i == 0 && Math.abs(offset) < itemHeight / 2f;
            Paint paint = selected ? selectedPaint : normalPaint;
            Paint.FontMetrics fm = paint.getFontMetrics();
            float baseLine = y - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(contentOf(minValue + n), centerX, baseLine, paint);
        }
        // 选中行的上下分隔线
        canvas.drawLine(0, centerY - itemHeight / 2f, width, centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, width, centerY + itemHeight / 2f, linePaint);
        if (hintText != null && hintText.length() > 0) {
            // The hint sits 4 dp right of the selected value's text, so it moves with that label's
            // width.
            String content = contentOf(value);
            float x = centerX + selectedPaint.measureText(content) / 2f + dp(4);
            Paint.FontMetrics fm = hintPaint.getFontMetrics();
            canvas.drawText(hintText, x, centerY - (fm.ascent + fm.descent) / 2f, hintPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, or with a single value, the wheel does not consume touches.
        if (!isEnabled() || count() <= 1) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                abortScroll();
                downY = lastY = event.getY();
                dragging = false;
                if (scrollState == WheelPickerListener.SCROLL_STATE_IDLE) {
                    // Only a touch that starts from rest records the start value. A touch that
                    // interrupts a fling keeps the earlier start, so the final callback covers the
                    // whole gesture.
                    valueAtScrollStart = value;
                }
                if (getParent() != null) {
                    // Keeps parent scroll views from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only after the finger passes the touch slop, so small movements
                // stay a tap.
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    changeScrollState(WheelPickerListener.SCROLL_STATE_TOUCH_SCROLL);
                }
                if (dragging) {
                    // Moving the finger up increases scrollPos, which brings later values to the
                    // centre.
                    scrollTo((int) (scrollPos + (lastY - event.getY())));
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second, capped at the platform maximum. It is negated for
                // the Scroller because scrollPos grows opposite to the finger's y.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (dragging && Math.abs(velocity) > minFlingVelocity) {
                    changeScrollState(WheelPickerListener.SCROLL_STATE_FLING);
                    // Without wrapping, the fling stops at the first and last rows. With wrapping,
                    // the bounds are half the int range; onScrollFinished later brings scrollPos
                    // back into range.
                    int minY = canWrap() ? Integer.MIN_VALUE / 2 : 0;
                    int maxY = canWrap() ? Integer.MAX_VALUE / 2 : (count() - 1) * itemHeight;
                    scroller.fling(0, scrollPos, 0, -velocity, 0, 0, minY, maxY);
                    invalidate();
                } else if (dragging) {
                    snapToNearest();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // 点击上下行时滚动一行
                    float centerY = getPaddingTop() + itemHeight * SHOW_COUNT / 2f;
                    // A tap away from the centre scrolls by the rows tapped: a tap 1.6 rows below
                    // centre rounds to 2 and moves two rows.
                    int rows = Math.round((event.getY() - centerY) / itemHeight);
                    if (rows != 0) {
                        valueAtScrollStart = value;
                        changeScrollState(WheelPickerListener.SCROLL_STATE_FLING);
                        int target = Math.round(scrollPos / (float) itemHeight) + rows;
                        if (!canWrap()) {
                            target = Math.max(0, Math.min(count() - 1, target));
                        }
                        // Marked as a snap, so when it ends onScrollFinished runs directly instead
                        // of starting another snap.
                        snapping = true;
                        scroller.startScroll(0, scrollPos, 0, target * itemHeight - scrollPos, 300);
                        invalidate();
                    }
                    performClick();
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Every position change passes through here. Without wrapping, positions are clamped to the
     * first and last rows. value is updated and reported each time the centred row changes, before
     * the wheel settles.
     */
    private void scrollTo(int pos) {
        if (!canWrap()) {
            pos = Math.max(0, Math.min((count() - 1) * itemHeight, pos));
        }
        scrollPos = pos;
        int newValue = valueAtPosition(pos);
        if (newValue != value) {
            int old = value;
            value = newValue;
            if (listener != null) {
                listener.onValueChangeInScrolling(this, old, newValue);
            }
        }
        invalidate();
    }

    private void snapToNearest() {
        // With itemHeight 80, scrollPos 250 snaps to 240 over 200 ms. If already aligned, the
        // scroll finishes at once.
        int target = Math.round(scrollPos / (float) itemHeight) * itemHeight;
        if (target == scrollPos) {
            onScrollFinished();
            return;
        }
        snapping = true;
        scroller.startScroll(0, scrollPos, 0, target - scrollPos, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each step applies the Scroller position and requests another frame until the Scroller
        // ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrY());
            if (scroller.isFinished()) {
                afterScrollerFinished();
            } else {
                postInvalidateOnAnimation();
            }
        } else if (scrollState != WheelPickerListener.SCROLL_STATE_IDLE && !dragging && scroller.isFinished()) {
            afterScrollerFinished();
        }
    }

    private void afterScrollerFinished() {
        // A finished fling is followed by a snap; a finished snap ends the scroll.
        if (snapping) {
            snapping = false;
            onScrollFinished();
        } else {
            snapToNearest();
        }
    }

    private void onScrollFinished() {
        // 归一化位置，避免循环滚动时数值越来越大
        scrollPos = (value - minValue) * itemHeight;
        changeScrollState(WheelPickerListener.SCROLL_STATE_IDLE);
        // One onValueChange per settled scroll, compared with the value at its start; the per-row
        // changes were already sent by onValueChangeInScrolling. The relative callback passes
        // offsets from minValue, which index displayedValues.
        if (value != valueAtScrollStart) {
            int old = valueAtScrollStart;
            valueAtScrollStart = value;
            if (listener != null) {
                listener.onValueChange(this, old, value);
                listener.onValueChangeRelativeToRaw(this, old - minValue, value - minValue, displayedValues);
            }
        }
        invalidate();
    }

    private void changeScrollState(int state) {
        // Repeated states are not reported to the listener.
        if (scrollState != state) {
            scrollState = state;
            if (listener != null) {
                listener.onScrollStateChange(this, state);
            }
        }
    }
}
