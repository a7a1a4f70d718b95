/*
 * Binds the fragment_thread_list_page layout: a progress area (container, ProgressBar and text), a
 * FrameLayout content container and an included empty-state layout. bind checks five ids in field
 * order and stops at the first missing one. The include is found by id and then bound through
 * NodataWithSwipeRefreshLayoutBinding.bind. FragmentSearchBinding reuses this class for its search
 * result page, so a view missing here also stops that binding.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class FragmentThreadListPageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout progressContainer;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final NodataWithSwipeRefreshLayoutBinding swipeContainerEmpty;

  private FragmentThreadListPageBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout progressContainer, @NonNull ProgressBar progress, @NonNull TextView progressText, @NonNull FrameLayout contentContainer, @NonNull NodataWithSwipeRefreshLayoutBinding swipeContainerEmpty) {
    this.rootView = rootView;
    this.progressContainer = progressContainer;
    this.progress = progress;
    this.progressText = progressText;
    this.contentContainer = contentContainer;
    this.swipeContainerEmpty = swipeContainerEmpty;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThreadListPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThreadListPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation keeps the returned view the RelativeLayout root; attaching, when
    // requested, needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_thread_list_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThreadListPageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.progress_container;
      RelativeLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      // The ProgressBar is looked up by the platform id android.R.id.progress, not an app
      // resource, so the layout has to declare it with that framework id.
      id = android.R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progress_text;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.content_container;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.swipe_container_empty;
      // Looked up as a plain View because it is the root of an included layout; its own children
      // are resolved by the nested bind call below.
      View swipeContainerEmpty = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainerEmpty == null) {
        break missingId;
      }
      // The include is bound only after every lookup in this layout has succeeded.
      NodataWithSwipeRefreshLayoutBinding binding_swipeContainerEmpty = NodataWithSwipeRefreshLayoutBinding.bind(swipeContainerEmpty);

      return new FragmentThreadListPageBinding((RelativeLayout) rootView, progressContainer, progress, progressText, contentContainer, binding_swipeContainerEmpty);
    }
    // getResourceName also works for the platform id, so a missing progress bar is reported under
    // the android package.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
