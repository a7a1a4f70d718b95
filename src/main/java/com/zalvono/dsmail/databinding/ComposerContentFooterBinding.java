/*
 * Binds the composer content footer layout, whose root is a LinearLayout that is also exposed as
 * mailContentFooter. bind does no id lookups; it only null-checks and casts the given view, so
 * rootView and mailContentFooter always refer to the same instance.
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

public final class ComposerContentFooterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout mailContentFooter;

  private ComposerContentFooterBinding(@NonNull LinearLayout rootView,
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
  public static ComposerContentFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComposerContentFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the returned view is the footer itself, which bind then casts;
    // attaching happens next only when requested.
    View root = inflater.inflate(R.layout.composer_content_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComposerContentFooterBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any root that is not a LinearLayout fails here with ClassCastException.
    LinearLayout mailContentFooter = (LinearLayout) rootView;

    return new ComposerContentFooterBinding((LinearLayout) rootView, mailContentFooter);
  }
}
