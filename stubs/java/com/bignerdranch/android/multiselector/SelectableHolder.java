/*
 * Stand-in for com.bignerdranch.android:recyclerview-multiselect (SelectableHolder); the served
 * 0.2 build is written against android.support RecyclerView and cannot be used with AndroidX.
 */
package com.bignerdranch.android.multiselector;

public interface SelectableHolder {
    void setSelectable(boolean selectable);

    boolean isSelectable();

    void setActivated(boolean activated);

    boolean isActivated();

    int getAdapterPosition();

    long getItemId();
}
