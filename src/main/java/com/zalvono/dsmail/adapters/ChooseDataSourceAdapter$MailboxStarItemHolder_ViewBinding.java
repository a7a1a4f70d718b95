/*
 * Connects a MailboxStarItemHolder to its inflated row. The item layout, check and title views are
 * stored in the holder, and clicks on the item layout go to entryOnClickItem. unbind clears them
 * and removes the listener, and it may only be called once.
 */
package com.zalvono.dsmail.adapters;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvono.dsmail.R;

public class ChooseDataSourceAdapter$MailboxStarItemHolder_ViewBinding implements Unbinder {
    /**
     * Null once unbound, which marks the bindings as cleared.
     */
    private ChooseDataSourceAdapter.MailboxStarItemHolder target;

    /**
     * Kept so unbind can detach the listener from the same view.
     */
    private View itemLayoutView;

    @UiThread
    public ChooseDataSourceAdapter$MailboxStarItemHolder_ViewBinding(final ChooseDataSourceAdapter.MailboxStarItemHolder target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.item_layout, "field 'layout' and method 'entryOnClickItem'");
        target.layout = view;
        itemLayoutView = view;
        // A tap that comes right after a handled one is ignored by the debouncing listener, so the
        // star toggle runs once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.entryOnClickItem();
            }
        });
        // check is a plain View field, so the untyped lookup fills it; an absent id throws.
        target.check = Utils.findRequiredView(source, R.id.iv_check, "field 'check'");
        target.title = Utils.findRequiredViewAsType(source, R.id.tv_item_title, "field 'title'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        final ChooseDataSourceAdapter.MailboxStarItemHolder target = this.target;

        // A second unbind throws here.
        if (target == null) { throw new IllegalStateException("Bindings already cleared."); }
        this.target = null;

        // Clear all references to bound views
        target.layout = null;
        target.check = null;
        target.title = null;

        // Remove this view's OnClickListener
        itemLayoutView.setOnClickListener(null);
        itemLayoutView = null;
    }
}
