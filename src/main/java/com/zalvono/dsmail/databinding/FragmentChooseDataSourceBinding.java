/*
 * Holds typed references to the views of the mailbox data source chooser layout: a header, a
 * content container, a progress block with its text, the mailbox list, a toolbar and an included
 * bottom button block. The inflate overloads create the view tree and delegate to bind. bind finds
 * each required view by id in a fixed order and wraps the included button layout in its own
 * binding object before it builds the holder. The first id that cannot be found ends binding with
 * a NullPointerException that names it.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.zalvono.dsmail.R;

public final class FragmentChooseDataSourceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the binding of an included layout, not a plain view. The included layout's own views
   * are reached through this object.
   */
  @NonNull
  public final BottomButtonLayoutBinding bottomButtonLayout;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final AppBarLayout headerContainer;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final LinearLayout progressContainer;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final RecyclerView rvMailboxes;

  @NonNull
  public final Toolbar toolbar;

  private FragmentChooseDataSourceBinding(@NonNull LinearLayout rootView,
      @NonNull BottomButtonLayoutBinding bottomButtonLayout,
      @NonNull LinearLayout contentContainer, @NonNull AppBarLayout headerContainer,
      @NonNull ProgressBar progress, @NonNull LinearLayout progressContainer,
      @NonNull TextView progressText, @NonNull RecyclerView rvMailboxes,
      @NonNull Toolbar toolbar) {
    // Each reference is set once here and never changes, so a holder always matches the view tree
    // it was bound to.
    this.rootView = rootView;
    this.bottomButtonLayout = bottomButtonLayout;
    this.contentContainer = contentContainer;
    this.headerContainer = headerContainer;
    this.progress = progress;
    this.progressContainer = progressContainer;
    this.progressText = progressText;
    this.rvMailboxes = rvMailboxes;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChooseDataSourceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChooseDataSourceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation. Attaching is done by hand
    // afterwards, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_choose_data_source, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChooseDataSourceBinding bind(@NonNull View rootView) {
    // Each step records the id being looked up so a missing view can be reported by name.
    int id;
    missingId: {
      // The root of the included layout must be found before it can be wrapped. Only after
      // wrapping does the lookup go on to the next id.
      id = R.id.bottom_button_layout;
      View bottomButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomButtonLayout == null) {
        break missingId;
      }
      // Wrapping happens here, before the remaining lookups, so this nested binding is created
      // even when a later view is missing and binding then fails.
      BottomButtonLayoutBinding binding_bottomButtonLayout = BottomButtonLayoutBinding.bind(bottomButtonLayout);

      id = R.id.content_container;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.header_container;
      AppBarLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      // This id comes from the platform's android.R, not the app's R, so a missing progress bar is
      // reported by a name in the android package, such as android:id/progress.
      id = android.R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progress_container;
      LinearLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.progress_text;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.rv_mailboxes;
      RecyclerView rvMailboxes = ViewBindings.findChildViewById(rootView, id);
      if (rvMailboxes == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast to LinearLayout. A root of another type fails here with
      // ClassCastException, even after all eight lookups have passed.
      return new FragmentChooseDataSourceBinding((LinearLayout) rootView,
          binding_bottomButtonLayout, contentContainer, headerContainer, progress,
          progressContainer, progressText, rvMailboxes, toolbar);
    }
    // Turns the last id tried into its resource name. For example,
    // com.zalvono.dsmail:id/rv_mailboxes is reported when the mailbox list is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
