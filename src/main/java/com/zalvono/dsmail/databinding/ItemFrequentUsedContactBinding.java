/*
 * Binds the item_frequent_used_contact row, whose FrameLayout root holds a recipient LinearLayout,
 * a SwipeDeleteLayout and two TextViews for the recipient's name and address. inflate builds the
 * tree without attaching it first, then defers to bind. bind resolves the four child IDs in a
 * fixed order and throws on the first one that is absent.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.swipe.SwipeDeleteLayout;

public final class ItemFrequentUsedContactBinding implements ViewBinding {
  /**
   * This is kept private and exposed only through getRoot, which returns it typed as FrameLayout
   * so callers need no cast.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout itemLayoutRecipient;

  @NonNull
  public final SwipeDeleteLayout swipeDeleteLayout;

  @NonNull
  public final TextView tvRecipientAddress;

  @NonNull
  public final TextView tvRecipientName;

  private ItemFrequentUsedContactBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout itemLayoutRecipient, @NonNull SwipeDeleteLayout swipeDeleteLayout,
      @NonNull TextView tvRecipientAddress, @NonNull TextView tvRecipientName) {
    this.rootView = rootView;
    this.itemLayoutRecipient = itemLayoutRecipient;
    this.swipeDeleteLayout = swipeDeleteLayout;
    this.tvRecipientAddress = tvRecipientAddress;
    this.tvRecipientName = tvRecipientName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFrequentUsedContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFrequentUsedContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the root get layout params that suit that container. The view is added
    // below only when attachToParent is set, and that requires a non-null parent.
    View root = inflater.inflate(R.layout.item_frequent_used_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFrequentUsedContactBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order item_layout_recipient, swipe_delete_layout, tv_recipient_address,
    // tv_recipient_name, and the first null jumps past the constructor. If both text views are
    // missing, only tv_recipient_address is reported, because id is set to it first.
    missingId: {
      id = R.id.item_layout_recipient;
      LinearLayout itemLayoutRecipient = rootView.findViewById(id);
      if (itemLayoutRecipient == null) {
        break missingId;
      }

      id = R.id.swipe_delete_layout;
      SwipeDeleteLayout swipeDeleteLayout = rootView.findViewById(id);
      if (swipeDeleteLayout == null) {
        break missingId;
      }

      id = R.id.tv_recipient_address;
      TextView tvRecipientAddress = rootView.findViewById(id);
      if (tvRecipientAddress == null) {
        break missingId;
      }

      id = R.id.tv_recipient_name;
      TextView tvRecipientName = rootView.findViewById(id);
      if (tvRecipientName == null) {
        break missingId;
      }

      // Even when all four children are found, casting rootView to FrameLayout throws
      // ClassCastException if bind was given a view of another type.
      return new ItemFrequentUsedContactBinding((FrameLayout) rootView, itemLayoutRecipient,
          swipeDeleteLayout, tvRecipientAddress, tvRecipientName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName turns the int ID back into its package:type/entry name for the message, so
    // the error shows a readable ID instead of a number.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
