/*
 * Turns touches into drags. ACTION_DOWN records the raw screen point and the offset from it to the
 * view's position. Each ACTION_MOVE places the view at the finger plus that offset, clamped to the
 * parent. ACTION_UP fires performClick only when the finger ends within CLICK_DRAG_TOLERANCE of
 * where it went down.
 */
package com.briravel.briravel;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A button the user can drag within its parent; a touch that does not move counts as a click.
 */
public class MovableButton extends AppCompatButton {

    /**
     * Compared in raw pixels on each axis separately, not scaled for screen density.
     */
    private static final float CLICK_DRAG_TOLERANCE = 10;
    private float downRawX, downRawY, dX, dY;

    public MovableButton(Context context) {
        super(context);
    }

    public MovableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MovableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // This is the offset from the finger to the view's left edge. For example, a view
                // at x 100 with the finger at raw 350 gives dX -250, so a move to raw 400 puts the
                // view at 150.
                dX = getX() - downRawX;
                dY = getY() - downRawY;
                return true;
            case MotionEvent.ACTION_MOVE:
                // The button follows the finger but stays inside its parent.
                View parent = (View) getParent();
                setX(Math.max(0, Math.min(parent.getWidth() - getWidth(), event.getRawX() + dX)));
                setY(Math.max(0, Math.min(parent.getHeight() - getHeight(), event.getRawY() + dY)));
                return true;
            case MotionEvent.ACTION_UP:
                // Only the start and end points are compared, so a drag that returns near its
                // start still counts as a click.
                if (Math.abs(event.getRawX() - downRawX) < CLICK_DRAG_TOLERANCE && Math.abs(event.getRawY() - downRawY) < CLICK_DRAG_TOLERANCE) {
                    return performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
