/*
 * Wires a MailInfoLayout to its child views. The constructor looks up four required views by id,
 * assigns them to the layout's fields and reads a touch action size from resources. unbind clears
 * those view fields and may be called only once.
 */
package com.zalvono.dsmail.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dsmail.R;

public class MailInfoLayout_ViewBinding implements Unbinder {
  private MailInfoLayout target;

  public MailInfoLayout_ViewBinding(MailInfoLayout target) {
    // Uses the layout itself as the root to search for its child views.
    this(target, target);
  }

  public MailInfoLayout_ViewBinding(MailInfoLayout target, View source) {
    this.target = target;

    target.mNameIconWithProgressView = Utils.findRequiredViewAsType(source, R.id.cvp_name, "field 'mNameIconWithProgressView'", NameIconWithProgressView.class);
    target.mCollapsedLayout = Utils.findRequiredView(source, R.id.mail_info_collapsed, "field 'mCollapsedLayout'");
    target.mExpandedLayout = Utils.findRequiredView(source, R.id.mail_info_expanded, "field 'mExpandedLayout'");
    target.mMailInfoPreview = Utils.findRequiredViewAsType(source, R.id.mail_info_preview, "field 'mMailInfoPreview'", MailInfoPreviewView.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    // A plain int, so unbind leaves it in place.
    target.mActionSize = res.getDimensionPixelSize(R.dimen.mail_info__touch_delegate__action_size);
  }

  @Override
  public void unbind() {
    MailInfoLayout target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNameIconWithProgressView = null;
    target.mCollapsedLayout = null;
    target.mExpandedLayout = null;
    target.mMailInfoPreview = null;
  }
}
