/*
 * Binds fragment_calendar_day_view: a ConstraintLayout root holding a WeekView under day_view, a
 * RelativeLayout under progress_bar and a WeekdayBannerView under weekday_banner. inflate creates
 * the tree, and bind resolves the three ids in that order. bind builds the instance only when all
 * three exist; otherwise it throws a NullPointerException naming the first missing id.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alamkanak.weekview.WeekView;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.calendar.WeekdayBannerView;

public final class FragmentCalendarDayViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound as WeekView although its id is day_view. The view under that id must be a WeekView or a
   * subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final WeekView dayView;

  /**
   * Same progress_bar id and RelativeLayout type as in the agenda binding.
   */
  @NonNull
  public final RelativeLayout progressBar;

  @NonNull
  public final WeekdayBannerView weekdayBanner;

  private FragmentCalendarDayViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull WeekView dayView, @NonNull RelativeLayout progressBar,
      @NonNull WeekdayBannerView weekdayBanner) {
    this.rootView = rootView;
    this.dayView = dayView;
    this.progressBar = progressBar;
    this.weekdayBanner = weekdayBanner;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCalendarDayViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCalendarDayViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached by the inflater. It is added to parent by hand when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_calendar_day_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCalendarDayViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.day_view;
      WeekView dayView = ViewBindings.findChildViewById(rootView, id);
      if (dayView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      RelativeLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.weekday_banner;
      // Checked last, so if day_view is also missing, the message names day_view instead.
      WeekdayBannerView weekdayBanner = ViewBindings.findChildViewById(rootView, id);
      if (weekdayBanner == null) {
        break missingId;
      }

      return new FragmentCalendarDayViewBinding((ConstraintLayout) rootView, dayView, progressBar,
          weekdayBanner);
    }
    // Only reached by a break, with id left at the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
