/*
 * Looks up the composer fragment's toolbar, scroller, header, footer, content web view and
 * attachment views by resource id inside a source view and stores them in the fragment's fields,
 * then sets those fields back to null on unbind. The constructor fills the fields, and unbind can
 * succeed only once per binding.
 */
package com.zalvono.dsmail.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.ComposerHeaderView;
import com.zalvono.dsmail.widget.messageview.SynoWebView;

public class ComposerFragment_ViewBinding implements Unbinder {
  private ComposerFragment target;

  @UiThread
  public ComposerFragment_ViewBinding(ComposerFragment target, View source) {
    this.target = target;

    // Each lookup is a required one, so a layout that lacks one of these ids, or holds a view of
    // another type there, fails here instead of leaving a null field.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.message_scroller, "field 'mScrollView'", ScrollView.class);
    target.mComposerHeaderView = Utils.findRequiredViewAsType(source, R.id.mail_content_header, "field 'mComposerHeaderView'", ComposerHeaderView.class);
    target.mFooterView = Utils.findRequiredView(source, R.id.mail_content_footer, "field 'mFooterView'");
    target.mContentView = Utils.findRequiredViewAsType(source, R.id.webview_content, "field 'mContentView'", SynoWebView.class);
    target.mLayoutAttachment = Utils.findRequiredView(source, R.id.layout_attachment, "field 'mLayoutAttachment'");
    target.mTextViewAttachmentCount = Utils.findRequiredViewAsType(source, R.id.tv_attachment_count, "field 'mTextViewAttachmentCount'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_attachment, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ComposerFragment target = this.target;
    // A second unbind on the same binding throws, because the first one already set target to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so the binding no longer points at the fragment
    // once unbind returns.
    this.target = null;

    target.mToolbar = null;
    target.mScrollView = null;
    target.mComposerHeaderView = null;
    target.mFooterView = null;
    target.mContentView = null;
    target.mLayoutAttachment = null;
    target.mTextViewAttachmentCount = null;
    target.mRecyclerView = null;
  }
}
