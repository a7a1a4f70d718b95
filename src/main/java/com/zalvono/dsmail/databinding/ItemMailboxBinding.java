/*
 * Wraps a mailbox list row with the same shape as the label row: a FrameLayout root, a
 * swipe-delete container and a front item bound through ItemMailboxFrontBinding. bind resolves and
 * binds the front item before the swipe layout. It builds the instance only when both exist and
 * otherwise throws, naming the missing id.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.swipe.SwipeDeleteLayout;

public final class ItemMailboxBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ItemMailboxFrontBinding itemLayout;

  @NonNull
  public final SwipeDeleteLayout swipeDeleteLayout;

  private ItemMailboxBinding(@NonNull FrameLayout rootView,
      @NonNull ItemMailboxFrontBinding itemLayout, @NonNull SwipeDeleteLayout swipeDeleteLayout) {
    this.rootView = rootView;
    this.itemLayout = itemLayout;
    this.swipeDeleteLayout = swipeDeleteLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMailboxBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater has nothing to build layout parameters from, so the root's
    // layout_ attributes are not applied. Use the three-argument form when a parent is at hand.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMailboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_mailbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMailboxBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.item_layout;
      View itemLayout = rootView.findViewById(id);
      if (itemLayout == null) {
        break missingId;
      }
      // Any view that the front layout lacks raises its own exception from
      // ItemMailboxFrontBinding.bind here, before swipe_delete_layout is checked.
      ItemMailboxFrontBinding binding_itemLayout = ItemMailboxFrontBinding.bind(itemLayout);

      id = R.id.swipe_delete_layout;
      SwipeDeleteLayout swipeDeleteLayout = rootView.findViewById(id);
      if (swipeDeleteLayout == null) {
        break missingId;
      }

      return new ItemMailboxBinding((FrameLayout) rootView, binding_itemLayout, swipeDeleteLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
