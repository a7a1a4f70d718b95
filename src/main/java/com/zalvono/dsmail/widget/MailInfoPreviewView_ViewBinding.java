/*
 * Binds the view fields of a MailInfoPreviewView to required children found by id under a source
 * view, and loads the "me" string resource into it. unbind nulls the view fields and may be called
 * only once.
 */
package com.zalvono.dsmail.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dsmail.R;

public final class MailInfoPreviewView_ViewBinding implements Unbinder {
  private MailInfoPreviewView target;

  public MailInfoPreviewView_ViewBinding(MailInfoPreviewView target) {
    // Passing the view as its own source means the children are searched for inside the preview
    // view.
    this(target, target);
  }

  public MailInfoPreviewView_ViewBinding(MailInfoPreviewView target, View source) {
    this.target = target;

    // Each lookup fails with the quoted field description if the id is missing or the view has the
    // wrong type.
    target.from = Utils.findRequiredViewAsType(source, R.id.tv_from, "field 'from'", TextView.class);
    target.unreadIndicator = Utils.findRequiredViewAsType(source, R.id.iv_unread_indicator, "field 'unreadIndicator'", ImageView.class);
    target.draft = Utils.findRequiredViewAsType(source, R.id.tv_draft, "field 'draft'", TextView.class);
    target.nonShare = Utils.findRequiredViewAsType(source, R.id.iv_non_share, "field 'nonShare'", ImageView.class);
    target.bodyPreview = Utils.findRequiredViewAsType(source, R.id.tv_body_preview, "field 'bodyPreview'", TextView.class);
    target.attachment = Utils.findRequiredViewAsType(source, R.id.iv_attachment, "field 'attachment'", ImageView.class);
    target.arrivalTime = Utils.findRequiredViewAsType(source, R.id.tv_arrival_time, "field 'arrivalTime'", ArrivalTimeTextView.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    // mStringMe is a String and is kept by unbind, which only clears views.
    target.mStringMe = res.getString(R.string.str_me);
  }

  @Override
  public void unbind() {
    MailInfoPreviewView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.from = null;
    target.unreadIndicator = null;
    target.draft = null;
    target.nonShare = null;
    target.bodyPreview = null;
    target.attachment = null;
    target.arrivalTime = null;
  }
}
