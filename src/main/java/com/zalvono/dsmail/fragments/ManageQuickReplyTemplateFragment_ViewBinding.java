/*
 * Finds five required views under the given root and assigns them to
 * ManageQuickReplyTemplateFragment fields. Four are cast to RecyclerView, Toolbar or EditText, and
 * the layout is stored as a plain View. No listeners are attached. unbind nulls all five fields
 * and throws if it is called again.
 */
package com.zalvono.dsmail.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dsmail.R;

public class ManageQuickReplyTemplateFragment_ViewBinding implements Unbinder {
  private ManageQuickReplyTemplateFragment target;

  @UiThread
  public ManageQuickReplyTemplateFragment_ViewBinding(ManageQuickReplyTemplateFragment target,
      View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_quick_reply_templates, "field 'mRecyclerView'", RecyclerView.class);
    // The toolbar id is read from com.zalvono.dsmail.china.R while the other ids use the imported
    // R; the view found under that id must be a Toolbar or the cast throws.
    target.mToolbar = Utils.findRequiredViewAsType(source, com.zalvono.dsmail.china.R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mToolbarActionMode = Utils.findRequiredViewAsType(source, R.id.toolbar_actionmode, "field 'mToolbarActionMode'", Toolbar.class);
    target.mEditTextAddQuickReply = Utils.findRequiredViewAsType(source, R.id.et_add_quick_reply_template, "field 'mEditTextAddQuickReply'", EditText.class);
    target.mLayoutAddQuickReply = Utils.findRequiredView(source, R.id.layout_add_quick_reply_template, "field 'mLayoutAddQuickReply'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ManageQuickReplyTemplateFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mToolbar = null;
    target.mToolbarActionMode = null;
    target.mEditTextAddQuickReply = null;
    target.mLayoutAddQuickReply = null;
  }
}
