package com.ixralio.ringtonemaker.Views;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.vidmusic.ringtonemaker.ixralio.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Draws barNum bars standing on the bottom edge, each with its own looping animator that sets its
 * height. The view redraws on every animation frame.
 */
public class MusicIndicator extends View {

    private int stepNum = 10;
    private int duration = 3000;
    private int barNum = 3;
    private int measuredWidth, measuredHeight;
    private Paint paint;
    private int barColor = Color.BLACK;

    private List<ValueAnimator> animators;

    public MusicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The defaults match the field initialisers.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MusicIndicator, 0, 0);
        try {
            barNum = a.getInt(R.styleable.MusicIndicator_mi_barNum, 3);
            stepNum = a.getInt(R.styleable.MusicIndicator_mi_stepNum, 10);
            duration = a.getInt(R.styleable.MusicIndicator_mi_duration, 3000);
            barColor = a.getColor(R.styleable.MusicIndicator_mi_barColor, Color.BLACK);
        } finally {
            a.recycle();
        }
    }

    /**
     * This constructor and the next skip attribute reading, so the field defaults apply.
     */
    public MusicIndicator(Context context) {
        super(context);
    }

    public MusicIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Both operands are ints, so stepHeight is truncated before widening. Height 100 with 3 steps
     * gives 33, 66, 99, and the last entry then becomes 33. A step of 0 throws
     * ArithmeticException.
     */
    private List<Float> generateHeights(int step, int measuredHeight) {
        List<Float> steps = new ArrayList<>(step);
        double stepHeight = measuredHeight / step;
        for (int i = 1; i <= step; i++) {
            steps.add((float) (i * stepHeight));
        }
        // The last height equals the first, so a repeating animator loops without a jump.
        steps.set(steps.size() - 1, steps.get(0));
        return steps;
    }

    /**
     * Bars fill 40% of the width and the gaps 20%. Width 100 with 3 bars gives length 13.33 and
     * pitch 23.33, so the bars start at 0, 23.33 and 46.67. Needs mLeftCount >= 2 and at least
     * that many animators.
     */
    private void drawBars(Canvas canvas, int mLeftCount) {
        double mStrokeLength = canvas.getWidth() * 0.4 / mLeftCount;
        double mStrokeSpace = canvas.getWidth() * 0.2 / (mLeftCount - 1) + mStrokeLength;

        int lines = mLeftCount - 1;
        for (int i = 0; i < lines; i++) {
            ValueAnimator animator = animators.get(i);
            float value = (float) animator.getAnimatedValue();

            float startX = (float) (i * mStrokeSpace);
            float startY = canvas.getHeight() - value;
            float endX = (float) (i * mStrokeSpace + mStrokeLength);
            float endY = canvas.getHeight();

            canvas.drawRect(startX, startY, endX, endY, paint);
            // The loop stops one short, so the last bar is drawn together with the one before it
            if (i == mLeftCount - 2) {
                int leftIndex = i + 1;
                value = (float) animators.get(leftIndex).getAnimatedValue();
                startX = (float) (leftIndex * mStrokeSpace);
                startY = canvas.getHeight() - value;
                endX = (float) (leftIndex * mStrokeSpace + mStrokeLength);
                endY = canvas.getHeight();

                canvas.drawRect(startX, startY, endX, endY, paint);
            }
        }
    }

    /**
     * Creates one animator per bar. heights is shuffled in place, so each animator copies the
     * current order into its own array. The last value is pinned back to the first for a seamless
     * loop.
     */
    private void startAnimations(List<Float> heights, int barCount) {
        cancelAnimations();
        animators = new ArrayList<>();
        for (int i = 0; i < barCount; i++) {
            Collections.shuffle(heights);
            heights.set(heights.size() - 1, heights.get(0));
            float[] keyframes = new float[heights.size()];
            int j = 0;
            for (Float value : heights) {
                keyframes[j++] = value != null ? value : Float.NaN;
            }
            ValueAnimator animator = ValueAnimator.ofFloat(keyframes);
            animator.setDuration(duration);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            // Each frame invalidates the view so that onDraw reads the new values.
            animator.addUpdateListener(animation -> invalidate());
            animator.start();
            animators.add(animator);
        }
    }

    /** Stops the animators of the last layout, so they no longer redraw this view. */
    private void cancelAnimations() {
        if (animators != null) {
            for (ValueAnimator animator : animators) {
                animator.cancel();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A row that comes back into a list animates again.
        if (animators != null) {
            for (ValueAnimator animator : animators) {
                animator.start();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimations();
        super.onDetachedFromWindow();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rebuilding the Paint on each draw lets setBarColor take effect on the next frame.
        paint = new Paint();
        paint.setColor(barColor);
        // One bar for each animator of the last layout, so a new barNum waits for the next one.
        drawBars(canvas, animators.size());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Uses measuredHeight from onMeasure, which the framework runs before layout. Each layout
        // pass replaces the animator list, cancelling the old one.
        List<Float> heights = generateHeights(stepNum, measuredHeight);
        startAnimations(heights, barNum);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * stepNum, duration and barNum are read only in onLayout, so these setters apply from the next
     * layout; until then onDraw draws the bars that the animators of the last layout animate.
     */
    public void setStepNum(int stepNum) {
        this.stepNum = stepNum;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setBarNum(int barNum) {
        this.barNum = barNum;
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }
}
