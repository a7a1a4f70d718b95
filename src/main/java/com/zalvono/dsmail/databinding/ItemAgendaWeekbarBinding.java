/*
 * Binds the item_agenda_weekbar layout, a ConstraintLayout root containing one TextView,
 * viewAgendaDayOfWeek. Both inflate overloads end in bind, which locates that view by id and wraps
 * it with the root, throwing NullPointerException that names the id if the view is absent.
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

public final class ItemAgendaWeekbarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView viewAgendaDayOfWeek;

  private ItemAgendaWeekbarBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView viewAgendaDayOfWeek) {
    this.rootView = rootView;
    this.viewAgendaDayOfWeek = viewAgendaDayOfWeek;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAgendaWeekbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAgendaWeekbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives parent only for layout params. The view is attached below only when
    // attachToParent is true, and parent must then be non-null.
    View root = inflater.inflate(R.layout.item_agenda_weekbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAgendaWeekbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.view_agenda_day_of_week;
      // Searches below rootView by id; a null result means the layout lacks
      // view_agenda_day_of_week.
      TextView viewAgendaDayOfWeek = ViewBindings.findChildViewById(rootView, id);
      if (viewAgendaDayOfWeek == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws.
      return new ItemAgendaWeekbarBinding((ConstraintLayout) rootView, viewAgendaDayOfWeek);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
