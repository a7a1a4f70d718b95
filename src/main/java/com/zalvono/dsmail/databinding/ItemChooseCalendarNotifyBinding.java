/*
 * Binds the item_choose_calendar_notify layout: a ConstraintLayout root with an ImageView and a
 * TextView found by id. inflate builds the tree and calls bind, which returns a binding only when
 * both children exist and otherwise throws naming the first id not found.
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

public final class ItemChooseCalendarNotifyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as ImageView, which has no checked property, so any selected state has to be shown by
   * changing its image or other view properties.
   */
  @NonNull
  public final ImageView checkbox;

  @NonNull
  public final TextView notifyTitle;

  private ItemChooseCalendarNotifyBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView checkbox, @NonNull TextView notifyTitle) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.notifyTitle = notifyTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChooseCalendarNotifyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChooseCalendarNotifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent only for layout params. The inflater never attaches, so bind gets
    // the root, and a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.item_choose_calendar_notify, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChooseCalendarNotifyBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // checkbox is looked up before notify_title, so when both are absent the error names
      // checkbox.
      id = R.id.checkbox;
      ImageView checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.notify_title;
      TextView notifyTitle = ViewBindings.findChildViewById(rootView, id);
      if (notifyTitle == null) {
        break missingId;
      }

      // Reached only after both lookups succeed. The root must be a ConstraintLayout or this cast
      // throws.
      return new ItemChooseCalendarNotifyBinding((ConstraintLayout) rootView, checkbox, notifyTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
