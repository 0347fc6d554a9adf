/*
 * Wraps one Animation, sets it up through chainable setters that each return this, and plays it on
 * a View with start2. When built from a resource, it registers itself as the animation's listener.
 * It then forwards start, repeat and end events to whichever of the three single-method listeners
 * have been set, and null checks skip the unset ones. A separate static helper starts a frame
 * animation that is set as a view's background.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

public class AnimationHelper implements Animation.AnimationListener {
    private Animation animation;
    private StartListener startListener;
    private EndListener endListener;
    private RepeatListener repeatListener;

    public static interface EndListener {
        void onAnimationEnd(Animation animation);
    }

    public static interface RepeatListener {
        void onAnimationRepeat(Animation animation);
    }

    public static interface StartListener {
        void onAnimationStart(Animation animation);
    }

    public static void startBackgroundAnimation(int resId, View v) {
        // The cast on the next line needs resId to be a frame-animation drawable; any other
        // drawable type throws ClassCastException.
        v.setBackgroundResource(resId);
        ((AnimationDrawable) v.getBackground()).start();
    }

    public AnimationHelper(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        // This constructor does not register this as the listener, so the Start, Repeat and End
        // listeners stored here are reached only if setAnimationListener(this) is called.
        this.animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
    }

    public AnimationHelper(Context aty, int animId) {
        this.animation = AnimationUtils.loadAnimation(aty, animId);
        this.animation.setAnimationListener(this);
    }

    /**
     * Replaces the animation's single listener, so after this call the listeners stored in this
     * helper no longer receive events.
     */
    public void setAnimationListener(Animation.AnimationListener listener) {
        this.animation.setAnimationListener(listener);
    }

    public AnimationHelper setDuration(long millis) {
        this.animation.setDuration(millis);
        return this;
    }

    public AnimationHelper setFillAfter(boolean fillAfter) {
        this.animation.setFillAfter(fillAfter);
        return this;
    }

    public AnimationHelper setInterpolator(Interpolator i) {
        this.animation.setInterpolator(i);
        return this;
    }

    public AnimationHelper useLinearInterpolator() {
        this.animation.setInterpolator(new LinearInterpolator());
        return this;
    }

    public AnimationHelper setOnEndListener(EndListener listener) {
        this.endListener = listener;
        return this;
    }

    public AnimationHelper setOnRepeatListener(RepeatListener listener) {
        this.repeatListener = listener;
        return this;
    }

    public AnimationHelper setOnStartListener(StartListener listener) {
        this.startListener = listener;
        return this;
    }

    /**
     * Delay in milliseconds before the animation begins once start2 is called; for example, 300
     * waits 0.3 s.
     */
    public AnimationHelper setStartOffset(long startOffset) {
        this.animation.setStartOffset(startOffset);
        return this;
    }

    public void start2(View v) {
        v.startAnimation(this.animation);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (this.endListener != null) {
            this.endListener.onAnimationEnd(animation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        if (this.repeatListener != null) {
            this.repeatListener.onAnimationRepeat(animation);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (this.startListener != null) {
            this.startListener.onAnimationStart(animation);
        }
    }
}
