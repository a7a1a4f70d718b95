/*
 * Binds the star icon, the LabelListView and the subject text of the mail_title_content layout.
 * inflate adds the layout's views into the given parent and binds that parent, so the parent is
 * also the binding's root. bind can also be called alone on a view that already holds these
 * children, with the same fail-fast error when one is missing.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;
import com.zalvono.sylib.labellist.LabelListView;

public final class MailTitleContentBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView ivStar;

  @NonNull
  public final LabelListView ltvLabel;

  @NonNull
  public final TextView tvSubject;

  private MailTitleContentBinding(@NonNull View rootView, @NonNull ImageView ivStar,
      @NonNull LabelListView ltvLabel, @NonNull TextView tvSubject) {
    this.rootView = rootView;
    this.ivStar = ivStar;
    this.ltvLabel = ltvLabel;
    this.tvSubject = tvSubject;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static MailTitleContentBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected with the message parent before any inflation happens.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent, this call attaches the inflated views to it.
    inflater.inflate(R.layout.mail_title_content, parent);
    return bind(parent);
  }

  @NonNull
  public static MailTitleContentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the error below.
    int id;
    // Checked in the order iv_star, ltv_label, tv_subject; the first one absent is the one named
    // in the error.
    missingId: {
      id = R.id.iv_star;
      ImageView ivStar = ViewBindings.findChildViewById(rootView, id);
      if (ivStar == null) {
        break missingId;
      }

      id = R.id.ltv_label;
      LabelListView ltvLabel = ViewBindings.findChildViewById(rootView, id);
      if (ltvLabel == null) {
        break missingId;
      }

      id = R.id.tv_subject;
      TextView tvSubject = ViewBindings.findChildViewById(rootView, id);
      if (tvSubject == null) {
        break missingId;
      }

      // rootView is kept as given, with no cast, so any View type is accepted as root.
      return new MailTitleContentBinding(rootView, ivStar, ltvLabel, tvSubject);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
