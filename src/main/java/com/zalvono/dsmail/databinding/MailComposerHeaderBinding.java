/*
 * Binds the mail_composer_header layout, whose root is itself a ComposerHeaderView. The binding
 * therefore needs no child lookups, and its root and composerHeader refer to that one view.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.composer.ComposerHeaderView;

public final class MailComposerHeaderBinding implements ViewBinding {
  @NonNull
  private final ComposerHeaderView rootView;

  @NonNull
  public final ComposerHeaderView composerHeader;

  private MailComposerHeaderBinding(@NonNull ComposerHeaderView rootView,
      @NonNull ComposerHeaderView composerHeader) {
    this.rootView = rootView;
    this.composerHeader = composerHeader;
  }

  @Override
  @NonNull
  public ComposerHeaderView getRoot() {
    return rootView;
  }

  @NonNull
  public static MailComposerHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MailComposerHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only provides layout parameters. When attachToParent is true, a null parent makes
    // addView throw NullPointerException.
    View root = inflater.inflate(R.layout.mail_composer_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailComposerHeaderBinding bind(@NonNull View rootView) {
    // No child lookup happens, so this check is the only guard against a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Fails with ClassCastException if the view is not a ComposerHeaderView.
    ComposerHeaderView composerHeader = (ComposerHeaderView) rootView;

    return new MailComposerHeaderBinding((ComposerHeaderView) rootView, composerHeader);
  }
}
