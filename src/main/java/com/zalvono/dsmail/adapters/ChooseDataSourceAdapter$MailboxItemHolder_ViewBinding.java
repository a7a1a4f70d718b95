/*
 * Connects a MailboxItemHolder to its inflated row. The item layout, check, indent, title and
 * subtitle views are stored in the holder's fields, and clicks on the item layout go to
 * entryOnClickItem. unbind reverses every assignment and detaches the listener, and it is allowed
 * once.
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

public class ChooseDataSourceAdapter$MailboxItemHolder_ViewBinding implements Unbinder {
    /**
     * Set to null on unbind, so the next unbind throws.
     */
    private ChooseDataSourceAdapter.MailboxItemHolder target;

    /**
     * The view holding the click listener, kept so unbind can remove it.
     */
    private View itemLayoutView;

    @UiThread
    public ChooseDataSourceAdapter$MailboxItemHolder_ViewBinding(final ChooseDataSourceAdapter.MailboxItemHolder target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.item_layout, "field 'layout' and method 'entryOnClickItem'");
        target.layout = view;
        itemLayoutView = view;
        // The listener is debounced, so a tap arriving right after a handled one does not toggle
        // the mailbox a second time.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.entryOnClickItem();
            }
        });
        // check and indent are plain View fields in the holder, so they use the untyped lookup.
        // Each still throws if its id is absent.
        target.check = Utils.findRequiredView(source, R.id.iv_check, "field 'check'");
        target.indent = Utils.findRequiredView(source, R.id.v_indent, "field 'indent'");

        // The title and subtitle are needed as TextView, so a view of another class under these
        // ids fails here.
        target.title = Utils.findRequiredViewAsType(source, R.id.tv_item_title, "field 'title'", TextView.class);
        target.subtitle = Utils.findRequiredViewAsType(source, R.id.tv_item_subtitle, "field 'subtitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        final ChooseDataSourceAdapter.MailboxItemHolder target = this.target;

        // Throws on a repeated unbind; the fields below are cleared through the local copy read
        // before target was nulled.
        if (target == null) { throw new IllegalStateException("Bindings already cleared."); }
        this.target = null;

        // Clear all references to bound views
        target.layout = null;
        target.check = null;
        target.indent = null;
        
        target.title = null;
        target.subtitle = null;

        // Remove this view's OnClickListener
        itemLayoutView.setOnClickListener(null);
        itemLayoutView = null;
    }
}
