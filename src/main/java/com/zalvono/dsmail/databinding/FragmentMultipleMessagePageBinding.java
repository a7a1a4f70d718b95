/*
 * Binds a message page layout with a content container, a progress display (container, bar, text
 * and a title block), and an empty-state block. bind checks six ids in order, wraps the two
 * included layouts in their own bindings, and builds the object only if all are present. A missing
 * id stops the walk and is reported by name in a NullPointerException; both inflate overloads lead
 * to bind.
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

public final class FragmentMultipleMessagePageBinding implements ViewBinding {
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final ProgressBar progress;

  /**
   * Typed RelativeLayout here, so the layout must declare progress_container as one.
   */
  @NonNull
  public final RelativeLayout progressContainer;

  @NonNull
  public final TextView progressText;

  /**
   * Nested binding for an included title layout, reached through this object rather than as a
   * plain view.
   */
  @NonNull
  public final MailTitleBinding progressTitle;

  /**
   * Nested binding for an included empty-state layout with its own swipe-refresh views.
   */
  @NonNull
  public final NodataWithSwipeRefreshLayoutBinding swipeContainerEmpty;

  /**
   * Private; bind calls it only after all six lookups succeeded.
   */
  private FragmentMultipleMessagePageBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout contentContainer, @NonNull ProgressBar progress,
      @NonNull RelativeLayout progressContainer, @NonNull TextView progressText,
      @NonNull MailTitleBinding progressTitle,
      @NonNull NodataWithSwipeRefreshLayoutBinding swipeContainerEmpty) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.progress = progress;
    this.progressContainer = progressContainer;
    this.progressText = progressText;
    this.progressTitle = progressTitle;
    this.swipeContainerEmpty = swipeContainerEmpty;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMultipleMessagePageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not applied at inflation time.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMultipleMessagePageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind gets the layout root itself; attaching by addView afterwards
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_multiple_message_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMultipleMessagePageBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // A break below skips the constructor and leaves id holding the lookup that failed.
    missingId: {
      id = R.id.content_container;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      // Framework id rather than an app id, so a missing bar is reported under the android package
      // name.
      id = android.R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progress_container;
      // findChildViewById returns the type the assignment asks for, so a view with this id that is
      // not a RelativeLayout fails with ClassCastException here instead of a null result.
      RelativeLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.progress_text;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.progress_title;
      View progressTitle = ViewBindings.findChildViewById(rootView, id);
      if (progressTitle == null) {
        break missingId;
      }
      // Wrapped only after the null check, so the nested bind never receives a missing view.
      MailTitleBinding binding_progressTitle = MailTitleBinding.bind(progressTitle);

      id = R.id.swipe_container_empty;
      View swipeContainerEmpty = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainerEmpty == null) {
        break missingId;
      }
      NodataWithSwipeRefreshLayoutBinding binding_swipeContainerEmpty = NodataWithSwipeRefreshLayoutBinding.bind(swipeContainerEmpty);

      // Reached only when every lookup succeeded; a non-RelativeLayout root throws
      // ClassCastException at this cast.
      return new FragmentMultipleMessagePageBinding((RelativeLayout) rootView, contentContainer,
          progress, progressContainer, progressText, binding_progressTitle,
          binding_swipeContainerEmpty);
    }
    // If progress_title and swipe_container_empty are both absent, progress_title is named, since
    // it comes first in the order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
