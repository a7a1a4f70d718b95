/*
 * Binds the item_agenda_dummy layout, a ConstraintLayout root with an included agenda date block
 * and a LinearLayout container. bind finds the included view by id and delegates to
 * ItemAgendaDateBinding.bind, so the nested binding exposes the date views while this class holds
 * it alongside the container.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class ItemAgendaDummyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ItemAgendaDateBinding agendaDate;

  @NonNull
  public final LinearLayout container;

  private ItemAgendaDummyBinding(@NonNull ConstraintLayout rootView,
      @NonNull ItemAgendaDateBinding agendaDate, @NonNull LinearLayout container) {
    this.rootView = rootView;
    this.agendaDate = agendaDate;
    this.container = container;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAgendaDummyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAgendaDummyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_agenda_dummy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAgendaDummyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.agenda_date;
      // Fetched as a plain View because only its id is checked here; its own children are resolved
      // by the nested bind call.
      View agendaDate = ViewBindings.findChildViewById(rootView, id);
      if (agendaDate == null) {
        break missingId;
      }
      // If the included subtree lacks one of its children, the nested bind throws with that inner
      // id before container is looked up.
      ItemAgendaDateBinding binding_agendaDate = ItemAgendaDateBinding.bind(agendaDate);

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws.
      return new ItemAgendaDummyBinding((ConstraintLayout) rootView, binding_agendaDate, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
