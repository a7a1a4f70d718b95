/*
 * Binds the item_agenda_date layout: a ConstraintLayout root holding two TextViews and an
 * ImageFilterButton. inflate creates the view tree and passes it to bind, which looks up each
 * child by id and builds a holder of final references. The agenda dummy and event bindings reuse
 * bind on their included subtree.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.utils.widget.ImageFilterButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class ItemAgendaDateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView viewAgendaDayOfMonth;

  @NonNull
  public final TextView viewAgendaTopText;

  @NonNull
  public final ImageFilterButton viewDayCircleSelected;

  private ItemAgendaDateBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView viewAgendaDayOfMonth, @NonNull TextView viewAgendaTopText,
      @NonNull ImageFilterButton viewDayCircleSelected) {
    this.rootView = rootView;
    this.viewAgendaDayOfMonth = viewAgendaDayOfMonth;
    this.viewAgendaTopText = viewAgendaTopText;
    this.viewDayCircleSelected = viewDayCircleSelected;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAgendaDateBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent-derived layout params and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAgendaDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_agenda_date, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAgendaDateBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so breaking out of this labeled block leaves id
    // holding exactly the view that was missing. Lookups run in field order, and only the first
    // absent view is reported.
    missingId: {
      id = R.id.view_agenda_day_of_month;
      TextView viewAgendaDayOfMonth = ViewBindings.findChildViewById(rootView, id);
      if (viewAgendaDayOfMonth == null) {
        break missingId;
      }

      id = R.id.view_agenda_top_text;
      TextView viewAgendaTopText = ViewBindings.findChildViewById(rootView, id);
      if (viewAgendaTopText == null) {
        break missingId;
      }

      id = R.id.view_day_circle_selected;
      ImageFilterButton viewDayCircleSelected = ViewBindings.findChildViewById(rootView, id);
      if (viewDayCircleSelected == null) {
        break missingId;
      }

      return new ItemAgendaDateBinding((ConstraintLayout) rootView, viewAgendaDayOfMonth,
          viewAgendaTopText, viewDayCircleSelected);
    }
    // For example, if view_agenda_top_text is absent, id still holds R.id.view_agenda_top_text,
    // and getResourceName turns it into a package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
