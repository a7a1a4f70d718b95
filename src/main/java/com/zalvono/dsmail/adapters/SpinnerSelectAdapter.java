/*
 * Spinner adapter whose closed view shows a selection summary in place of the item text: a fixed
 * "no item" string when the count is 0, otherwise the count formatted into a string resource. The
 * count can be set directly or moved by a delta that is clamped between the minimum and maximum.
 */
package com.zalvono.dsmail.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalvono.dsmail.R;

public class SpinnerSelectAdapter extends ArrayAdapter<String> {

    private final Context mContext;
    private int maxSize;
    private int minSize;
    private int mCount;

    public SpinnerSelectAdapter(Context context, int textViewResourceId, String[] objects) {
        super(context, textViewResourceId, objects);
        this.mContext = context;
        this.maxSize = 0;
        this.minSize = 0;
        this.mCount = 0;
    }

    /**
     * Not clamped, unlike incSelectCount.
     */
    public void setSelectCount(int count) {
        mCount = count;
    }

    public void setMinSize(int min) {
        minSize = min;
    }

    public void setMaxCount(int max) {
        maxSize = max;
    }

    /**
     * Adds diff, then clamps to minSize and maxSize; with min 0, max 5 and count 4, a diff of 3
     * gives 7, then 7, then 5. Because max is applied last, max wins when min exceeds max, and
     * with the default max of 0 the count stays 0.
     */
    public void incSelectCount(int diff) {
        mCount += diff;
        mCount = Math.max(mCount, minSize);
        mCount = Math.min(mCount, maxSize);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds only if textViewResourceId names a TextView layout; the text is then
        // replaced for every position.
        TextView tv = (TextView) super.getView(position, convertView, parent);
        if (mCount == 0) {
            tv.setText(R.string.no_item_selected);
        } else {
            tv.setText(mContext.getString(R.string.num_of_item_selected, mCount));
        }
        return tv;
    }

}
