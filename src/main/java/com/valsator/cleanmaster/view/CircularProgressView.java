/*
 * Custom View that draws a full grey ring with a blue, round-capped arc over it whose sweep is
 * proportional to progress. setProgress runs a ValueAnimator that steps the progress field and
 * invalidates, and onDraw reads that field, so the animation and the drawing share only this one
 * int. Each new animation starts from wherever the last one stopped.
 */
package com.valsator.cleanmaster.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose arc, starting at the top and going clockwise, shows a progress of 0 to 100.
 */
public class CircularProgressView extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private ValueAnimator animator;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp converted to pixels; density 2.0 gives 16 px. Both paints use the same width, so
        // the arc exactly covers the ring.
        float stroke = 8 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.parseColor("#E6E6E6"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#0D9CFC"));
    }

    /**
     * Animates from the shown progress to progress (clamped to 0-100) over ms milliseconds.
     */
    public void setProgress(int progress, long ms) {
        // Cancelling the previous animator stops its updates, so two animations never write
        // progress at the same time.
        if (animator != null) {
            animator.cancel();
        }
        // Requests outside the range are clamped: 130 becomes 100 and -5 becomes 0.
        animator = ValueAnimator.ofInt(this.progress, Math.max(0, Math.min(100, progress)));
        animator.setDuration(ms);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                CircularProgressView.this.progress = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so insetting by half the width keeps the ring inside
        // the view: on a 200x200 view with 16 px strokes, the oval runs from 8 to 192.
        float inset = ringPaint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(oval, ringPaint);
        // -90 degrees is 12 o'clock. Progress 25 sweeps 90 degrees clockwise and ends at 3
        // o'clock. The float factor avoids integer truncation before the division.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, arcPaint);
    }
}
