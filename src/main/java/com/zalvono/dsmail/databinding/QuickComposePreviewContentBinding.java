/*
 * Binds five child views of the quick-compose preview layout to typed fields, so callers need no
 * repeated lookups. inflate puts the layout's views straight into a caller-supplied parent, and
 * bind then searches that parent, which becomes the binding's root. bind checks the views in a
 * fixed order and stops at the first absent one, throwing with that view's resource name. When all
 * five are found it returns a holder whose fields are final.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class QuickComposePreviewContentBinding implements ViewBinding {
  /**
   * When built through inflate, this is the parent passed in, not a view inflated on its own from
   * the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatImageView ivDragger;

  @NonNull
  public final AppCompatImageView ivRecipient;

  @NonNull
  public final AppCompatImageView ivRecipientExpand;

  @NonNull
  public final AppCompatImageView ivToTraditional;

  @NonNull
  public final TextView tvTop;

  private QuickComposePreviewContentBinding(@NonNull View rootView,
      @NonNull AppCompatImageView ivDragger, @NonNull AppCompatImageView ivRecipient,
      @NonNull AppCompatImageView ivRecipientExpand, @NonNull AppCompatImageView ivToTraditional,
      @NonNull TextView tvTop) {
    this.rootView = rootView;
    this.ivDragger = ivDragger;
    this.ivRecipient = ivRecipient;
    this.ivRecipientExpand = ivRecipientExpand;
    this.ivToTraditional = ivToTraditional;
    this.tvTop = tvTop;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static QuickComposePreviewContentBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is required because the inflated views are attached to it and it becomes the
    // root, so null is rejected up front with a message naming the argument.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent this overload attaches the inflated views to it, so the returned view
    // is not needed and bind reads from parent instead.
    inflater.inflate(R.layout.quick_compose_preview_content, parent);
    return bind(parent);
  }

  @NonNull
  public static QuickComposePreviewContentBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before searching, so after a break id names the first view
    // that was not found. For example, with iv_dragger present and iv_recipient absent, the
    // message ends in id/iv_recipient.
    missingId: {
      id = R.id.iv_dragger;
      AppCompatImageView ivDragger = ViewBindings.findChildViewById(rootView, id);
      if (ivDragger == null) {
        break missingId;
      }

      id = R.id.iv_recipient;
      AppCompatImageView ivRecipient = ViewBindings.findChildViewById(rootView, id);
      if (ivRecipient == null) {
        break missingId;
      }

      id = R.id.iv_recipient_expand;
      AppCompatImageView ivRecipientExpand = ViewBindings.findChildViewById(rootView, id);
      if (ivRecipientExpand == null) {
        break missingId;
      }

      id = R.id.iv_to_traditional;
      AppCompatImageView ivToTraditional = ViewBindings.findChildViewById(rootView, id);
      if (ivToTraditional == null) {
        break missingId;
      }

      id = R.id.tv_top;
      TextView tvTop = ViewBindings.findChildViewById(rootView, id);
      if (tvTop == null) {
        break missingId;
      }

      return new QuickComposePreviewContentBinding(rootView, ivDragger, ivRecipient,
          ivRecipientExpand, ivToTraditional, tvTop);
    }
    // getResourceName turns the numeric ID into its package:type/entry name so the exception
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
