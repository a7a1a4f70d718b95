/*
 * Stand-in for com.timehop.stickyheadersrecyclerview (StickyRecyclerHeadersAdapter); the served
 * 0.4.3 build is written against android.support RecyclerView and cannot be used with AndroidX.
 * A negative header id means the item has no header.
 */
package com.timehop.stickyheadersrecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface StickyRecyclerHeadersAdapter<VH extends RecyclerView.ViewHolder> {
    long getHeaderId(int position);

    VH onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(VH holder, int position);

    int getItemCount();
}
