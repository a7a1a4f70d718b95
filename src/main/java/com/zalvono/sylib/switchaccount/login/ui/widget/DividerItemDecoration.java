/*
 * Draws a drawable as a line under RecyclerView rows and reserves room for it. The constructors
 * load the drawable and convert a dp padding to pixels once. onDraw then paints the line under
 * visible children, inset by that padding, while getItemOffsets adds the drawable's intrinsic
 * height below each item. drawHorizontal is a separate public method that places strips to the
 * right of each child instead.
 */
package com.zalvono.sylib.switchaccount.login.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;
    private int mPadding;

    public DividerItemDecoration(Context context, int drawableResId) {
        this(context, drawableResId, 0);
    }

    public DividerItemDecoration(Context context, int drawableResId, int padding) {
        mDivider = ContextCompat.getDrawable(context, drawableResId);
        // With padding 8 on a density 2.0 screen the inset is 16 px; the int cast drops fractions,
        // so 5 dp at density 1.5 gives 7 px.
        this.mPadding = (int) convertDpToPixel(padding, context);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent) {
        drawVertical(canvas, parent);
    }

    private float convertDpToPixel(float dp, Context context){
        float density = getDensity(context);
        return dp * (density);
    }

    private float getDensity(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return metrics.density;
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // Stops one short of the child count, so the last visible child gets no line; with four
        // children, lines appear under children 0 to 2.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Each line starts at the child's bottom edge plus its bottom margin and is as tall as
            // the drawable's intrinsic height.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left + mPadding, top, right - mPadding, bottom);
            mDivider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // Space below every item, the last one included, equals the drawable's intrinsic height,
        // the band drawVertical paints into.
        outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
    }
}
