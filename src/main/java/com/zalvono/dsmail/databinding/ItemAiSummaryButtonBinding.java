/*
 * Binds the item_ai_summary_button layout, whose root is itself a TextView. bind null-checks and
 * casts the root, then stores it twice, as rootView and aiSummaryButton, so both fields point to
 * the same view.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;

public final class ItemAiSummaryButtonBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * Same object as rootView; changes made through either field affect the one TextView.
   */
  @NonNull
  public final TextView aiSummaryButton;

  private ItemAiSummaryButtonBinding(@NonNull TextView rootView,
      @NonNull TextView aiSummaryButton) {
    this.rootView = rootView;
    this.aiSummaryButton = aiSummaryButton;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAiSummaryButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAiSummaryButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_ai_summary_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAiSummaryButtonBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup happens here: the root view is the button itself, so a root of another type
    // fails this cast with ClassCastException.
    TextView aiSummaryButton = (TextView) rootView;

    return new ItemAiSummaryButtonBinding((TextView) rootView, aiSummaryButton);
  }
}
