/*
 * Binds the fragment_ai_writer_host layout, whose root ConstraintLayout holds a background view, a
 * FrameLayout and a resize indicator image. inflate creates the tree unattached and passes the
 * root to bind. bind requires all three ids, checking background_view, fragment_container and
 * resize_indicator in that order. It throws a NullPointerException naming the first one absent.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class FragmentAiWriterHostBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Held as a plain View, so any widget class under background_view passes bind.
   */
  @NonNull
  public final View backgroundView;

  /**
   * Typed as FrameLayout. A view of another class under fragment_container fails with
   * ClassCastException at the assignment in bind.
   */
  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final AppCompatImageView resizeIndicator;

  private FragmentAiWriterHostBinding(@NonNull ConstraintLayout rootView,
      @NonNull View backgroundView, @NonNull FrameLayout fragmentContainer,
      @NonNull AppCompatImageView resizeIndicator) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.fragmentContainer = fragmentContainer;
    this.resizeIndicator = resizeIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAiWriterHostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAiWriterHostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; attaching is done by hand so the root, not the parent, reaches
    // bind.
    View root = inflater.inflate(R.layout.fragment_ai_writer_host, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAiWriterHostBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.background_view;
      View backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.resize_indicator;
      AppCompatImageView resizeIndicator = ViewBindings.findChildViewById(rootView, id);
      if (resizeIndicator == null) {
        break missingId;
      }

      return new FragmentAiWriterHostBinding((ConstraintLayout) rootView, backgroundView,
          fragmentContainer, resizeIndicator);
    }
    // getResourceName expands the saved id, e.g. the id of resize_indicator, into its
    // package-qualified name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
