/*
 * Holds typed references to the four views of the weekday_banner_view layout and finds them by ID.
 * inflate adds the layout's views into the given parent and then binds with that parent as root,
 * while bind can be called on any view that is already inflated. Either path ends in the private
 * constructor, or in a NullPointerException that names the first required view found absent.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.zalvono.dsmail.R;

public final class WeekdayBannerViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final MaterialTextView dateIndicator;

  @NonNull
  public final Flow flow;

  @NonNull
  public final TextView nothingPlanned;

  @NonNull
  public final MaterialTextView weekIndicator;

  private WeekdayBannerViewBinding(@NonNull View rootView,
      @NonNull MaterialTextView dateIndicator, @NonNull Flow flow,
      @NonNull TextView nothingPlanned, @NonNull MaterialTextView weekIndicator) {
    this.rootView = rootView;
    this.dateIndicator = dateIndicator;
    this.flow = flow;
    this.nothingPlanned = nothingPlanned;
    this.weekIndicator = weekIndicator;
  }

  @Override
  @NonNull
  public View getRoot() {
    // Returns the view passed to bind, which after inflate is the caller's parent, not a view
    // created from the layout.
    return rootView;
  }

  @NonNull
  public static WeekdayBannerViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // This check makes a null parent fail here with the message "parent" instead of somewhere
    // deeper inside the inflater.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent the two-argument inflate attaches the inflated views to parent, so
    // bind below searches parent itself for the four IDs.
    inflater.inflate(R.layout.weekday_banner_view, parent);
    return bind(parent);
  }

  @NonNull
  public static WeekdayBannerViewBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error
    int id;
    // Lookups run in the constructor's field order, and the first null breaks out of the block
    // with id left at that view's ID; for example, if date_indicator is found but flow is not, the
    // error names flow's resource.
    missingId: {
      id = R.id.date_indicator;
      MaterialTextView dateIndicator = ViewBindings.findChildViewById(rootView, id);
      if (dateIndicator == null) {
        break missingId;
      }

      id = R.id.flow;
      Flow flow = ViewBindings.findChildViewById(rootView, id);
      if (flow == null) {
        break missingId;
      }

      id = R.id.nothing_planned;
      TextView nothingPlanned = ViewBindings.findChildViewById(rootView, id);
      if (nothingPlanned == null) {
        break missingId;
      }

      id = R.id.week_indicator;
      MaterialTextView weekIndicator = ViewBindings.findChildViewById(rootView, id);
      if (weekIndicator == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed, so every field of the binding is non-null.
      return new WeekdayBannerViewBinding(rootView, dateIndicator, flow, nothingPlanned,
          weekIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
