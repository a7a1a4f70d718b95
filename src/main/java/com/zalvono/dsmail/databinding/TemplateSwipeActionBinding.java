/*
 * Binds the swipe-action template: two left and two right MaterialButtons with a Space between
 * them. The layout is inflated straight into a caller-supplied parent, not under a root of its
 * own. inflate requires that parent, adds the layout's views to it, and binds against the parent.
 * getRoot therefore returns the parent. No single-argument inflate exists.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.zalvono.dsmail.R;

public final class TemplateSwipeActionBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final MaterialButton leftActionFirst;

  @NonNull
  public final MaterialButton leftActionSecond;

  @NonNull
  public final Space middleSpace;

  @NonNull
  public final MaterialButton rightActionFirst;

  @NonNull
  public final MaterialButton rightActionSecond;

  private TemplateSwipeActionBinding(@NonNull View rootView,
      @NonNull MaterialButton leftActionFirst, @NonNull MaterialButton leftActionSecond,
      @NonNull Space middleSpace, @NonNull MaterialButton rightActionFirst,
      @NonNull MaterialButton rightActionSecond) {
    this.rootView = rootView;
    this.leftActionFirst = leftActionFirst;
    this.leftActionSecond = leftActionSecond;
    this.middleSpace = middleSpace;
    this.rightActionFirst = rightActionFirst;
    this.rightActionSecond = rightActionSecond;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateSwipeActionBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is mandatory because the inflated views are placed directly into it; null is
    // rejected before any inflation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to parent, so the layout's views are added to it and the
    // returned parent is ignored. Calling this again on the same parent adds another copy of the
    // views.
    inflater.inflate(R.layout.template_swipe_action, parent);
    // Binding against the parent means lookups search all of its descendants, not only the views
    // just inflated.
    return bind(parent);
  }

  @NonNull
  public static TemplateSwipeActionBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so the failure path can name it.
    int id;
    // The first null lookup breaks out of this block. Order is left_action_first,
    // left_action_second, middle_space, right_action_first, right_action_second. For example, if
    // middle_space and right_action_second are both absent, middle_space is reported.
    missingId: {
      id = R.id.left_action_first;
      MaterialButton leftActionFirst = ViewBindings.findChildViewById(rootView, id);
      if (leftActionFirst == null) {
        break missingId;
      }

      id = R.id.left_action_second;
      MaterialButton leftActionSecond = ViewBindings.findChildViewById(rootView, id);
      if (leftActionSecond == null) {
        break missingId;
      }

      id = R.id.middle_space;
      Space middleSpace = ViewBindings.findChildViewById(rootView, id);
      if (middleSpace == null) {
        break missingId;
      }

      id = R.id.right_action_first;
      MaterialButton rightActionFirst = ViewBindings.findChildViewById(rootView, id);
      if (rightActionFirst == null) {
        break missingId;
      }

      id = R.id.right_action_second;
      MaterialButton rightActionSecond = ViewBindings.findChildViewById(rootView, id);
      if (rightActionSecond == null) {
        break missingId;
      }

      // rootView is kept as a plain View with no cast, so any view whose descendants carry all
      // five ids can be bound.
      return new TemplateSwipeActionBinding(rootView, leftActionFirst, leftActionSecond, middleSpace, rightActionFirst, rightActionSecond);
    }
    // Reached only via break; reports the resource name of the first missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
