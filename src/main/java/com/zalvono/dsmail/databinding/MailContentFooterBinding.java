/*
 * Binds the mail_content_footer layout, whose root LinearLayout is the only referenced view. Root
 * and mailContentFooter hold the same object, and bind never searches children.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;

public final class MailContentFooterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout mailContentFooter;

  private MailContentFooterBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout mailContentFooter) {
    this.rootView = rootView;
    this.mailContentFooter = mailContentFooter;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MailContentFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MailContentFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only provides layout parameters. Attaching is done next by addView, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.mail_content_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailContentFooterBinding bind(@NonNull View rootView) {
    // A null view is rejected up front, with the name rootView in the message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout fails here with ClassCastException.
    LinearLayout mailContentFooter = (LinearLayout) rootView;

    return new MailContentFooterBinding((LinearLayout) rootView, mailContentFooter);
  }
}
