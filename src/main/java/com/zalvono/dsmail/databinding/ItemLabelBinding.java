/*
 * Wraps a label list row: a FrameLayout root holding a swipe-delete container and a front item
 * whose own views are bound by ItemLabelFrontBinding. inflate creates the row and passes it to
 * bind. bind resolves the front item first and binds it as a nested binding, then resolves the
 * swipe layout, and throws naming the first absent id.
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

public final class ItemLabelBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ItemLabelFrontBinding itemLayout;

  @NonNull
  public final SwipeDeleteLayout swipeDeleteLayout;

  private ItemLabelBinding(@NonNull FrameLayout rootView, @NonNull ItemLabelFrontBinding itemLayout,
      @NonNull SwipeDeleteLayout swipeDeleteLayout) {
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
  public static ItemLabelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLabelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_label, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLabelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.item_layout;
      View itemLayout = rootView.findViewById(id);
      if (itemLayout == null) {
        break missingId;
      }
      // The nested bind runs before the swipe layout is checked. A front layout missing one of its
      // own views therefore throws from ItemLabelFrontBinding with that inner id, even if
      // swipe_delete_layout is also missing.
      ItemLabelFrontBinding binding_itemLayout = ItemLabelFrontBinding.bind(itemLayout);

      id = R.id.swipe_delete_layout;
      SwipeDeleteLayout swipeDeleteLayout = rootView.findViewById(id);
      if (swipeDeleteLayout == null) {
        break missingId;
      }

      // The root must be a FrameLayout for this cast to succeed.
      return new ItemLabelBinding((FrameLayout) rootView, binding_itemLayout, swipeDeleteLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
