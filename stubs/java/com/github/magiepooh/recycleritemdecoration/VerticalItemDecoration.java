/*
 * Stand-in for com.github.magiepooh:recyclerview-itemdecoration (VerticalItemDecoration), which
 * Maven Central does not serve. Only the members the app calls: below each item whose view type
 * has a drawable (Builder.type) that drawable is drawn as a divider, and below the last item the
 * drawable given to Builder.last, if any.
 */
package com.github.magiepooh.recycleritemdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class VerticalItemDecoration extends RecyclerView.ItemDecoration {

    private final SparseArray<Drawable> mDividers;
    private final Drawable mLastDivider;

    private VerticalItemDecoration(SparseArray<Drawable> dividers, Drawable lastDivider) {
        mDividers = dividers;
        mLastDivider = lastDivider;
    }

    private Drawable getDivider(RecyclerView parent, View child) {
        int position = parent.getChildAdapterPosition(child);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (position == RecyclerView.NO_POSITION || adapter == null) {
            return null;
        }
        if (position == adapter.getItemCount() - 1 && mLastDivider != null) {
            return mLastDivider;
        }
        return mDividers.get(adapter.getItemViewType(position));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        Drawable divider = getDivider(parent, view);
        outRect.set(0, 0, 0, divider == null ? 0 : divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Drawable divider = getDivider(parent, child);
            if (divider == null) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }

    public static class Builder {
        private final Context mContext;
        private final SparseArray<Drawable> mDividers = new SparseArray<>();
        private Drawable mLastDivider;

        Builder(Context context) {
            mContext = context;
        }

        public Builder type(int viewType, @DrawableRes int drawableResId) {
            mDividers.put(viewType, ContextCompat.getDrawable(mContext, drawableResId));
            return this;
        }

        public Builder last(@DrawableRes int drawableResId) {
            mLastDivider = ContextCompat.getDrawable(mContext, drawableResId);
            return this;
        }

        public VerticalItemDecoration create() {
            return new VerticalItemDecoration(mDividers, mLastDivider);
        }
    }
}
