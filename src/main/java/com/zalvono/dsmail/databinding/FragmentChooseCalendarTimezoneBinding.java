/*
 * Wraps the view tree of the calendar time zone chooser layout and keeps direct references to its
 * input field, search layout, progress bar, time zone list and toolbar, so callers need no
 * repeated id lookups. Both inflate overloads pass into bind, which finds each view by id under
 * the root and builds the holder through the private constructor. getRoot returns the
 * ConstraintLayout for use as content. A view that cannot be found stops binding with a
 * NullPointerException that names the first id that was missing.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zalvono.dsmail.R;

public final class FragmentChooseCalendarTimezoneBinding implements ViewBinding {
  /**
   * bind casts the view it is given to ConstraintLayout, so a root of any other type fails with
   * ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText input;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextInputLayout searchView;

  @NonNull
  public final RecyclerView timeZoneList;

  @NonNull
  public final Toolbar toolbar;

  private FragmentChooseCalendarTimezoneBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText input, @NonNull ProgressBar progressBar,
      @NonNull TextInputLayout searchView, @NonNull RecyclerView timeZoneList,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.input = input;
    this.progressBar = progressBar;
    this.searchView = searchView;
    this.timeZoneList = timeZoneList;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChooseCalendarTimezoneBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChooseCalendarTimezoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params from it. Attaching happens
    // separately below, so attachToParent true also needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_choose_calendar_timezone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChooseCalendarTimezoneBinding bind(@NonNull View rootView) {
    // Each step records the id being looked up so a missing view can be reported by name.
    int id;
    missingId: {
      // Lookups run in a fixed order and stop at the first miss: if both input and toolbar are
      // absent, only input is reported.
      id = R.id.input;
      TextInputEditText input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.search_view;
      TextInputLayout searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.time_zone_list;
      RecyclerView timeZoneList = ViewBindings.findChildViewById(rootView, id);
      if (timeZoneList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // This line runs only after all five lookups succeed, so every field of the holder is
      // non-null, as its annotation states.
      return new FragmentChooseCalendarTimezoneBinding((ConstraintLayout) rootView, input,
          progressBar, searchView, timeZoneList, toolbar);
    }
    // This line is reached only after a failed lookup. The name has the form package:type/entry,
    // for example com.zalvono.dsmail:id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
