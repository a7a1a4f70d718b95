/*
 * Binds a RecipientLayout's read-only email list view and its editable recipient layout, and nulls
 * both fields on unbind.
 */
package com.zalvono.dsmail.widget.recipient;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.EmailListTextView;

public final class RecipientLayout_ViewBinding implements Unbinder {

    private RecipientLayout target;

    public RecipientLayout_ViewBinding(RecipientLayout target) {
        this(target, target);
    }

    public RecipientLayout_ViewBinding(RecipientLayout target, View source) {
        this.target = target;

        target.mDisplayEmailList = Utils.findRequiredViewAsType(source, R.id.layout_recipient, "field 'mDisplayEmailList'", EmailListTextView.class);
        // The edit child is itself a RecipientEditLayout, which has its own binding for its inner
        // text field.
        target.mEditEmailList = Utils.findRequiredViewAsType(source, R.id.layout_edit_recipient, "field 'mEditEmailList'", RecipientEditLayout.class);
    }

    @Override
    public void unbind() {
        RecipientLayout target = this.target;
        // Clearing target first makes a repeated unbind fail fast.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDisplayEmailList = null;
        target.mEditEmailList = null;
    }
}
