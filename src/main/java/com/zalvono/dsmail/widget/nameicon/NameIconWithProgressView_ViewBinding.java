/*
 * Binds the name icon and progress bar inside a NameIconWithProgressView, and nulls both fields on
 * unbind.
 */
package com.zalvono.dsmail.widget.nameicon;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dsmail.R;

public class NameIconWithProgressView_ViewBinding implements Unbinder {

    private NameIconWithProgressView target;

    public NameIconWithProgressView_ViewBinding(NameIconWithProgressView target) {
        // The view is its own lookup root, so its child views must exist before this runs, because
        // each required lookup fails otherwise.
        this(target, target);
    }

    public NameIconWithProgressView_ViewBinding(NameIconWithProgressView target, View source) {
        this.target = target;

        target.mNameIconView = Utils.findRequiredViewAsType(source, R.id.cv_name, "field 'mNameIconView'", NameIconView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        NameIconWithProgressView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // A second unbind throws, because target is cleared on the first.
        this.target = null;

        target.mNameIconView = null;
        target.mProgressBar = null;
    }
}
