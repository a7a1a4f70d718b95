/*
 * Binds item_thread_tail_indicator, a ConstraintLayout holding attachment and starred icons and an
 * ArrivalTimeTextView. inflate creates the tree and calls bind, which finds the three children by
 * ID and wraps them with the root. Any missing child makes bind throw with that child's resource
 * name.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.mailinfo.ArrivalTimeTextView;

public final class ItemThreadTailIndicatorBinding implements ViewBinding {
  /**
   * This is the same view that bind received, exposed through getRoot and typed as
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivAttachment;

  @NonNull
  public final ImageView ivStarred;

  @NonNull
  public final ArrivalTimeTextView tvArrivalTime;

  private ItemThreadTailIndicatorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivAttachment, @NonNull ImageView ivStarred,
      @NonNull ArrivalTimeTextView tvArrivalTime) {
    this.rootView = rootView;
    this.ivAttachment = ivAttachment;
    this.ivStarred = ivStarred;
    this.tvArrivalTime = tvArrivalTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemThreadTailIndicatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemThreadTailIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the root itself; it is added below only when asked, and then parent
    // must be non-null.
    View root = inflater.inflate(R.layout.item_thread_tail_indicator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemThreadTailIndicatorBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order is iv_attachment, iv_starred, tv_arrival_time. For example, if
    // iv_attachment is found but iv_starred is not, id stays R.id.iv_starred and tv_arrival_time
    // is never looked up.
    missingId: {
      id = R.id.iv_attachment;
      ImageView ivAttachment = rootView.findViewById(id);
      if (ivAttachment == null) {
        break missingId;
      }

      id = R.id.iv_starred;
      ImageView ivStarred = rootView.findViewById(id);
      if (ivStarred == null) {
        break missingId;
      }

      id = R.id.tv_arrival_time;
      ArrivalTimeTextView tvArrivalTime = rootView.findViewById(id);
      if (tvArrivalTime == null) {
        break missingId;
      }

      // This cast throws ClassCastException when bind is given a view that is not a
      // ConstraintLayout, even if every child was found.
      return new ItemThreadTailIndicatorBinding((ConstraintLayout) rootView, ivAttachment, ivStarred,
          tvArrivalTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
