/*
 * Binds the calendar event search screen: an empty-state section, a history list, a progress
 * indicator, a result container and a toolbar. inflate builds
 * R.layout.fragment_calendar_event_search and passes the root to bind. bind finds each required
 * child beneath the root, or throws naming the first one absent, and only then calls the private
 * constructor. One child is an included layout, so this binding holds a nested NodataBinding
 * instead of a raw View.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class FragmentCalendarEventSearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds a nested binding rather than a View, so views inside the empty state are reached through
   * this object's own fields.
   */
  @NonNull
  public final NodataBinding emptyLayout;

  @NonNull
  public final RecyclerView historyList;

  /**
   * Unlike the event-edit and month screens, where progressBar is a RelativeLayout, here it is a
   * real ProgressBar. Code shared across screens cannot treat the field the same way.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FrameLayout resultContainer;

  @NonNull
  public final Toolbar toolbar;

  private FragmentCalendarEventSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull NodataBinding emptyLayout, @NonNull RecyclerView historyList,
      @NonNull ProgressBar progressBar, @NonNull FrameLayout resultContainer,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.emptyLayout = emptyLayout;
    this.historyList = historyList;
    this.progressBar = progressBar;
    this.resultContainer = resultContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCalendarEventSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCalendarEventSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that bind receives the inflated root rather than parent, while
    // parent still supplies layout params. When attaching, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_calendar_event_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCalendarEventSearchBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.empty_layout;
      // Looked up as a plain View because the included layout's root type is handled by
      // NodataBinding, not here.
      View emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }
      // Wrapped right after it is found and before the remaining lookups. The nested binding is
      // therefore built even when a later view turns out missing and the method throws.
      NodataBinding binding_emptyLayout = NodataBinding.bind(emptyLayout);

      id = R.id.history_list;
      RecyclerView historyList = ViewBindings.findChildViewById(rootView, id);
      if (historyList == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.result_container;
      FrameLayout resultContainer = ViewBindings.findChildViewById(rootView, id);
      if (resultContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast to ConstraintLayout happens only after all five lookups succeed.
      return new FragmentCalendarEventSearchBinding((ConstraintLayout) rootView,
          binding_emptyLayout, historyList, progressBar, resultContainer, toolbar);
    }
    // id still holds the constant of the failed lookup. For example, a missing history_list is
    // reported by its resource name, not as a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
