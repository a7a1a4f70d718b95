/*
 * Wraps the slidemenu_item_checkable layout, a ConstraintLayout row with a CheckBox and a
 * description TextView. bind takes the row root itself as calendarItemView, then looks up the two
 * children and throws with the name of the first one missing. Each inflate overload leads to bind.
 * The result exposes the root both through getRoot and through calendarItemView.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class SlidemenuItemCheckableBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same object as the root, not a child: bind assigns the cast root here.
   */
  @NonNull
  public final ConstraintLayout calendarItemView;

  @NonNull
  public final CheckBox checkIndicator;

  @NonNull
  public final TextView description;

  private SlidemenuItemCheckableBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout calendarItemView, @NonNull CheckBox checkIndicator,
      @NonNull TextView description) {
    this.rootView = rootView;
    this.calendarItemView = calendarItemView;
    this.checkIndicator = checkIndicator;
    this.description = description;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SlidemenuItemCheckableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SlidemenuItemCheckableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.slidemenu_item_checkable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SlidemenuItemCheckableBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Taken by casting the root rather than by a lookup, because findChildViewById searches only
      // the children and would not find the root itself. A root that is not a ConstraintLayout
      // fails this cast before any child is checked.
      ConstraintLayout calendarItemView = (ConstraintLayout) rootView;

      id = R.id.check_indicator;
      CheckBox checkIndicator = ViewBindings.findChildViewById(rootView, id);
      if (checkIndicator == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      // calendarItemView and the first argument are the same view, cast twice.
      return new SlidemenuItemCheckableBinding((ConstraintLayout) rootView, calendarItemView,
          checkIndicator, description);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
