/*
 * A Button that draws a looping Movie, decoded from a raw resource, over its compound-drawable
 * area, and plays a scale pulse on that drawable when clicked. The constructor reads size, offset
 * and duration attributes, wraps the first non-null compound drawable in an AnimatedScaleDrawable
 * and installs a wrapping click listener. Measuring works out the movie scale from drawableWidth,
 * layout works out the drawing offsets, and onDraw advances the movie clock and asks for the next
 * frame while visible. In animated mode a click pauses the movie and starts the pulse; the pulse's
 * end resumes the movie and only then calls the caller's listener.
 */
package com.raldefen.yinghuo.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.raldefen.yinghuo.R;

import java.io.IOException;
import java.io.InputStream;

public class AniIcoButton extends Button {
    private int drawableWidth;
    private int drawableHeight;

    private int movieResId;
    private int scaledWidth;
    private int scaledHeight;
    private float movieScale;
    private float offsetX;
    private float offsetY;
    /**
     * Slot of the wrapped compound drawable, in left, top, right, bottom order; stays -1 when the
     * button has no compound drawable.
     */
    private int drawableIndex = -1;

    /**
     * Uptime at which the current movie loop began; 0 means not started, and the next
     * updateMovieTime call sets it to now.
     */
    private long startTime;
    private int duration;
    private Movie movie;
    private boolean paused;
    private InputStream movieStream;
    private boolean animated = true;
    private AnimatedScaleDrawable scaleDrawable;
    private int visibility;
    private OnClickListener clickListener;
    private int drawableOffset;

    private int frameTime = 0;

    /**
     * Fallback loop length for a movie that reports zero duration, so the modulo in
     * updateMovieTime never divides by zero.
     */
    private static final int DEFAULT_DURATION = 1000;

    public AniIcoButton(Context context) {
        this(context, null);
    }

    public AniIcoButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AniIcoButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by raw index. Sizes default to 0, which makes setDrawable fall back
        // to the drawable's minimum size, and the pulse duration defaults to 150 ms.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AniIcoButton);
        drawableWidth = a.getDimensionPixelSize(4, 0);
        drawableHeight = a.getDimensionPixelSize(3, 0);
        drawableOffset = a.getDimensionPixelSize(2, 0);
        duration = a.getInt(0, 150);
        animated = a.getBoolean(1, true);
        a.recycle();

