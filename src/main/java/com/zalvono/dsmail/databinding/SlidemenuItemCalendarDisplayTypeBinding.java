/*
 * Wraps the slidemenu_item_calendar_display_type layout, a ConstraintLayout row with one ImageView
 * icon and one TextView title. Either inflate overload inflates the row and hands it to bind. bind
 * requires both children and throws a NullPointerException naming the first one it cannot find.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class SlidemenuItemCalendarDisplayTypeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  private SlidemenuItemCalendarDisplayTypeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView icon, @NonNull TextView title) {
    this.rootView = rootView;
    this.icon = icon;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SlidemenuItemCalendarDisplayTypeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SlidemenuItemCalendarDisplayTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; with attachToParent true the row is then added to parent, which must not
    // be null in that case.
    View root = inflater.inflate(R.layout.slidemenu_item_calendar_display_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SlidemenuItemCalendarDisplayTypeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The icon is checked before the title, so if both are missing the message names icon.
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Both children exist here; the cast expects the row root to be a ConstraintLayout.
      return new SlidemenuItemCalendarDisplayTypeBinding((ConstraintLayout) rootView, icon, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
