/*
 * Binds item_mail_tail_indicator, a LinearLayout holding an attachment icon, a delete icon and an
 * ArrivalTimeTextView. Callers either inflate a new tree or bind an existing one, and both paths
 * end in bind, which resolves the three child IDs and wraps them together with the root.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.mailinfo.ArrivalTimeTextView;

public final class ItemMailTailIndicatorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivAttachment;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ArrivalTimeTextView tvArrivalTime;

  private ItemMailTailIndicatorBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivAttachment, @NonNull ImageView ivDelete,
      @NonNull ArrivalTimeTextView tvArrivalTime) {
    this.rootView = rootView;
    this.ivAttachment = ivAttachment;
    this.ivDelete = ivDelete;
    this.tvArrivalTime = tvArrivalTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMailTailIndicatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMailTailIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added only when attachToParent is true, which requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_mail_tail_indicator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMailTailIndicatorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookups go attachment, then delete, then arrival time. On a miss, id keeps the ID just
      // tried, so the exception names the first absent view. For example, it names iv_delete when
      // only the delete icon is missing.
      id = R.id.iv_attachment;
      ImageView ivAttachment = rootView.findViewById(id);
      if (ivAttachment == null) {
        break missingId;
      }

      id = R.id.iv_delete;
      ImageView ivDelete = rootView.findViewById(id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.tv_arrival_time;
      ArrivalTimeTextView tvArrivalTime = rootView.findViewById(id);
      if (tvArrivalTime == null) {
        break missingId;
      }

      // This cast requires the root passed to bind to be a LinearLayout; any other view type
      // throws ClassCastException here.
      return new ItemMailTailIndicatorBinding((LinearLayout) rootView, ivAttachment, ivDelete,
          tvArrivalTime);
    }
    // This runs only after a break, so id always holds the ID of a view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
