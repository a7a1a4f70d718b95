/*
 * Gives typed access to the item_recipient_wide layout: a LinearLayout root with two TextViews,
 * tv_recipient_name and tv_recipient_address. Both inflate overloads funnel into bind, which
 * resolves the two text views in that order. It returns the holder, or throws naming the first
 * view that is missing.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class ItemRecipientWideBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvRecipientName;

  @NonNull
  public final TextView tvRecipientAddress;

  private ItemRecipientWideBinding(@NonNull LinearLayout rootView, @NonNull TextView tvRecipientName, @NonNull TextView tvRecipientAddress) {
    this.rootView = rootView;
    this.tvRecipientName = tvRecipientName;
    this.tvRecipientAddress = tvRecipientAddress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecipientWideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecipientWideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflated root is returned; adding it to parent is done
    // explicitly below and requires a non-null parent.
    View root = inflater.inflate(R.layout.item_recipient_wide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecipientWideBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tv_recipient_name;
      TextView tvRecipientName = ViewBindings.findChildViewById(rootView, id);
      if (tvRecipientName == null) {
        break missingId;
      }

      // Reached only after the name view was found; if the address view is missing, id still
      // points at tv_recipient_address for the message.
      id = R.id.tv_recipient_address;
      TextView tvRecipientAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvRecipientAddress == null) {
        break missingId;
      }

      // Requires a LinearLayout root; another root type throws ClassCastException at this cast.
      return new ItemRecipientWideBinding((LinearLayout) rootView, tvRecipientName, tvRecipientAddress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
