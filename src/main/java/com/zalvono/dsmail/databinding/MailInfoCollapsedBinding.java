/*
 * Binds the mail_info_collapsed layout: an arrival-time view and three text views under a
 * ConstraintLayout root. bind resolves the four children in order and throws a
 * NullPointerException naming the first missing one. MailInfoContentBinding also calls it on its
 * included collapsed subtree.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.mailinfo.ArrivalTimeTextView;

public final class MailInfoCollapsedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ArrivalTimeTextView tvArrivalTime;

  @NonNull
  public final TextView tvShow;

  @NonNull
  public final TextView tvTo;

  @NonNull
  public final TextView tvWarningLabel;

  private MailInfoCollapsedBinding(@NonNull ConstraintLayout rootView,
      @NonNull ArrivalTimeTextView tvArrivalTime, @NonNull TextView tvShow, @NonNull TextView tvTo,
      @NonNull TextView tvWarningLabel) {
    this.rootView = rootView;
    this.tvArrivalTime = tvArrivalTime;
    this.tvShow = tvShow;
    this.tvTo = tvTo;
    this.tvWarningLabel = tvWarningLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MailInfoCollapsedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MailInfoCollapsedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout parameters. When attachToParent is true, a null parent makes
    // addView throw NullPointerException.
    View root = inflater.inflate(R.layout.mail_info_collapsed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailInfoCollapsedBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    // If two views are absent, only the earlier one in the order arrival time, show, to, warning
    // label is named in the error.
    missingId: {
      id = R.id.tv_arrival_time;
      ArrivalTimeTextView tvArrivalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvArrivalTime == null) {
        break missingId;
      }

      id = R.id.tv_show;
      TextView tvShow = ViewBindings.findChildViewById(rootView, id);
      if (tvShow == null) {
        break missingId;
      }

      id = R.id.tv_to;
      TextView tvTo = ViewBindings.findChildViewById(rootView, id);
      if (tvTo == null) {
        break missingId;
      }

      id = R.id.tv_warning_label;
      TextView tvWarningLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvWarningLabel == null) {
        break missingId;
      }

      // The root is cast rather than looked up. A root of another type throws ClassCastException
      // here, after all four children were found.
      return new MailInfoCollapsedBinding((ConstraintLayout) rootView, tvArrivalTime, tvShow, tvTo,
          tvWarningLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
