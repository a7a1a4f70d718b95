/*
 * Binds fragment_calendar_agenda_view: a ConstraintLayout root with a RecyclerView under
 * event_list and a RelativeLayout under progress_bar. inflate builds the tree and passes the root
 * to bind. bind checks event_list first and then progress_bar. It throws a NullPointerException
 * with the resource name of the first absent id.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class FragmentCalendarAgendaViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView eventList;

  /**
   * Typed as RelativeLayout, not a ProgressBar widget. The day-view binding resolves the same
   * progress_bar id with the same type.
   */
  @NonNull
  public final RelativeLayout progressBar;

  private FragmentCalendarAgendaViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView eventList, @NonNull RelativeLayout progressBar) {
    this.rootView = rootView;
    this.eventList = eventList;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCalendarAgendaViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCalendarAgendaViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, then adds the root to parent only if asked. bind therefore
    // always gets the layout root.
    View root = inflater.inflate(R.layout.fragment_calendar_agenda_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCalendarAgendaViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.event_list;
      RecyclerView eventList = ViewBindings.findChildViewById(rootView, id);
      // Failing here skips the progress_bar lookup, so only event_list appears in the message.
      if (eventList == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      RelativeLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Casts the root to ConstraintLayout; any other root class fails here after both lookups
      // succeed.
      return new FragmentCalendarAgendaViewBinding((ConstraintLayout) rootView, eventList,
          progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
