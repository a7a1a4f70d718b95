/*
 * Stand-in for com.amulyakhare:textdrawable (TextDrawable), which Maven Central does not serve:
 * a round (or rectangular) drawable of one colour with a short text, usually an initial, centred
 * in white. builder().buildRound(text, color) makes the round one.
 */
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class TextDrawable extends Drawable {

    private final Paint mShapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String mText;
    private final boolean mRound;

    private TextDrawable(String text, int color, boolean round) {
        mText = text == null ? "" : text;
        mRound = round;
        mShapePaint.setColor(color);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        if (mRound) {
            canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), Math.min(r.width(), r.height()) / 2f, mShapePaint);
        } else {
            canvas.drawRect(r, mShapePaint);
        }
        mTextPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
        float baseline = r.exactCenterY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mText, r.exactCenterX(), baseline, mTextPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mShapePaint.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mShapePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(text, color, true);
        }

        public TextDrawable buildRect(String text, int color) {
            return new TextDrawable(text, color, false);
        }
    }
}
