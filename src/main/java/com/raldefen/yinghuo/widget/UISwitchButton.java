/*
 * Draws an on/off switch from bitmaps on top of AppCompatCheckBox and keeps its own checked flag
 * in place of the base class state. initView scales the background and thumb bitmaps to a fixed
 * aspect ratio and works out how far the thumb can travel. onTouchEvent treats a short touch that
 * barely moves as a click; otherwise the thumb follows the finger and, on release, slides toward
 * the side it ended nearer. Each frame is a handler message sent 16 ms apart that moves thumbX
 * until it reaches an end, and then a posted setChecked swaps the background and notifies both
 * listeners; setChecked2 changes the state without notifying.
 */
package com.raldefen.yinghuo.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.raldefen.yinghuo.R;

public class UISwitchButton extends AppCompatCheckBox {
    /** the animation refresh rate */
    public static final int FRAME_DELAY_MS = 16;
    /** message id for running a delayed task */
    private static final int MSG_RUN_TASK = 1000;
    /**
     * Layer alpha while enabled; when disabled setEnabled uses 255 / 3 = 85.
     */
    private final int checkedAlpha = 255;
    private int alpha = 255;
    /** different bitmaps required for close and open states */
    private Bitmap bitmapOn;
    private Bitmap bitmapOff;
    private float bitmapWidth;
    private float bitmapHeight;
    /** state true for on and false for off */
    private boolean checked = true;
    /** the speed required for animation */
    private float animationSpeed;

    /** thumb velocity in dp per second */
    private final float baseVelocity = 350;

    /** the default width and height in pixels */
    private final int defaultWidth = 82;
    private final int defaultHeight = 50;

    /** thumb position during the animation */
    private float animatedX;

    /** thumb image */
    private Bitmap thumbNormal;
    private Bitmap thumbPressed;
    private Bitmap thumbBitmap;
    private Bitmap backgroundBitmap;
    private Paint paint;
    private float thumbWidth;
    private CompoundButton.OnCheckedChangeListener listener;
    private CompoundButton.OnCheckedChangeListener widgetListener;
    private PerformClickTask pendingClick;
    /**
     * Set while the listeners run, so a listener that calls setChecked updates the state without a
     * nested round of notifications.
     */
    private boolean notifying;
    private int clickTimeout;
    private int touchSlop;
    private float downX;
    private float downY;
    private float animationDistance;
    private boolean animating;
    private float thumbX;
    private boolean targetChecked;
    private float touchStartThumbX;
    private float minThumbX;
    private float maxThumbX;
    private RectF bounds;

