/*
 * Keeps a clear button in the end compound-drawable slot in step with the text. The watcher added
 * by every constructor calls updateClearButton after each edit, and setShowClearButton calls it
 * when the option changes. onTouchEvent treats a finger lifted over that drawable as a tap on the
 * button and empties the field. The watcher then removes the button again.
 */
package com.zalvono.sylib.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * An edit text that can show a clear button at its end while it holds text
 * ({@link #setShowClearButton(boolean)}); tapping the button empties the field.
 */
public class SyEditText extends AppCompatEditText {

    private boolean mShowClearButton = false;
    /**
     * Loaded on first need and reused, so onTouchEvent can tell this button from any other end
     * drawable by identity.
     */
    private Drawable mClearDrawable;

    public SyEditText(Context context) {
        super(context);
        init();
    }

    /**
     * LayoutInflater uses this constructor when the view is declared in an XML layout.
     */
    public SyEditText(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        init();
    }

    public SyEditText(Context context, AttributeSet attributeset, int defStyleAttr) {
        super(context, attributeset, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
            }
        });
    }

    public void setShowClearButton(boolean show) {
        mShowClearButton = show;
        updateClearButton();
    }

    private void updateClearButton() {
        // Reading the current relative drawables first keeps the start, top and bottom ones; only
        // the end slot, index 2, is replaced, or cleared while the button is not shown.
        Drawable[] drawables = getCompoundDrawablesRelative();
        Drawable end = null;
        if (mShowClearButton && getText() != null && getText().length() > 0) {
            if (mClearDrawable == null) {
                mClearDrawable = ContextCompat.getDrawable(getContext(), R.drawable.bt_input_clear);
            }
            end = mClearDrawable;
        }
        setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], end, drawables[3]);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a touch on this view's own clear drawable counts; an end drawable set from outside
        // goes to normal handling.
        Drawable end = getCompoundDrawablesRelative()[2];
        if (mShowClearButton && end != null && end == mClearDrawable
                && event.getAction() == MotionEvent.ACTION_UP) {
            boolean isRtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            float x = event.getX();
            // Example: width 400, right padding 16 and a 48-wide drawable give a hit for x >= 336
            // in left-to-right layout. In right-to-left layout the end lies at the left edge, so x
            // <= paddingLeft + 48.
            boolean onButton = isRtl
                    ? x <= getPaddingLeft() + end.getIntrinsicWidth()
                    : x >= getWidth() - getPaddingRight() - end.getIntrinsicWidth();
            if (onButton) {
                // Null leaves the field empty and the watcher hides the button; returning true
                // keeps this release from the EditText's own touch handling.
                setText(null);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