        // Must come after the attribute reads, because setDrawable uses the offset, sizes,
        // duration and animated flag.
        getDrawable();
        // Installs the wrapper even with no caller listener, so every click goes through the
        // pause-and-pulse path.
        setOnClickListener(null);
    }

    private void drawMovie(Canvas canvas) {
        movie.setTime(frameTime);
        canvas.save();
        // The offsets are in view pixels, so they are divided by movieScale to land at the same
        // spot on the scaled canvas; save and restore keep the scale out of later drawing.
        canvas.scale(movieScale, movieScale);
        movie.draw(canvas, offsetX / movieScale, offsetY / movieScale);
        canvas.restore();
    }

    @SuppressLint("NewApi")
    private void invalidateIfVisible() {
        // onDraw calls this on every frame, so once the view is not VISIBLE the frame loop stops
        // until a visibility callback calls it again.
        if (visibility == View.VISIBLE)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                postInvalidateOnAnimation();
            else
                invalidate();
    }

    private void getDrawable() {
        final Drawable[] compoundDrawables = getCompoundDrawables();
        for (int i = 0; i < compoundDrawables.length; i++) {
            if (compoundDrawables[i] != null) {
                drawableIndex = i;
                setDrawable(compoundDrawables[i]);
                break;
            }
        }
    }

    private void updateMovieTime() {
        final long now = SystemClock.uptimeMillis();
        if (startTime == 0)
            startTime = now;
        int duration = movie.duration();
        if (duration == 0)
            duration = DEFAULT_DURATION;
        // Example: startTime 10000, now 12500 and duration 1000 give frameTime 500, so the movie
        // loops.
        frameTime = (int) ((now - startTime) % duration);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie != null && !paused) {
            updateMovieTime();
            drawMovie(canvas);
            invalidateIfVisible();
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (movie != null) {
            // Centres the scaled movie horizontally: width 120 and scaledWidth 50 give offsetX 35.
            offsetX = (getWidth() - scaledWidth) / 2.0f;
            // 按钮高度减去图片高度
            float allOffsetY = getHeight() - drawableHeight;
            // This reduces to (drawableHeight - scaledHeight) / 2 whatever the button height:
            // drawableHeight 40 and scaledHeight 30 give offsetY 5.
            offsetY = (getHeight() - scaledHeight - allOffsetY) / 2;
        }
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {
            final int movieWidth = movie.width();
            final int movieHeight = movie.height();
            // Makes the movie's width match drawableWidth: a 200 x 120 movie with drawableWidth 50
            // gives scale 0.25 and a 50 x 30 scaled size. It runs before super.onMeasure so that
            // onLayout sees the new sizes.
            movieScale = 1.0f / ((float) movieWidth / drawableWidth);
            scaledWidth = (int) (movieWidth * movieScale);
            scaledHeight = (int) (movieHeight * movieScale);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    @SuppressLint("NewApi")
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Screen off counts as INVISIBLE, which ends the frame loop and blocks the delayed click.
        visibility = screenState == SCREEN_STATE_ON ? VISIBLE : INVISIBLE;
        invalidateIfVisible();
    }

    @Override
    @SuppressLint("NewApi")
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        this.visibility = visibility == VISIBLE ? VISIBLE : INVISIBLE;
        invalidateIfVisible();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (scaleDrawable != null) {
            // Any change of window visibility, shown or hidden, resets the pulse scale and its
            // running flag.
            scaleDrawable.stop();
            // stop cancels the pulse without its end callback, so the movie it paused resumes here.
            setPaused(false);
        }
        this.visibility = visibility;
        invalidateIfVisible();
    }

    public void setDrawable(Drawable d) {
        final Drawable[] drawables = new Drawable[4];
        scaleDrawable = new AnimatedScaleDrawable(d);
        scaleDrawable.setInterpolator(new LinearInterpolator());

        // 设置图片偏移
        int left = 0;
        int top = 0;
        // Moves the drawable toward the text by drawableOffset: a left drawable moves right, top
        // moves down, right moves left and bottom moves up.
        switch (drawableIndex) {
            case 0:
                left = drawableOffset;
                break;
            case 1:
                top = drawableOffset;
                break;
            case 2:
                left = -drawableOffset;
                break;
            case 3:
                top = -drawableOffset;
                break;
        }

        // The configured sizes are used only when both are non-zero; otherwise the wrapped
        // drawable's minimum size is used.
        if (drawableWidth != 0 && drawableHeight != 0) {
            scaleDrawable.setBounds(left, top,
                    left + drawableWidth, top + drawableHeight);
        } else {
            scaleDrawable.setBounds(left, top,
                    left + scaleDrawable.getMinimumWidth(),
                    top + scaleDrawable.getMinimumHeight());
        }

        // Only this slot is filled, so setCompoundDrawables clears the other three.
        drawables[drawableIndex] = scaleDrawable;
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        if (animated) {
            scaleDrawable.setDuration(duration);
            scaleDrawable.setAnimationListener(new AnimatedScaleDrawable.AnimationListener() {
                @Override
                public void onAnimationEnd() {
                    // The stored listener fires only if the view is still visible when the pulse
                    // ends. Because pausing cleared startTime, setPaused(false) restarts the movie
                    // from its first frame.
                    if (visibility == VISIBLE) {
                        setPaused(false);
                        if (clickListener != null)
                            clickListener.onClick(AniIcoButton.this);
                    }
                }
            });
        }
    }

    public void setMovieResource(int resId) {
        // Either way, requestLayout makes onMeasure and onLayout recompute the scale and offsets.
        if (resId != 0) {
            this.movieResId = resId;
            movieStream = getResources().openRawResource(movieResId);
            movie = Movie.decodeStream(movieStream);
            try {
                movieStream.close();
            } catch (IOException ignored) {
            }
            requestLayout();
            refreshDrawableState();
        } else {
            movie = null;
            requestLayout();
            refreshDrawableState();
        }
    }

    @Override
    public void setOnClickListener(@Nullable final OnClickListener l) {
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (animated && scaleDrawable != null) {
                    setPaused(true);
                    if (scaleDrawable != null) {
                        scaleDrawable.start();
                    }
                    // Stored, not called: the end listener set up in setDrawable calls it once the
                    // pulse finishes.
                    clickListener = l;
                } else if (l != null) {
                    l.onClick(AniIcoButton.this);
                }
            }
        });
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        // Clearing startTime makes the loop start again from frame 0 when the movie resumes.
        if (paused)
            startTime = 0;
        invalidate();
    }

    @Override
    public boolean isHardwareAccelerated() {
        return false;
    }
}
