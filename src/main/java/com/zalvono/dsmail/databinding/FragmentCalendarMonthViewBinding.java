/*
 * Binds the month calendar screen, which holds only a calendar view and a progress container
 * beneath a ConstraintLayout root. inflate builds R.layout.fragment_calendar_month_view and passes
 * the root to bind. bind finds both children or throws naming the first one absent, and only a
 * complete lookup reaches the private constructor.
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

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.calendar.MailPlusCalendarView;

public final class FragmentCalendarMonthViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as MailPlusCalendarView directly, so a view of another class under full_month_view fails
   * in bind with ClassCastException.
   */
  @NonNull
  public final MailPlusCalendarView fullMonthView;

  /**
   * A RelativeLayout container, not a ProgressBar, so its visibility covers everything inside it.
   */
  @NonNull
  public final RelativeLayout progressBar;

  private FragmentCalendarMonthViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull MailPlusCalendarView fullMonthView, @NonNull RelativeLayout progressBar) {
    this.rootView = rootView;
    this.fullMonthView = fullMonthView;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCalendarMonthViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCalendarMonthViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout's own root for bind. parent, when given,
    // only supplies layout params unless attachToParent asks for addView.
    View root = inflater.inflate(R.layout.fragment_calendar_month_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCalendarMonthViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.full_month_view;
      // Checked first. If both views are missing, only full_month_view is named in the exception.
      MailPlusCalendarView fullMonthView = ViewBindings.findChildViewById(rootView, id);
      if (fullMonthView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      RelativeLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws even though both children were
      // found.
      return new FragmentCalendarMonthViewBinding((ConstraintLayout) rootView, fullMonthView,
          progressBar);
    }
    // Reached only by a break, with id naming the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
