/*
 * Binds layout calendar_motion_layout, whose content is inflated directly into a parent the caller
 * must supply; bind then treats that parent as the root. bind looks up border, container_primary,
 * month_view and overlay in that order under the given view. It throws with the first id that is
 * missing.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.haibin.calendarview.CalendarView;
import com.zalvono.dsmail.R;

public final class CalendarMotionLayoutBinding implements ViewBinding {
  /**
   * A plain View, because bind accepts any container, including the parent passed to inflate.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final View border;

  @NonNull
  public final FrameLayout containerPrimary;

  @NonNull
  public final CalendarView monthView;

  @NonNull
  public final View overlay;

  private CalendarMotionLayoutBinding(@NonNull View rootView, @NonNull View border,
      @NonNull FrameLayout containerPrimary, @NonNull CalendarView monthView,
      @NonNull View overlay) {
    this.rootView = rootView;
    this.border = border;
    this.containerPrimary = containerPrimary;
    this.monthView = monthView;
    this.overlay = overlay;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CalendarMotionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // There is no form without a parent, since the content must attach to one, so a null parent is
    // rejected up front.
    if (parent == null) {
      throw new NullPointerException("parent");
    }

    // The two-argument inflate attaches the content to parent. Its return value is not needed,
    // because bind searches parent itself.
    inflater.inflate(R.layout.calendar_motion_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static CalendarMotionLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.border;
      View border = ViewBindings.findChildViewById(rootView, id);
      if (border == null) {
        break missingId;
      }

      id = R.id.container_primary;
      FrameLayout containerPrimary = ViewBindings.findChildViewById(rootView, id);
      if (containerPrimary == null) {
        break missingId;
      }

      id = R.id.month_view;
      CalendarView monthView = ViewBindings.findChildViewById(rootView, id);
      if (monthView == null) {
        break missingId;
      }

      id = R.id.overlay;
      View overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      // rootView is not cast, so any container works; a FrameLayout parent, for example, is
      // accepted as long as all four ids are found beneath it.
      return new CalendarMotionLayoutBinding(rootView, border, containerPrimary, monthView,
          overlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
