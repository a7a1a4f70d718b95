/*
 * Binds the mail_tab_main_content layout, whose root is a ConstraintLayout with a primary
 * FrameLayout container. A secondary container, a guideline and a separator are optional. Only the
 * primary container must exist; each of the other three fields is null when its view is not found,
 * so callers must null-check them before use.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class MailTabMainContentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout containerPrimary;

  /**
   * Null whenever bind did not find container_secondary under the root.
   */
  @Nullable
  public final FrameLayout containerSecondary;

  @Nullable
  public final Guideline guideline;

  @Nullable
  public final View separator;

  private MailTabMainContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout containerPrimary, @Nullable FrameLayout containerSecondary,
      @Nullable Guideline guideline, @Nullable View separator) {
    this.rootView = rootView;
    this.containerPrimary = containerPrimary;
    this.containerSecondary = containerSecondary;
    this.guideline = guideline;
    this.separator = separator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MailTabMainContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MailTabMainContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached and attached below only on request. With attachToParent true
    // and a null parent, addView throws.
    View root = inflater.inflate(R.layout.mail_tab_main_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailTabMainContentBinding bind(@NonNull View rootView) {
    // Only the primary container is required; the other views may be absent in some layouts.
    int id;
    // id is set only for the required lookup, so the error path can only ever report
    // container_primary.
    missingId: {
      id = R.id.container_primary;
      FrameLayout containerPrimary = ViewBindings.findChildViewById(rootView, id);
      if (containerPrimary == null) {
        break missingId;
      }

      // No break here: a missing secondary container just leaves the field null and never triggers
      // the error below.
      FrameLayout containerSecondary = ViewBindings.findChildViewById(rootView, R.id.container_secondary);

      Guideline guideline = ViewBindings.findChildViewById(rootView, R.id.guideline);

      View separator = ViewBindings.findChildViewById(rootView, R.id.separator);

      // The root is cast to ConstraintLayout, which throws ClassCastException for any other root
      // type.
      return new MailTabMainContentBinding((ConstraintLayout) rootView, containerPrimary,
          containerSecondary, guideline, separator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
