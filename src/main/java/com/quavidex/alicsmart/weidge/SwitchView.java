/*
 * Draws a pill-shaped switch whose look follows mOpened, and routes each tap to the listener.
 * performClick reads mOpened to choose toggleToOff or toggleToOn. Only setOpened changes mOpened
 * and then redraws through invalidate.
 */
package com.quavidex.alicsmart.weidge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off toggle. A tap only asks the listener; the listener sets the new state with setOpened.
 */
public class SwitchView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mOpened;
    private OnStateChangedListener mListener;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Being clickable makes the default touch handling end a tap in performClick.
        setClickable(true);
    }

    public void setOpened(boolean opened) {
        mOpened = opened;
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mListener = listener;
    }

    @Override
    public boolean performClick() {
        // mListener is used without a check, so a listener must be set before the view can be
        // tapped.
        if (mOpened) {
            mListener.toggleToOff(this);
        } else {
            mListener.toggleToOn(this);
        }
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the height, which gives the track round ends and lets the knob fit.
        // The knob sits r from the left when off and r from the right when on, 3 px smaller than
        // r. For a 100x40 view, r is 20 and the knob is centered at x=20 or x=80 with radius 17.
        float r = getHeight() / 2f;
        mRect.set(0, 0, getWidth(), getHeight());
        mPaint.setColor(mOpened ? Color.parseColor("#4CD964") : Color.LTGRAY);
        canvas.drawRoundRect(mRect, r, r, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(mOpened ? getWidth() - r : r, r, r - 3, mPaint);
    }

    public interface OnStateChangedListener {
        void toggleToOn(SwitchView view);

        void toggleToOff(SwitchView view);
    }
}
