/*
 * Wraps the mail_title layout, whose root is itself a MailTitleLayout. No child lookup is made, so
 * bind can fail only for a null root or a root of another type, never for a missing view.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.mailinfo.MailTitleLayout;

public final class MailTitleBinding implements ViewBinding {
  @NonNull
  private final MailTitleLayout rootView;

  /**
   * Refers to the same object as rootView, since bind assigns the root to both.
   */
  @NonNull
  public final MailTitleLayout sectionWithoutDivider;

  private MailTitleBinding(@NonNull MailTitleLayout rootView,
      @NonNull MailTitleLayout sectionWithoutDivider) {
    this.rootView = rootView;
    this.sectionWithoutDivider = sectionWithoutDivider;
  }

  @Override
  @NonNull
  public MailTitleLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MailTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MailTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.mail_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailTitleBinding bind(@NonNull View rootView) {
    // The explicit check gives a NullPointerException with message rootView, because casting null
    // would otherwise succeed and store null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // This cast and the next one throw ClassCastException if rootView is not a MailTitleLayout.
    MailTitleLayout sectionWithoutDivider = (MailTitleLayout) rootView;

    return new MailTitleBinding((MailTitleLayout) rootView, sectionWithoutDivider);
  }
}
