/*
 * Draws a label color as a filled rounded rectangle inside the padding and, while the view is
 * activated, overlays the bt_choose drawable. The color is blue until setLabelColor supplies one.
 */
package com.zalvono.dsmail.widget.label;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.model.data.label.LabelColor;
import com.zalvono.dsmail.util.ColorUtil;

public class LabelColorView extends View {

    private Drawable mDrawable;
    private Paint mPaint;
    private int mRoundSize;
    private int mColor = Color.BLUE;
    private RectF mDrawingRangRect = new RectF();

    public LabelColorView(Context context) {
        this(context, null);
    }

    public LabelColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Resources resources = context.getResources();
        // Used as both the x and the y corner radius in onDraw.
        mRoundSize = resources.getDimensionPixelSize(R.dimen.item_label_color_round_size);

        mDrawable = context.getResources().getDrawable(R.drawable.bt_choose);
        // Bounds are set once at intrinsic size from the origin, so the drawable sits at the
        // top-left corner regardless of padding or view size.
        mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColor);
        mPaint.setAlpha(ColorUtil.ALPHA_OPAQUE);
    }

    public void setLabelColor(LabelColor labelColor) {
        mColor = labelColor.getBgColor();
        mPaint.setColor(mColor);
        // Alpha is re-applied because setColor replaces it with the color's own alpha.
        mPaint.setAlpha(ColorUtil.ALPHA_OPAQUE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mDrawingRangRect.set(
                getPaddingLeft(),
                getPaddingTop(),
                getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom()
        );
        canvas.drawRoundRect(mDrawingRangRect, mRoundSize, mRoundSize, mPaint);
        // The overlay follows the view's activated state, so callers toggle it with setActivated.
        if (isActivated()) {
            mDrawable.draw(canvas);
        }
    }


}
