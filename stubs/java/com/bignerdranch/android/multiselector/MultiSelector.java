/*
 * Stand-in for com.bignerdranch.android:recyclerview-multiselect (MultiSelector); the served 0.2
 * build is written against android.support RecyclerView and cannot be used with AndroidX. Keeps
 * the selected adapter positions and pushes the selection state to the bound holders.
 */
package com.bignerdranch.android.multiselector;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MultiSelector {

    private final SparseBooleanArray mSelections = new SparseBooleanArray();
    private final SparseArray<WeakReference<SelectableHolder>> mHolders = new SparseArray<>();
    private boolean mIsSelectable;

    public void setSelectable(boolean isSelectable) {
        mIsSelectable = isSelectable;
        refreshAllHolders();
    }

    public boolean isSelectable() {
        return mIsSelectable;
    }

    public void setSelected(int position, long id, boolean isSelected) {
        mSelections.put(position, isSelected);
        refreshHolder(getHolder(position));
    }

    public boolean isSelected(int position, long id) {
        return mSelections.get(position);
    }

    public void clearSelections() {
        mSelections.clear();
        refreshAllHolders();
    }

    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < mSelections.size(); i++) {
            if (mSelections.valueAt(i)) {
                positions.add(mSelections.keyAt(i));
            }
        }
        return positions;
    }

    public void bindHolder(SelectableHolder holder, int position, long id) {
        mHolders.put(position, new WeakReference<>(holder));
        refreshHolder(holder);
    }

    /** In selection mode a tap toggles the holder's selection and is consumed (true). */
    public boolean tapSelection(SelectableHolder holder) {
        return tapSelection(holder.getAdapterPosition(), holder.getItemId());
    }

    public boolean tapSelection(int position, long itemId) {
        if (!mIsSelectable) {
            return false;
        }
        setSelected(position, itemId, !isSelected(position, itemId));
        return true;
    }

    private SelectableHolder getHolder(int position) {
        WeakReference<SelectableHolder> reference = mHolders.get(position);
        return reference == null ? null : reference.get();
    }

    void refreshHolder(SelectableHolder holder) {
        if (holder == null) {
            return;
        }
        holder.setSelectable(mIsSelectable);
        holder.setActivated(mSelections.get(holder.getAdapterPosition()));
    }

    private void refreshAllHolders() {
        for (int i = 0; i < mHolders.size(); i++) {
            SelectableHolder holder = mHolders.valueAt(i).get();
            if (holder instanceof MultiSelectorBindingHolder) {
                ((MultiSelectorBindingHolder) holder).onRebind();
            } else {
                refreshHolder(holder);
            }
        }
    }
}
