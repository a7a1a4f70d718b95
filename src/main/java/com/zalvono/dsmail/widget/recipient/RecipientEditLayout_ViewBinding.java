/*
 * Binds the recipient AutoCompleteTextView of a RecipientEditLayout and nulls it on unbind.
 */
package com.zalvono.dsmail.widget.recipient;

import android.view.View;
import android.widget.AutoCompleteTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dsmail.R;

public final class RecipientEditLayout_ViewBinding implements Unbinder {

    private RecipientEditLayout target;

    public RecipientEditLayout_ViewBinding(RecipientEditLayout target) {
        this(target, target);
    }

    public RecipientEditLayout_ViewBinding(RecipientEditLayout target, View source) {
        this.target = target;

        target.mRecipientEdit = Utils.findRequiredViewAsType(source, R.id.et_recipient, "field 'mRecipientEdit'", AutoCompleteTextView.class);
    }

    @Override
    public void unbind() {
        RecipientEditLayout target = this.target;
        // Repeated unbind calls throw rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecipientEdit = null;
    }
}
