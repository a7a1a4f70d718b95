/*
 * Binds the notification_undo layout, a LinearLayout with a description text and an undo button,
 * to typed fields. inflate builds the view detached, adds it to the parent only when asked, and
 * hands the root to bind. bind looks up the two children in order. The undoLayout field and the
 * root point to the same LinearLayout, so callers can use either.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

/**
 * A view binding class for the layout {@link R.layout#notification_undo}
 */
public final class NotificationUndoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final Button undoButton;

  @NonNull
  public final LinearLayout undoLayout;

  private NotificationUndoBinding(@NonNull LinearLayout rootView, @NonNull TextView description,
      @NonNull Button undoButton, @NonNull LinearLayout undoLayout) {
    this.rootView = rootView;
    this.description = description;
    this.undoButton = undoButton;
    this.undoLayout = undoLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationUndoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationUndoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here; with attachToParent true, a null parent makes
    // addView fail.
    View root = inflater.inflate(R.layout.notification_undo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationUndoBinding bind(@NonNull View rootView) {
    // id records the lookup in progress, and a break leaves it on the one that failed; a missing
    // undo_button therefore gives "com.zalvono.dsmail:id/undo_button" even though description was
    // found.
    int id;
    missingId: {
      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.undo_button;
      Button undoButton = ViewBindings.findChildViewById(rootView, id);
      if (undoButton == null) {
        break missingId;
      }

      // undoLayout is the root itself, cast rather than searched for; a root that is not a
      // LinearLayout throws ClassCastException here.
      LinearLayout undoLayout = (LinearLayout) rootView;

      return new NotificationUndoBinding((LinearLayout) rootView, description, undoButton,
          undoLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
