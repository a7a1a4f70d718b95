/*
 * Binds the item_ai_summary_loading layout: a ConstraintLayout root with a Lottie animation view,
 * a stop TextView, a title icon and title text. inflate creates the tree and hands it to bind.
 * bind resolves the four children by id in order and wraps them with the root in a holder of final
 * fields; the first absent id aborts binding with a NullPointerException that names it.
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

import com.airbnb.lottie.LottieAnimationView;
import com.zalvono.dsmail.R;

public final class ItemAiSummaryLoadingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as LottieAnimationView, so the view with id ai_skeleton must be that class or a
   * subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final LottieAnimationView aiSkeleton;

  @NonNull
  public final TextView stopButton;

  @NonNull
  public final AppCompatImageView titleIcon;

  @NonNull
  public final TextView titleText;

  private ItemAiSummaryLoadingBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView aiSkeleton, @NonNull TextView stopButton,
      @NonNull AppCompatImageView titleIcon, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.aiSkeleton = aiSkeleton;
    this.stopButton = stopButton;
    this.titleIcon = titleIcon;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAiSummaryLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent, so no parent layout params are applied and the view is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAiSummaryLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_ai_summary_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAiSummaryLoadingBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order ai_skeleton, stop_button, title_icon, title_text. id is set before
    // each one, so breaking out leaves it on the first missing view.
    missingId: {
      id = R.id.ai_skeleton;
      LottieAnimationView aiSkeleton = ViewBindings.findChildViewById(rootView, id);
      if (aiSkeleton == null) {
        break missingId;
      }

      id = R.id.stop_button;
      TextView stopButton = ViewBindings.findChildViewById(rootView, id);
      if (stopButton == null) {
        break missingId;
      }

      id = R.id.title_icon;
      AppCompatImageView titleIcon = ViewBindings.findChildViewById(rootView, id);
      if (titleIcon == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new ItemAiSummaryLoadingBinding((ConstraintLayout) rootView, aiSkeleton, stopButton,
          titleIcon, titleText);
    }
    // getResourceName converts the int id into its resource name; for example, a missing
    // stop_button yields a message ending in id/stop_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
