/*
 * Holds typed references to the views of the mail_info_expanded layout, whose root is a
 * ConstraintLayout. Both inflate overloads end in bind. bind finds each of the five child views by
 * ID and throws a NullPointerException naming the first one it cannot find; otherwise it builds
 * the binding. The fields are final, so a binding keeps pointing at the views found when bind ran.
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
import com.zalvono.dsmail.widget.mailinfo.StressMailFromTextView;

public final class MailInfoExpandedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final ArrivalTimeTextView tvArrivalTime;

  @NonNull
  public final StressMailFromTextView tvFromAddr;

  @NonNull
  public final TextView tvHide;

  @NonNull
  public final TextView tvWarningLabel;

  private MailInfoExpandedBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull ArrivalTimeTextView tvArrivalTime, @NonNull StressMailFromTextView tvFromAddr,
      @NonNull TextView tvHide, @NonNull TextView tvWarningLabel) {
    this.rootView = rootView;
    this.divider = divider;
    this.tvArrivalTime = tvArrivalTime;
    this.tvFromAddr = tvFromAddr;
    this.tvHide = tvHide;
    this.tvWarningLabel = tvWarningLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MailInfoExpandedBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the root is created detached, and the XML root's layout params
    // are not applied because there is no container to generate them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MailInfoExpandedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is always inflated unattached and added by hand below, so parent here only supplies
    // layout params. When attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.mail_info_expanded, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailInfoExpandedBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the error below.
    int id;
    // The labeled block lets any failed lookup jump past the constructor call. id keeps the last
    // ID tried, so the error names the first missing view: for example, tv_hide if divider,
    // tv_arrival_time and tv_from_addr were found.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.tv_arrival_time;
      ArrivalTimeTextView tvArrivalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvArrivalTime == null) {
        break missingId;
      }

      id = R.id.tv_from_addr;
      StressMailFromTextView tvFromAddr = ViewBindings.findChildViewById(rootView, id);
      if (tvFromAddr == null) {
        break missingId;
      }

      id = R.id.tv_hide;
      TextView tvHide = ViewBindings.findChildViewById(rootView, id);
      if (tvHide == null) {
        break missingId;
      }

      id = R.id.tv_warning_label;
      TextView tvWarningLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvWarningLabel == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root given to bind is not a ConstraintLayout.
      return new MailInfoExpandedBinding((ConstraintLayout) rootView, divider, tvArrivalTime,
          tvFromAddr, tvHide, tvWarningLabel);
    }
    // getResourceName turns the numeric ID into its full name, of the form package:id/entry, so
    // the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
