/*
 * Binds the fragment_image_pager layout to a FrameLayout root and four required views: a
 * FrameLayout, a Toolbar, a TextView and a HackyViewPager. Either inflate overload builds the tree
 * and hands its root to bind, which searches beneath the root for each id in turn and throws on
 * the first absent one. Only a complete set of views reaches the private constructor, so callers
 * can use every field without null checks.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;
import com.zalvono.sylibx.imagepicker.widget.HackyViewPager;

public final class FragmentImagePagerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Has the same type as the root but is a separate view, found by its own id among the root's
   * descendants.
   */
  @NonNull
  public final FrameLayout layoutAction;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvIndex;

  @NonNull
  public final HackyViewPager viewPager;

  /**
   * Reached only from bind, after every lookup returned a view.
   */
  private FragmentImagePagerBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout layoutAction, @NonNull Toolbar toolbar, @NonNull TextView tvIndex,
      @NonNull HackyViewPager viewPager) {
    this.rootView = rootView;
    this.layoutAction = layoutAction;
    this.toolbar = toolbar;
    this.tvIndex = tvIndex;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentImagePagerBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached and without parent-derived layout params; attaching it is up to the
    // caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentImagePagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used for layout params here and for addView below only when attachToParent is
    // true; it must then be non-null.
    View root = inflater.inflate(R.layout.fragment_image_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentImagePagerBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.layout_action;
      FrameLayout layoutAction = ViewBindings.findChildViewById(rootView, id);
      if (layoutAction == null) {
        break missingId;
      }

      // The id name toolbar is not unique to this layout, but the search is limited to this
      // rootView's subtree, so it only matches the toolbar inside this inflated tree.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_index;
      TextView tvIndex = ViewBindings.findChildViewById(rootView, id);
      if (tvIndex == null) {
        break missingId;
      }

      id = R.id.view_pager;
      // If the view at view_pager is not a HackyViewPager, the assignment throws
      // ClassCastException instead of the missing-view exception.
      HackyViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new FragmentImagePagerBinding((FrameLayout) rootView, layoutAction, toolbar, tvIndex,
          viewPager);
    }
    // Example: with layout_action and toolbar present but tv_index missing, id is R.id.tv_index
    // when the block is left, the message names tv_index, and view_pager is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