    /** runs posted tasks after a delay */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_RUN_TASK:
                    Object obj = msg.obj;
                    if (obj != null) {
                        ((Runnable) obj).run();
                    }
            }
        };
    };

    /** steps the animation once per frame */
    public final class AnimationStepTask implements Runnable {
        public void run() {
            if (!isAnimating(UISwitchButton.this)) {
                return;
            }
            // animation not ended yet
            advanceAnimationOf(UISwitchButton.this);
            // schedule the next frame
            postTask(this);
        }
    }

    /** performs a click */
    public class PerformClickTask implements Runnable {
        public void run() {
            performClick();
        }
    }

    public UISwitchButton(Context context) {
        this(context, null);
    }

    public UISwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public UISwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * Every task goes through the handler with the fixed 16 ms frame delay.
     */
    public void postTask(Runnable task) {
        Message msg = new Message();
        msg.what = MSG_RUN_TASK;
        msg.obj = task;
        handler.sendMessageDelayed(msg, FRAME_DELAY_MS);
    }

    private void initView(Context context, AttributeSet attrs) {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        Resources res = context.getResources();
        TypedArray params = context.obtainStyledAttributes(attrs, R.styleable.UISwitchButton);
        // Width and height are read by styleable position; an absent attribute gives 0, which
        // selects the 82 x 50 default.
        int width = params.getDimensionPixelSize(1, 0);
        int height = params.getDimensionPixelSize(0, 0);
        params.recycle();
        // we can use this to control the width and height
        if (width <= 0 || height <= 0) {
            width = defaultWidth;
            height = defaultHeight;
        } else {
            // keep the default aspect ratio
            final float x = width / (float) height;
            final float defaultX = defaultWidth / (float) defaultHeight;
            if (x > defaultX) {
                width = (int) (height * defaultX);
            } else if (x < defaultX) {
                height = (int) (width / defaultX);
            }
        }
        // A touch shorter than the pressed-state duration plus the tap timeout can count as a
        // click in onTouchEvent.
        int timeout = ViewConfiguration.getPressedStateDuration();
        clickTimeout = timeout + ViewConfiguration.getTapTimeout();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        bitmapOn = BitmapFactory.decodeResource(res, R.drawable.switch_btn_bg_green);
        bitmapOff = BitmapFactory.decodeResource(res, R.drawable.switch_btn_bg_white);
        thumbNormal = BitmapFactory.decodeResource(res, R.drawable.switch_btn_normal);
        thumbPressed = BitmapFactory.decodeResource(res, R.drawable.switch_btn_pressed);
        // In edit mode the bitmaps keep their decoded size, so the measured size follows the
        // drawables.
        if (!isInEditMode()) {
            // we can use this to control the width and height
            bitmapOn = Bitmap.createScaledBitmap(bitmapOn, width, height, true);
            bitmapOff = Bitmap.createScaledBitmap(bitmapOff, width, height, true);
            // The thumb is scaled to a square whose side is the switch height.
            thumbNormal = Bitmap.createScaledBitmap(thumbNormal, height, height, true);
            thumbPressed = Bitmap.createScaledBitmap(thumbPressed, height, height, true);
        }

        thumbBitmap = thumbNormal;
        backgroundBitmap = checked ? bitmapOn : bitmapOff;

        // The measured size comes from bitmapOn. The thumb travels from 0 to bitmapWidth -
        // thumbWidth, which is 82 - 50 = 32 at the default size.
        bitmapWidth = bitmapOn.getWidth();
        bitmapHeight = bitmapOn.getHeight();
        thumbWidth = thumbNormal.getWidth();
        minThumbX = 0;
        maxThumbX = bitmapWidth - thumbWidth;
        thumbX = checked ? maxThumbX : minThumbX;

        float density = res.getDisplayMetrics().density;
        // Pixels per second of thumb travel. At density 2 this is 350 * 2 + 0.5 = 700.5, truncated
        // to 700, or 11.2 px per 16 ms frame.
        animationDistance = (int) (baseVelocity * density + 0.5f);
    }

    /**judge whether the animation is running*/
    public static boolean isAnimating(UISwitchButton sb) {
        return sb.animating;
    }

    /**to begin animation*/
    private void startAnimation(boolean newState) {
        // The sign of the speed sets the direction. The first step runs at once on the calling
        // thread, and each later step follows 16 ms after the one before.
        animating = true;
        animationSpeed = newState ? animationDistance : -animationDistance;
        animatedX = thumbX;
        new AnimationStepTask().run();
    }

    /**
     * advances the animation by one frame
     */
    public static void advanceAnimationOf(UISwitchButton sb) {
        sb.advanceAnimation();
    }

    private void advanceAnimation() {
        // Moves the thumb by speed times 16 / 1000 each frame, so 700 px/s crosses the 32 px
        // default travel in about three frames.
        animatedX += animationSpeed * FRAME_DELAY_MS / 1000.0f;
        // At either end the animation stops, the thumb is clamped, and the new state is applied 10
        // ms later. If that state matches the current one, setChecked does nothing and the thumb
        // simply snaps back.
        if (animatedX <= minThumbX) {
            stopAnimation();
            animatedX = minThumbX;
            setCheckedDelayed(false);
        } else if (animatedX >= maxThumbX) {
            stopAnimation();
            animatedX = maxThumbX;
            setCheckedDelayed(true);
        }
        thumbX = animatedX;
        invalidate();
    }

    private void stopAnimation() {
        animating = false;
    }

    private void setCheckedDelayed(final boolean checked) {
        postDelayed(new Runnable() {
            public void run() {
                setChecked(checked);
            }
        }, 10L);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The alpha layer fades the background and thumb together when the switch is disabled.
        canvas.saveLayerAlpha(bounds, alpha, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(backgroundBitmap, 0.0f, 0.0f, paint);
        canvas.drawBitmap(thumbBitmap, thumbX, 0.0f, paint);
        canvas.restore();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the view is always exactly the size of the background
        // bitmap.
        setMeasuredDimension((int) bitmapWidth, (int) bitmapHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        // Distances are measured from the last ACTION_DOWN position.
        float dx = Math.abs(x - downX);
        float dy = Math.abs(y - downY);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // keep the parent from intercepting touch events
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }

                // mark the start position
                downX = x;
                downY = y;
                // show the pressed thumb while enabled
                thumbBitmap = isEnabled() ? thumbPressed : thumbNormal;
                // start moving position
                touchStartThumbX = checked ? maxThumbX : minThumbX;
                targetChecked = checked;
                break;
            case MotionEvent.ACTION_CANCEL:
                thumbBitmap = thumbNormal;
                thumbX = checked ? maxThumbX : minThumbX;
                break;
            case MotionEvent.ACTION_UP:
                thumbBitmap = thumbNormal;
                // A tap must be short and must stay within the touch slop on both axes; anything
                // else counts as a drag.
                boolean wasTap = event.getEventTime() - event.getDownTime() < clickTimeout;
                if (dy < touchSlop && dx < touchSlop && wasTap) {
                    if (pendingClick == null) {
                        pendingClick = new PerformClickTask();
                    }
                    // The click is posted so the pressed-thumb redraw happens first; if posting
                    // fails, the click runs straight away.
                    boolean handled = post(pendingClick);
                    if (!handled) {
                        performClick();
                    }
                } else {
                    // After a drag, the thumb animates toward the side chosen by the last
                    // ACTION_MOVE.
                    startAnimation(targetChecked);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                long eventTime = event.getEventTime() - event.getDownTime();
                // target location for moving
                thumbX = touchStartThumbX + event.getX() - downX;
                if (thumbX >= maxThumbX) {
                    thumbX = maxThumbX;
                }
                if (thumbX <= minThumbX) {
                    thumbX = minThumbX;

                }
                // The state flips once the thumb passes the middle of its travel. Example: 82 / 2
                // - 50 / 2 = 16, which is half of the 32 px range.
                targetChecked = thumbX > (bitmapWidth / 2.0f - thumbWidth / 2.0f);
                break;
        }
        invalidate();
        // Touches are still handled while disabled; the return value only reports whether the
        // event was consumed.
        return isEnabled();
    }

    @Override
    public boolean performClick() {
        // The state is not changed here; it changes when the animation reaches an end.
        startAnimation(!checked);
        return true;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current state again does nothing and notifies no one.
        if (this.checked != checked) {
            this.checked = checked;
            thumbX = checked ? maxThumbX : minThumbX;
            backgroundBitmap = checked ? bitmapOn : bitmapOff;
            invalidate();

            // A nested call from inside a listener updates the view but returns before notifying
            // again.
            if (notifying) {
                return;
            }
            notifying = true;
            if (listener != null) {
                listener.onCheckedChanged(this, this.checked);
            }
            if (widgetListener != null) {
                widgetListener.onCheckedChanged(this, this.checked);
            }
            notifying = false;
        }
    }

    /**
     * Same visual update as setChecked, but neither listener is called.
     */
    public void setChecked2(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            thumbX = checked ? maxThumbX : minThumbX;
            backgroundBitmap = checked ? bitmapOn : bitmapOff;
            invalidate();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Alpha is stored before the enabled flag changes, and onDraw uses it on the next redraw.
        alpha = enabled ? checkedAlpha : checkedAlpha / 3;
        super.setEnabled(enabled);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // Stored in this class's own field, which is the only listener setChecked notifies here
        // besides the widget listener.
        this.listener = listener;
    }

    public void setOnCheckedChangeWidgetListener(CompoundButton.OnCheckedChangeListener listener) {
        this.widgetListener = listener;
    }

    @Override
    public void toggle() {
        // Jumps straight to the opposite state with no animation, and the listeners are notified.
        setChecked(!checked);
    }
}
