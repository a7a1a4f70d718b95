/*
 * Wraps the fragment_host_calendar layout in a typed holder for its ConstraintLayout root and
 * three required descendants: an AppBarLayout, a CalendarMotionLayout and a Toolbar. Both inflate
 * overloads create the view tree and pass its root to bind. bind resolves every id before it
 * builds anything, so a binding exists only when all three views were found, and its final fields
 * never change afterwards.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.calendar.CalendarMotionLayout;

public final class FragmentHostCalendarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout calendarAppbar;

  @NonNull
  public final CalendarMotionLayout calendarMotionLayout;

  @NonNull
  public final Toolbar calendarToolbar;

  /**
   * Private, so bind is the only way to get an instance; the constructor stores the references
   * without checking them and relies on bind having rejected nulls.
   */
  private FragmentHostCalendarBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout calendarAppbar, @NonNull CalendarMotionLayout calendarMotionLayout,
      @NonNull Toolbar calendarToolbar) {
    this.rootView = rootView;
    this.calendarAppbar = calendarAppbar;
    this.calendarMotionLayout = calendarMotionLayout;
    this.calendarToolbar = calendarToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHostCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a container and is attached nowhere;
    // the caller must add getRoot() to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHostCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView below lets parent supply layout params while the flag
    // alone controls attaching; parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_host_calendar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHostCalendarBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.calendar_appbar;
      AppBarLayout calendarAppbar = ViewBindings.findChildViewById(rootView, id);
      if (calendarAppbar == null) {
        break missingId;
      }

      id = R.id.calendar_motion_layout;
      CalendarMotionLayout calendarMotionLayout = ViewBindings.findChildViewById(rootView, id);
      if (calendarMotionLayout == null) {
        break missingId;
      }

      id = R.id.calendar_toolbar;
      Toolbar calendarToolbar = ViewBindings.findChildViewById(rootView, id);
      if (calendarToolbar == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type makes
      // bind throw ClassCastException.
      return new FragmentHostCalendarBinding((ConstraintLayout) rootView, calendarAppbar,
          calendarMotionLayout, calendarToolbar);
    }
    // Example: if calendar_appbar is found but calendar_motion_layout is not, id still holds
    // R.id.calendar_motion_layout, so the message ends with that id's full resource name and
    // calendar_toolbar is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
