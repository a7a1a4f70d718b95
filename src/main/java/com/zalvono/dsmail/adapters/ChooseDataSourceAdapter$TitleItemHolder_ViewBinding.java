/*
 * Connects a TitleItemHolder to its row by storing the title view found by id. It sets no click
 * listener, so unbind only nulls that field, and unbind is allowed once.
 */
package com.zalvono.dsmail.adapters;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dsmail.R;

public class ChooseDataSourceAdapter$TitleItemHolder_ViewBinding implements Unbinder {
    private ChooseDataSourceAdapter.TitleItemHolder target;

    @UiThread
    public ChooseDataSourceAdapter$TitleItemHolder_ViewBinding(ChooseDataSourceAdapter.TitleItemHolder target, View source) {
        this.target = target;

        // Throws if the layout has no TextView under this id, naming the title field in the error.
        target.title = Utils.findRequiredViewAsType(source, R.id.tv_item_title, "field 'title'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        final ChooseDataSourceAdapter.TitleItemHolder target = this.target;

        if (target == null) { throw new IllegalStateException("Bindings already cleared."); }
        this.target = null;

        // Clear all references to bound views
        target.title = null;
    }
}
