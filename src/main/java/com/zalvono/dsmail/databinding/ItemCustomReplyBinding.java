/*
 * Binds the item_custom_reply layout: a ConstraintLayout root with two required TextViews for the
 * sender and the title. inflate creates the view and passes its root to bind, which can also be
 * called directly on a root that was already inflated. bind finds the children in order and throws
 * a NullPointerException naming the first missing id, so the mailFrom and title fields are never
 * null.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class ItemCustomReplyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView mailFrom;

  @NonNull
  public final TextView title;

  private ItemCustomReplyBinding(@NonNull ConstraintLayout rootView, @NonNull TextView mailFrom,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.mailFrom = mailFrom;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCustomReplyBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflate with no parent; the caller attaches the returned root wherever it is
    // needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCustomReplyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, and attaching is left to the explicit addView.
    View root = inflater.inflate(R.layout.item_custom_reply, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCustomReplyBinding bind(@NonNull View rootView) {
    // id holds the first child that could not be found, for the error message.
    int id;
    // Worked case: if mail_from is found but title is absent, id is left at R.id.title when the
    // block exits, so the message names title rather than mail_from.
    missingId: {
      id = R.id.mail_from;
      TextView mailFrom = ViewBindings.findChildViewById(rootView, id);
      if (mailFrom == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when both lookups succeed; the root must be a ConstraintLayout for the cast
      // to succeed.
      return new ItemCustomReplyBinding((ConstraintLayout) rootView, mailFrom, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
