/*
 * Paints a square split into four quadrants, filled from up to four label colors so several labels
 * can share one icon. Each setter rebuilds a list of exactly four paints and invalidates; onDraw
 * reads that list by index, so a setter must run before the first draw.
 */
package com.zalvono.dsmail.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import androidx.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;

import com.zalvono.dsmail.model.data.LabelColor;

import java.util.ArrayList;
import java.util.List;

public class LabelIconView extends View {

    private List<Integer> mColorList = new ArrayList<>();
    /**
     * Reused by setLabelColor so a single-color call needs no new list.
     */
    private List<Integer> mTempColorListList = new ArrayList<>();
    private List<Paint> mPaintList = new ArrayList<>();
    /**
     * After any setter this holds four entries, in the order top-left, top-right, bottom-left,
     * bottom-right.
     */
    private List<Paint> mDrawingPaintList = new ArrayList<>();

    public LabelIconView(Context context) {
        this(context, null);
    }

    public LabelIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLabelColor(@ColorInt int labelColor) {
        mTempColorListList.clear();
        mTempColorListList.add(labelColor);
        setMultiLabelColor(mTempColorListList);
    }

    public void setMultiLabelColor(List<Integer> labelColorList) {
        mColorList.clear();
        mColorList.addAll(labelColorList);
        // An empty input falls back to the background color of the all-labels entry, so the icon
        // is never blank and the paint list below is never empty.
        if (mColorList.isEmpty()) {
            mColorList.add(LabelColor.getLabelColorForAllLabel().getBgColor());
        }

        mPaintList.clear();
        for (@ColorInt int color : mColorList) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            // setColor takes its alpha from the color, so this forces every fill fully opaque.
            paint.setAlpha(255);
            mPaintList.add(paint);
        }

        int paintListSize = mPaintList.size();

        mDrawingPaintList.clear();
        if (paintListSize == 0) {
            // no paint, nothing to fill
        } else if (paintListSize == 1) {
            mDrawingPaintList.add(mPaintList.get(0));
            mDrawingPaintList.add(mPaintList.get(0));
            mDrawingPaintList.add(mPaintList.get(0));
            mDrawingPaintList.add(mPaintList.get(0));
        } else if (paintListSize == 2) {
            mDrawingPaintList.add(mPaintList.get(0));
            mDrawingPaintList.add(mPaintList.get(1));
            mDrawingPaintList.add(mPaintList.get(0));
            mDrawingPaintList.add(mPaintList.get(1));
        } else if (paintListSize == 3) {
            mDrawingPaintList.add(mPaintList.get(0));
            mDrawingPaintList.add(mPaintList.get(1));
            mDrawingPaintList.add(mPaintList.get(2));

            mDrawingPaintList.add(mPaintList.get(0));
        } else {
            mDrawingPaintList.add(mPaintList.get(0));
            mDrawingPaintList.add(mPaintList.get(1));
            mDrawingPaintList.add(mPaintList.get(2));
            mDrawingPaintList.add(mPaintList.get(3));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: width 12 with 2px padding on each side gives a rect from 2 to 10 whose centerX
        // is 6, so the left quadrants span 2 to 6 and the right ones 6 to 10.
        Rect drawingRect = new Rect(
                getPaddingLeft(),
                getPaddingTop(),
                getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom()
        );

        // draw four rect for four colors
        canvas.drawRect(new Rect(drawingRect.left, drawingRect.top, drawingRect.centerX(), drawingRect.centerY()), mDrawingPaintList.get(0));
        canvas.drawRect(new Rect(drawingRect.centerX(), drawingRect.top, drawingRect.right, drawingRect.centerY()), mDrawingPaintList.get(1));

        canvas.drawRect(new Rect(drawingRect.left, drawingRect.centerY(), drawingRect.centerX(), drawingRect.bottom), mDrawingPaintList.get(2));
        canvas.drawRect(new Rect(drawingRect.centerX(), drawingRect.centerY(), drawingRect.right, drawingRect.bottom), mDrawingPaintList.get(3));

    }
}
