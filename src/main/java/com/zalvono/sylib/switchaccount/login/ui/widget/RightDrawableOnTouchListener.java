package com.zalvono.sylib.switchaccount.login.ui.widget;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Reports touches that land on the TextView's right compound drawable, with a few pixels of slack
 * around it.
 */
abstract public class RightDrawableOnTouchListener implements View.OnTouchListener {

    private TextView mTextView;

    public RightDrawableOnTouchListener(TextView textview) {
        mTextView = textview;
    }

    /**
     * Slack in pixels added around the hit area on every side.
     */
    private int fuzz = 10;


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Drawable[] drawables = mTextView.getCompoundDrawables();
        // getCompoundDrawables returns left, top, right, bottom, so index 2 is the right drawable.
        // Without one, touches pass through.
        if (drawables.length < 3 || drawables[2] == null) return false;
        Drawable rightSideDrawable = drawables[2];

        // Only ACTION_DOWN is tested. Every other action returns false and is left to default
        // handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int touchPointerX = (int) event.getX();
            int touchPointerY = (int) event.getY();

            Rect bounds = rightSideDrawable.getBounds();
            int width = bounds.width();

            // Touch coordinates are local to the view, so compare against its width
            if (touchPointerX >= (v.getWidth() - v.getPaddingRight() - width - fuzz)
                    && touchPointerX <= (v.getWidth() - v.getPaddingRight() + fuzz)
                    && touchPointerY >= (v.getPaddingTop() - fuzz)
                    && touchPointerY <= (v.getHeight() - v.getPaddingBottom() + fuzz)) {
                // Whether the event is consumed is left to the subclass. For example, with view
                // width 300, right padding 0, drawable width 40 and fuzz 10, x must be at least 250.
                return onDrawableTouch(event);
            }
        }
        return false;
    }

    abstract public boolean onDrawableTouch(final MotionEvent event);
}
