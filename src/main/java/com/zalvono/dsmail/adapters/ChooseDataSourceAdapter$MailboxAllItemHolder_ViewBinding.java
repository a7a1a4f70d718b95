/*
 * Connects a MailboxAllItemHolder to its inflated row. The item layout, title and icon views are
 * stored in the holder's fields, and clicks on the item layout go to entryOnClickItem. unbind
 * nulls these fields and removes the listener, and it may be called only once.
 */
package com.zalvono.dsmail.adapters;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvono.dsmail.R;

public class ChooseDataSourceAdapter$MailboxAllItemHolder_ViewBinding implements Unbinder {
    /**
     * Becomes null after unbind, which lets a repeated unbind be detected.
     */
    private ChooseDataSourceAdapter.MailboxAllItemHolder target;

    /**
     * The view that got the click listener, kept so unbind can detach it.
     */
    private View itemLayoutView;

    @UiThread
    public ChooseDataSourceAdapter$MailboxAllItemHolder_ViewBinding(final ChooseDataSourceAdapter.MailboxAllItemHolder target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws, naming both the field and the click method, when the layout has
        // no view with this id.
        view = Utils.findRequiredView(source, R.id.item_layout, "field 'layout' and method 'entryOnClickItem'");
        target.layout = view;
        itemLayoutView = view;
        // Debounced, so a click arriving right after a handled one is dropped, and the holder's
        // select-all toggle does not run twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.entryOnClickItem();
            }
        });
        target.title = Utils.findRequiredViewAsType(source, R.id.tv_item_title, "field 'title'", TextView.class);
        target.icon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'icon'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        final ChooseDataSourceAdapter.MailboxAllItemHolder target = this.target;

        // A second unbind throws here instead of clearing fields twice.
        if (target == null) { throw new IllegalStateException("Bindings already cleared."); }
        this.target = null;

        // Clear all references to bound views
        target.layout = null;
        target.title = null;
        target.icon = null;

        // Remove this view's OnClickListener
        itemLayoutView.setOnClickListener(null);
        itemLayoutView = null;
    }
}
