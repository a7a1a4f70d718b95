/*
 * Binds item_thread, a ConstraintLayout that holds a nested front view and a SwipeActionLayout.
 * bind finds the front child and binds it through ItemThreadFrontBinding.bind so that its own
 * children are resolved too, then finds the swipe action layout. The root is exposed both by
 * getRoot() and as swipeLayout.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.swipe.SwipeActionLayout;

public final class ItemThreadBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ItemThreadFrontBinding front;

  @NonNull
  public final SwipeActionLayout swipeActionLayout;

  @NonNull
  public final ConstraintLayout swipeLayout;

  private ItemThreadBinding(@NonNull ConstraintLayout rootView, @NonNull ItemThreadFrontBinding front,
      @NonNull SwipeActionLayout swipeActionLayout, @NonNull ConstraintLayout swipeLayout) {
    this.rootView = rootView;
    this.front = front;
    this.swipeActionLayout = swipeActionLayout;
    this.swipeLayout = swipeLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemThreadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemThreadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only provides layout params because attachToRoot is false; attaching
    // happens next and requires parent to be non-null.
    View root = inflater.inflate(R.layout.item_thread, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemThreadBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.front;
      View front = ViewBindings.findChildViewById(rootView, id);
      if (front == null) {
        break missingId;
      }
      // The nested bind runs before swipe_action_layout is looked up, so a child missing inside
      // front throws with that child's ID even when swipe_action_layout is also absent.
      ItemThreadFrontBinding binding_front = ItemThreadFrontBinding.bind(front);

      id = R.id.swipe_action_layout;
      SwipeActionLayout swipeActionLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeActionLayout == null) {
        break missingId;
      }

      // swipeLayout is the root under another name; this cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      ConstraintLayout swipeLayout = (ConstraintLayout) rootView;

      return new ItemThreadBinding((ConstraintLayout) rootView, binding_front, swipeActionLayout,
          swipeLayout);
    }
    // Reached only through break, with id set to whichever of front or swipe_action_layout came
    // back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
