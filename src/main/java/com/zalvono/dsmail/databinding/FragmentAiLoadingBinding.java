/*
 * Binds the fragment_ai_loading layout to typed fields. inflate builds the view tree and hands its
 * root to bind. bind finds four required child views by id and stores them, with the root, in a
 * new instance whose fields are all final. If any id is missing, bind throws a
 * NullPointerException naming it. A root that is not a ConstraintLayout fails the cast instead.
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

public final class FragmentAiLoadingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Resolved from R.id.ai_skeleton and typed as LottieAnimationView, so callers reach its
   * animation methods without casting.
   */
  @NonNull
  public final LottieAnimationView aiSkeleton;

  @NonNull
  public final TextView stopButton;

  @NonNull
  public final AppCompatImageView toolbarIcon;

  @NonNull
  public final TextView toolbarTitle;

  private FragmentAiLoadingBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView aiSkeleton, @NonNull TextView stopButton,
      @NonNull AppCompatImageView toolbarIcon, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.aiSkeleton = aiSkeleton;
    this.stopButton = stopButton;
    this.toolbarIcon = toolbarIcon;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the inflater has no parent to build layout params for the root from.
   */
  @NonNull
  public static FragmentAiLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAiLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and adds the root itself only when asked. Passing parent still
    // lets the inflater build layout params for the root. When attachToParent is true, parent must
    // be non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_ai_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAiLoadingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.ai_skeleton;
      LottieAnimationView aiSkeleton = ViewBindings.findChildViewById(rootView, id);
      if (aiSkeleton == null) {
        break missingId;
      }

      // Checks run in this order. If both stop_button and toolbar_title are absent, the message
      // names stop_button.
      id = R.id.stop_button;
      TextView stopButton = ViewBindings.findChildViewById(rootView, id);
      if (stopButton == null) {
        break missingId;
      }

      id = R.id.toolbar_icon;
      AppCompatImageView toolbarIcon = ViewBindings.findChildViewById(rootView, id);
      if (toolbarIcon == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      return new FragmentAiLoadingBinding((ConstraintLayout) rootView, aiSkeleton, stopButton,
          toolbarIcon, toolbarTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
