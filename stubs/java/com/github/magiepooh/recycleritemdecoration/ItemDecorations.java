/*
 * Stand-in for com.github.magiepooh:recyclerview-itemdecoration (ItemDecorations), which Maven
 * Central does not serve. Only the members the app calls.
 */
package com.github.magiepooh.recycleritemdecoration;

import android.content.Context;

public final class ItemDecorations {

    private ItemDecorations() {
    }

    public static VerticalItemDecoration.Builder vertical(Context context) {
        return new VerticalItemDecoration.Builder(context);
    }
}
