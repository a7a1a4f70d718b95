/*
 * Binds the mail_info_content layout, which is inflated straight into a caller-supplied parent, so
 * the parent itself becomes the binding's root. bind finds an icon view and a preview view
 * directly. It hands the two included subtrees to MailInfoCollapsedBinding.bind and
 * MailInfoExpandedBinding.bind, so a missing view inside an include is reported by those nested
 * binds, not this one.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.mailinfo.MailInfoPreviewView;
import com.zalvono.dsmail.widget.nameicon.NameIconWithProgressView;

public final class MailInfoContentBinding implements ViewBinding {
  /**
   * Typed as plain View because the root is whatever parent the layout was inflated into, not a
   * view the layout declares.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final NameIconWithProgressView cvpName;

  @NonNull
  public final MailInfoCollapsedBinding mailInfoCollapsed;

  @NonNull
  public final MailInfoExpandedBinding mailInfoExpanded;

  @NonNull
  public final MailInfoPreviewView mailInfoPreview;

  private MailInfoContentBinding(@NonNull View rootView,
      @NonNull NameIconWithProgressView cvpName,
      @NonNull MailInfoCollapsedBinding mailInfoCollapsed,
      @NonNull MailInfoExpandedBinding mailInfoExpanded,
      @NonNull MailInfoPreviewView mailInfoPreview) {
    this.rootView = rootView;
    this.cvpName = cvpName;
    this.mailInfoCollapsed = mailInfoCollapsed;
    this.mailInfoExpanded = mailInfoExpanded;
    this.mailInfoPreview = mailInfoPreview;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static MailInfoContentBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Null is rejected because the layout's views are added into the parent, which then serves as
    // the root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // This two-argument inflate attaches the inflated views to parent, unlike the detached
    // inflation in the other bindings.
    inflater.inflate(R.layout.mail_info_content, parent);
    return bind(parent);
  }

  @NonNull
  public static MailInfoContentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.cvp_name;
      NameIconWithProgressView cvpName = ViewBindings.findChildViewById(rootView, id);
      if (cvpName == null) {
        break missingId;
      }

      id = R.id.mail_info_collapsed;
      // The include's root is found here and bound separately below. If it is absent, the error
      // names mail_info_collapsed, not the views inside it.
      View mailInfoCollapsed = ViewBindings.findChildViewById(rootView, id);
      if (mailInfoCollapsed == null) {
        break missingId;
      }
      MailInfoCollapsedBinding binding_mailInfoCollapsed = MailInfoCollapsedBinding.bind(mailInfoCollapsed);

      id = R.id.mail_info_expanded;
      View mailInfoExpanded = ViewBindings.findChildViewById(rootView, id);
      if (mailInfoExpanded == null) {
        break missingId;
      }
      MailInfoExpandedBinding binding_mailInfoExpanded = MailInfoExpandedBinding.bind(mailInfoExpanded);

      id = R.id.mail_info_preview;
      MailInfoPreviewView mailInfoPreview = ViewBindings.findChildViewById(rootView, id);
      if (mailInfoPreview == null) {
        break missingId;
      }

      // rootView is passed unchanged, so getRoot returns the same view that was given to bind.
      return new MailInfoContentBinding(rootView, cvpName, binding_mailInfoCollapsed,
          binding_mailInfoExpanded, mailInfoPreview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
