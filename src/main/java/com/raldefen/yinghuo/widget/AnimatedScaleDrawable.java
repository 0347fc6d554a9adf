/*
 * Wraps another Drawable and draws it scaled about the centre of its bounds. start() runs a
 * ValueAnimator that takes the scale from baseScale to pulseScale and back, then notifies an
 * AnimationListener. The settings and the wrapped drawable live in an AnimatedScaleState, which
 * also serves as the ConstantState, so copies made through newDrawable or mutate begin with the
 * same settings. The wrapper is the wrapped drawable's callback and forwards its invalidate and
 * schedule requests to its own host. Bounds, level, state, alpha, colour filter and visibility
 * changes are all passed down to the wrapped drawable.
 */
package com.raldefen.yinghuo.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class AnimatedScaleDrawable extends Drawable implements Drawable.Callback, Animatable {
    public static final String TAG = AnimatedScaleDrawable.class.getSimpleName();
    /**
     * A centred rectangle at the intrinsic size, filled by onBoundsChange and used for drawing
     * when fixedBounds is false.
     */
    private final Rect tempBounds = new Rect();

    private boolean mutated;
    private AnimationListener animationListener;
    private ValueAnimator animator;

    private AnimatedScaleState state;

    private AnimatedScaleDrawable(AnimatedScaleState state, Resources resources) {
        this.state = new AnimatedScaleState(state, this, resources);
    }

    public AnimatedScaleDrawable() {
        this(null, null);
    }

    public static final class AnimatedScaleState extends Drawable.ConstantState {
        public Drawable drawable;
        /**
         * The scale reached at the middle of a pulse; 0.5 halves the drawable.
         */
        public float pulseScale = 0.5f;
        public Interpolator interpolator;
        public float baseScale = 1.0f;
        /**
         * The scale draw uses. The animator writes it on each update, and end, cancel and stop all
         * reset it to 1.
         */
        public float currentScale = 1.0f;
        public int duration = 150;
        public int changingConfigs;
        public boolean fixedBounds = true;
        public boolean running = false;

        /**
         * Needs orig.drawable, when non-null, to have a constant state; it clones that drawable
         * so each copy owns its own. The interpolator and changingConfigs are not copied, so start
         * falls back to a linear interpolator.
         */
        public AnimatedScaleState(AnimatedScaleState orig, AnimatedScaleDrawable owner, Resources res) {
            if (orig != null) {
                if (orig.drawable != null) {
                    if (res != null) {
                        drawable = orig.drawable.getConstantState().newDrawable(res);
                    } else {
                        drawable = orig.drawable.getConstantState().newDrawable();
                    }
                    drawable.setCallback(owner);
                }
                // A copy first draws at full size; currentScale keeps its default of 1.
                pulseScale = orig.pulseScale;
                baseScale = orig.baseScale;
                duration = orig.duration;
                fixedBounds = orig.fixedBounds;
                running = false;
                checked = true;
                constantStateAvailable = true;
            }
        }

        private boolean checked;
        private boolean constantStateAvailable;

        /**
         * Checks once whether the wrapped drawable can be cloned and caches the answer; with no
         * wrapped drawable the answer is false.
         */
        public boolean isConstantStateAvailable() {
            if (!checked) {
                constantStateAvailable = drawable != null && drawable.getConstantState() != null;
                checked = true;
            }
            return constantStateAvailable;
        }

        @Override
        public int getChangingConfigurations() {
            return changingConfigs;
        }

        @Override
        public Drawable newDrawable() {
            return new AnimatedScaleDrawable(this, null);
        }

        @Override
        public Drawable newDrawable(Resources res) {
            return new AnimatedScaleDrawable(this, res);
        }
    }


    public Drawable getWrappedDrawable() {
        return state.drawable;
    }

    public int getDuration() {
        return state.duration;
    }

    @Override
    public void draw(Canvas canvas) {
        if (state.drawable == null) {
            return;
        }

        final Rect bounds;
        if (state.fixedBounds) {
            bounds = getBounds();
        } else {
            bounds = tempBounds;
        }

        canvas.save();
        final float currentScale = state.currentScale;
        // The pivot is the centre of the bounds: bounds 0,0,40,40 at scale 0.5 draw over 10..30 on
        // both axes. Integer division rounds the pivot down on odd sizes.
        canvas.scale(currentScale, currentScale, bounds.left + bounds.width() / 2, bounds.top + bounds.height() / 2);
        state.drawable.draw(canvas);
        canvas.restore();

        // The animator only writes currentScale and never invalidates, so while running each draw
        // asks for the next one.
        if (state.running) {
            invalidateSelf();
        }
    }


    public float getPulseScale() {
        return state.pulseScale;
    }

    public Interpolator getInterpolator() {
        return state.interpolator;
    }

    public float getBaseScale() {
        return state.baseScale;
    }

    @Override
    public int getChangingConfigurations() {
        int parentChangingConfigs = super.getChangingConfigurations();
        int configs = parentChangingConfigs | state.changingConfigs;
        return state.drawable != null ? configs | state.drawable.getChangingConfigurations() : configs;
    }

    @Override
    public ConstantState getConstantState() {
        // Hands out the shared state only when the wrapped drawable can also be cloned; otherwise
        // it returns null.
        if (state.isConstantStateAvailable()) {
            state.changingConfigs = super.getChangingConfigurations();
            return state;
        }
        return null;
    }

    @Override
    public int getIntrinsicHeight() {
        return state.drawable != null ? state.drawable.getIntrinsicHeight() : -1;
    }

    @Override
    public int getIntrinsicWidth() {
        return state.drawable != null ? state.drawable.getIntrinsicWidth() : -1;
    }

    @Override
    public int getOpacity() {
        return state.drawable != null ? state.drawable.getOpacity() : PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean getPadding(Rect padding) {
        if (state.drawable != null) {
            return state.drawable.getPadding(padding);
        } else {
            padding.set(0, 0, 0, 0);
            return false;
        }
    }


    public boolean isFixedBounds() {
        return state.fixedBounds;
    }

    @Override
    public AnimatedScaleDrawable mutate() {
        // Replaces the state once, so later setters no longer change drawables made from the old
        // shared state.
        if (!mutated && super.mutate() == this) {
            state = new AnimatedScaleState(state, this, null);
            onBoundsChange(getBounds());
            mutated = true;
        }
        return this;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        Callback callback = getCallback();
        if (callback != null) {
            // Reports the wrapper instead of the wrapped drawable, because the host only knows the
            // wrapper.
            callback.invalidateDrawable(this);
        }
    }

    @Override
    public boolean isRunning() {
        return state.running;
    }

    @Override
    public boolean isStateful() {
        if (state.drawable != null)
            return state.drawable.isStateful();
        return false;
    }

    public void setAnimationListener(AnimationListener l) {
        this.animationListener = l;
    }

    public void setWrappedDrawable(Drawable drawable) {
        // Moves the callback from the old drawable to the new one. It does not set bounds;
        // onBoundsChange applies them on the next bounds change.
        if (state.drawable != drawable) {
            if (state.drawable != null) {
                state.drawable.setCallback(null);
            }
            state.drawable = drawable;
            if (drawable != null) {
                state.checked = false;
                drawable.setCallback(this);
            }
        }
    }

    public void setDuration(int duration) {
        state.duration = duration;
    }

    public void setPulseScale(float pulseScale) {
        state.pulseScale = pulseScale;
    }

    public void setInterpolatorResource(Context context, int id) {
        setInterpolator(AnimationUtils.loadInterpolator(context, id));
    }

    public void setInterpolator(Interpolator interpolator) {
        state.interpolator = interpolator;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        if (state.drawable != null) {
            if (state.fixedBounds) {
                state.drawable.setBounds(bounds);
            } else {
                // Example: bounds 0,0,100,100 and an intrinsic size of 40 x 40 give tempBounds
                // 30,30,70,70.
                Gravity.apply(Gravity.CENTER, getIntrinsicWidth(), getIntrinsicHeight(),
                        bounds, tempBounds);
                state.drawable.setBounds(tempBounds);
            }
        }
    }

    @Override
    public boolean onLevelChange(int level) {
        if (state.drawable != null) {
            state.drawable.setLevel(level);
        }
        // Level and state changes can change the wrapped drawable's intrinsic size, so the centred
        // bounds are worked out again.
        onBoundsChange(getBounds());
        return true;
    }

    @Override
    public boolean onStateChange(int[] state) {
        boolean changed = false;
        if (this.state.drawable != null) {
            changed = this.state.drawable.setState(state);
        }
        onBoundsChange(getBounds());
        return changed;
    }


    public void setBaseScale(float baseScale) {
        state.baseScale = baseScale;
    }

    public void setFixedBounds(boolean fixedBounds) {
        state.fixedBounds = fixedBounds;
        // Applies the new mode to the wrapped drawable at once, without waiting for a bounds
        // change.
        onBoundsChange(getBounds());
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        Callback callback = getCallback();
        if (callback != null) {
            callback.scheduleDrawable(this, what, when);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (state.drawable != null) {
            state.drawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (state.drawable != null) {
            state.drawable.setColorFilter(cf);
        }
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        if (state.drawable != null) {
            state.drawable.setVisible(visible, restart);
        }
        return super.setVisible(visible, restart);
    }

    @Override
    public void start() {
        // A second start while a pulse is running is ignored.
        if (state.running) return;

        if (state.interpolator == null) {
            state.interpolator = new LinearInterpolator();
        }

        state.currentScale = 1.0f;
        // Three keyframes. With baseScale 1, pulseScale 0.5, duration 150 and a linear
        // interpolator, the scale is about 0.75 at 37 ms, 0.5 at 75 ms and 1 at 150 ms.
        final ValueAnimator animation = ValueAnimator.ofFloat(state.baseScale, state.pulseScale, state.baseScale);
        animation.setDuration(state.duration);
        animation.setInterpolator(state.interpolator);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                state.currentScale = (Float) animation.getAnimatedValue();
            }
        });
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                state.currentScale = 1.0f;
                state.running = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // running is cleared before the listener is called, so the listener may call start
                // again.
                state.currentScale = 1.0f;
                state.running = false;
                if (animationListener != null) {
                    animationListener.onAnimationEnd();
                }
            }
        });
        animator = animation;
        animation.start();
        // Marks the pulse as running so draw keeps asking for frames; invalidateSelf asks for the
        // first one.
        state.running = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        // Cancels the pulse without notifying the listener, then resets the drawn scale and the
        // running flag, which ends the redraw loop in draw.
        if (animator != null) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
        state.currentScale = 1.0f;
        state.running = false;
    }


    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        Callback callback = getCallback();
        if (callback != null) {
            callback.unscheduleDrawable(this, what);
        }
    }

    /**
     * Wraps the given drawable with the default settings; it gets bounds only through a later
     * setBounds on the wrapper.
     */
    public AnimatedScaleDrawable(Drawable drawable) {
        this(null, null);
        setWrappedDrawable(drawable);
    }

    public interface AnimationListener {
        void onAnimationEnd();
    }
}
