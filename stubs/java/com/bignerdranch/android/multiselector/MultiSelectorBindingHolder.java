/*
 * Stand-in for com.bignerdranch.android:recyclerview-multiselect (MultiSelectorBindingHolder);
 * the served 0.2 build is written against android.support RecyclerView and cannot be used with
 * AndroidX. A RecyclerView holder that its MultiSelector keeps up to date: onRebind is called when
 * the selection state has to be applied to the holder again.
 */
package com.bignerdranch.android.multiselector;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class MultiSelectorBindingHolder extends RecyclerView.ViewHolder implements SelectableHolder {

    private final MultiSelector mMultiSelector;

    public MultiSelectorBindingHolder(View itemView, MultiSelector multiSelector) {
        super(itemView);
        mMultiSelector = multiSelector;
    }

    protected void onRebind() {
        mMultiSelector.refreshHolder(this);
    }
}
