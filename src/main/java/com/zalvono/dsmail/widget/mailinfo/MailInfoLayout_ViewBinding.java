/*
 * Binds a MailInfoLayout's name-icon, collapsed, expanded and preview views by looking them up
 * under a source view, and reads the touch-delegate action size from resources. unbind clears the
 * four view fields, and each instance serves one bind and unbind cycle.
 */
package com.zalvono.dsmail.widget.mailinfo;

import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.nameicon.NameIconWithProgressView;

public class MailInfoLayout_ViewBinding implements Unbinder {

    private MailInfoLayout target;

    public MailInfoLayout_ViewBinding(MailInfoLayout target) {
        // Uses the layout itself as the lookup root, so its children must already be inflated,
        // because each required lookup fails otherwise.
        this(target, target);
    }

    public MailInfoLayout_ViewBinding(MailInfoLayout target, View source) {
        this.target = target;

        target.mNameIconWithProgressView = Utils.findRequiredViewAsType(source, R.id.cvp_name, "field 'mNameIconWithProgressView'", NameIconWithProgressView.class);
        target.mCollapsedLayout = Utils.findRequiredView(source, R.id.mail_info_collapsed, "field 'mCollapsedLayout'");
        target.mExpandedLayout = Utils.findRequiredView(source, R.id.mail_info_expanded, "field 'mExpandedLayout'");
        target.mMailInfoPreview = Utils.findRequiredViewAsType(source, R.id.mail_info_preview, "field 'mMailInfoPreview'", MailInfoPreviewView.class);

        Resources res = source.getContext().getResources();
        // This is a pixel value, not a view, and unbind leaves it unchanged.
        target.mActionSize = res.getDimensionPixelSize(R.dimen.mail_info__touch_delegate__action_size);
    }

    @Override
    public void unbind() {
        MailInfoLayout target = this.target;
        // Nulling target on the first call makes any second unbind throw instead of clearing
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mNameIconWithProgressView = null;
        target.mCollapsedLayout = null;
        target.mExpandedLayout = null;
        target.mMailInfoPreview = null;
    }


}
