/*
 * Keeps one progress value that drawing turns into an arc with a round thumb, and that touches set
 * from the finger's angle around the centre. A press or drag reports onProgressChanged, and
 * lifting the finger reports onStopTrackingTouch.
 */
package com.quavidex.alicsmart.weidge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quavidex.alicsmart.R;

/**
 * Circular slider 0..100, starting at the top and running clockwise. Only touches are reported
 * to the listener; setProgress is silent.
 */
public class CircleSeekBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mProgress;
    private OnCircleSeekBarChangeListener mListener;

    public CircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnCircleSeekBarChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 20f;
        // The ring is inset by one stroke so the thumb, drawn with radius stroke, stays inside the
        // view. A 200 px view gives stroke 10 and radius 90, so the thumb reaches exactly the
        // edge.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mPaint.setStrokeWidth(stroke);
        // Drawing the thumb leaves the paint set to FILL, so the ring's style must be set again on
        // every draw.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, mPaint);
        mPaint.setColor(getResources().getColor(R.color.color_pink));
        // A start angle of -90 is the top, and each unit is 3.6 degrees, so a progress of 100
        // sweeps the full circle.
        canvas.drawArc(mRect, -90, mProgress * 3.6f, false, mPaint);
        // Thumb at the end of the arc
        double angle = Math.toRadians(mProgress * 3.6 - 90);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)), stroke, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Angle from the top, clockwise: 0..360 degrees maps onto 0..100
        double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        // A touch to the right of centre gives an angle of 90 degrees, so 25; below gives 180, so
        // 50; left gives -90, which becomes 270, so 75.
        mProgress = (int) Math.round((angle < 0 ? angle + 360 : angle) / 3.6);
        invalidate();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag. ACTION_DOWN then falls
                // through, so the first touch also reports progress.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                mListener.onProgressChanged(this, mProgress, true);
                break;
            case MotionEvent.ACTION_UP:
                mListener.onStopTrackingTouch(this, mProgress);
                break;
        }
        return true;
    }

    public interface OnCircleSeekBarChangeListener {
        void onProgressChanged(CircleSeekBar seekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(CircleSeekBar seekBar, int progress);
    }
}
