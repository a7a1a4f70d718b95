/*
 * Draws an image-loading progress indicator as an arc on a circle centred in the canvas. The level
 * set through onLevelChange is stored, and draw sizes the circle from a resource radius and sweeps
 * clockwise from the top in proportion to that level.
 */
package com.zalvono.dsmail.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.zalvono.dsmail.R;

/**
 * Draws the download progress as an arc of a circle in the middle of the canvas.
 */
public class CircleProgressBarDrawable extends ProgressBarDrawable {

    /**
     * Drawable levels run from 0 to 10000, so a level of 5000 maps to a 180 degree sweep.
     */
    private static final int MAX_LEVEL = 10000;
    private int mLevel = 0;
    private int mRadius = 100;
    private float mStrokeWidth;
    final RectF oval = new RectF();
    // -90 starts the arc at the top of the circle
    private int startAngle = -90;
    private Paint mPaint;

    public CircleProgressBarDrawable(Context context) {
        Resources res = context.getResources();
        mRadius = res.getDimensionPixelSize(R.dimen.image_viewer__progress_radius);
        mStrokeWidth = res.getDimension(R.dimen.image_viewer__progress_stroke_width);
        int fg = res.getColor(R.color.image_viewer__progress_foreground);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setColor(fg);
    }

    @Override
    protected boolean onLevelChange(int level) {
        mLevel = level;
        // Before any level change mLevel is 0, so draw sweeps zero degrees and the paint's default
        // fill style never shows.
        mPaint.setStyle(Paint.Style.STROKE);
        // Invalidating and returning true makes the framework call draw again with the new level.
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        // The oval is rebuilt from the canvas size on every draw, so the circle stays centred if
        // the bounds change. With a 100 px radius on a 400 by 300 canvas, it spans 100,50 to
        // 300,250.
        oval.set(canvas.getWidth() / 2 - mRadius,
                canvas.getHeight() / 2 - mRadius,
                canvas.getWidth() / 2 + mRadius,
                canvas.getHeight() / 2 + mRadius);

        drawCircle(canvas, mLevel);
    }

    private void drawCircle(Canvas canvas, float percent) {
        // The sweep is rounded to whole degrees: level 2500 gives 0.25 times 360, a 90 degree arc
        // ending at the right of the circle. With useCenter false, no radii are drawn.
        canvas.drawArc(oval, startAngle, Math.round((percent / MAX_LEVEL) * 360f), false, mPaint);
    }
}
