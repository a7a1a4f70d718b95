/*
 * Binds the item_agenda_event layout: a ConstraintLayout root with a nested agenda date binding,
 * title and time/location text, several ImageViews, an ImageFilterView, a RelativeLayout and an
 * inner ConstraintLayout container. inflate produces the view tree, and bind resolves every child
 * in a fixed sequence, failing on the first one that is absent. The resulting object holds final
 * references, so callers read and update views through its fields without repeating lookups. Its
 * agendaDate field is itself an ItemAgendaDateBinding built from the included subtree.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class ItemAgendaEventBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ItemAgendaDateBinding agendaDate;

  @NonNull
  public final ImageView calendarBarColor;

  /**
   * Distinct from rootView: this is a child ConstraintLayout found by R.id.container, not the
   * root.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageFilterView eventColor;

  /**
   * Resolved by its own id, independently of eventColor; both must be present for bind to succeed.
   */
  @NonNull
  public final RelativeLayout eventColorContainer;

  @NonNull
  public final ImageView eventInvisibleIcon;

  @NonNull
  public final TextView eventTimeAndLocation;

  @NonNull
  public final TextView eventTitle;

  @NonNull
  public final ImageView inviteStatusIcon;

  private ItemAgendaEventBinding(@NonNull ConstraintLayout rootView,
      @NonNull ItemAgendaDateBinding agendaDate, @NonNull ImageView calendarBarColor,
      @NonNull ConstraintLayout container, @NonNull ImageFilterView eventColor,
      @NonNull RelativeLayout eventColorContainer, @NonNull ImageView eventInvisibleIcon,
      @NonNull TextView eventTimeAndLocation, @NonNull TextView eventTitle,
      @NonNull ImageView inviteStatusIcon) {
    this.rootView = rootView;
    this.agendaDate = agendaDate;
    this.calendarBarColor = calendarBarColor;
    this.container = container;
    this.eventColor = eventColor;
    this.eventColorContainer = eventColorContainer;
    this.eventInvisibleIcon = eventInvisibleIcon;
    this.eventTimeAndLocation = eventTimeAndLocation;
    this.eventTitle = eventTitle;
    this.inviteStatusIcon = inviteStatusIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAgendaEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAgendaEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_agenda_event, parent, false);
    // addView is called on parent directly, so attachToParent set to true with a null parent
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAgendaEventBinding bind(@NonNull View rootView) {
    int id;
    // Nine lookups run in field order, and id is overwritten before each one. Whichever lookup
    // first returns null decides the id named in the exception, and the views after it are never
    // searched.
    missingId: {
      id = R.id.agenda_date;
      View agendaDate = ViewBindings.findChildViewById(rootView, id);
      if (agendaDate == null) {
        break missingId;
      }
      // Delegating here means a missing view inside the included date block is reported by its
      // inner id, for example view_day_circle_selected, rather than as agenda_date.
      ItemAgendaDateBinding binding_agendaDate = ItemAgendaDateBinding.bind(agendaDate);

      id = R.id.calendar_bar_color;
      ImageView calendarBarColor = ViewBindings.findChildViewById(rootView, id);
      if (calendarBarColor == null) {
        break missingId;
      }

      id = R.id.container;
      // findChildViewById is generic, so the declared type sets the cast; a view with this id but
      // another type throws ClassCastException at this assignment.
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.event_color;
      ImageFilterView eventColor = ViewBindings.findChildViewById(rootView, id);
      if (eventColor == null) {
        break missingId;
      }

      id = R.id.event_color_container;
      RelativeLayout eventColorContainer = ViewBindings.findChildViewById(rootView, id);
      if (eventColorContainer == null) {
        break missingId;
      }

      id = R.id.event_invisible_icon;
      ImageView eventInvisibleIcon = ViewBindings.findChildViewById(rootView, id);
      if (eventInvisibleIcon == null) {
        break missingId;
      }

      id = R.id.event_time_and_location;
      TextView eventTimeAndLocation = ViewBindings.findChildViewById(rootView, id);
      if (eventTimeAndLocation == null) {
        break missingId;
      }

      id = R.id.event_title;
      TextView eventTitle = ViewBindings.findChildViewById(rootView, id);
      if (eventTitle == null) {
        break missingId;
      }

      id = R.id.invite_status_icon;
      ImageView inviteStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (inviteStatusIcon == null) {
        break missingId;
      }

      return new ItemAgendaEventBinding((ConstraintLayout) rootView, binding_agendaDate,
          calendarBarColor, container, eventColor, eventColorContainer, eventInvisibleIcon,
          eventTimeAndLocation, eventTitle, inviteStatusIcon);
    }
    // Reached only through a break. For example, if event_title is absent, id holds
    // R.id.event_title and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
