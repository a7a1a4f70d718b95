/*
 * Binds the AI error screen: a ConstraintLayout root with back and close image views and a
 * TextView for the error text. Inflation always produces a detached root, which is added to a
 * parent only when asked and then passed to bind. bind requires all three views and a
 * ConstraintLayout root. It throws with the name of the first missing ID.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class FragmentAiErrorBinding implements ViewBinding {
  /**
   * The layout root, returned by getRoot as a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView backIcon;

  @NonNull
  public final AppCompatImageView closeButton;

  @NonNull
  public final TextView tvError;

  private FragmentAiErrorBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView backIcon, @NonNull AppCompatImageView closeButton,
      @NonNull TextView tvError) {
    this.rootView = rootView;
    this.backIcon = backIcon;
    this.closeButton = closeButton;
    this.tvError = tvError;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAiErrorBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent, so the returned root is not attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAiErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach; the explicit addView that follows is the only attachment
    // step, and it requires parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_ai_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAiErrorBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // Order is back icon, close button, error text. If back_icon and close_button exist but
    // tv_error does not, id ends at R.id.tv_error and the exception names it.
    missingId: {
      id = R.id.back_icon;
      AppCompatImageView backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      id = R.id.close_button;
      AppCompatImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.tv_error;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      // The cast assumes the root view is a ConstraintLayout; any other type fails with
      // ClassCastException.
      return new FragmentAiErrorBinding((ConstraintLayout) rootView, backIcon, closeButton, tvError);
    }
    // Turns the numeric ID into a resource name so the failure points to the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
