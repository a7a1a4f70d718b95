/*
 * Binds layout_auto_reply_switch, a ConstraintLayout holding a title and a TextView button. bind
 * looks up the button first and the title second, takes the root itself as autoReplySwitchLayout,
 * and throws an exception naming whichever lookup first came back null.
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

public final class LayoutAutoReplySwitchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView autoReplySwitchButton;

  @NonNull
  public final ConstraintLayout autoReplySwitchLayout;

  @NonNull
  public final TextView autoReplySwitchTitle;

  private LayoutAutoReplySwitchBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView autoReplySwitchButton,
      @NonNull ConstraintLayout autoReplySwitchLayout, @NonNull TextView autoReplySwitchTitle) {
    this.rootView = rootView;
    this.autoReplySwitchButton = autoReplySwitchButton;
    this.autoReplySwitchLayout = autoReplySwitchLayout;
    this.autoReplySwitchTitle = autoReplySwitchTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAutoReplySwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAutoReplySwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the view, so parent serves only for layout params; the addView
    // below handles attaching and requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_auto_reply_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAutoReplySwitchBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.auto_reply_switch_button;
      // findChildViewById looks only below the root, so the button must be a descendant, not the
      // root itself.
      TextView autoReplySwitchButton = ViewBindings.findChildViewById(rootView, id);
      if (autoReplySwitchButton == null) {
        break missingId;
      }

      // The root cast sits between the two lookups: with a ViewGroup root of another class, a
      // missing button is still reported by ID, but with the button present a ClassCastException
      // is thrown here before the title is checked.
      ConstraintLayout autoReplySwitchLayout = (ConstraintLayout) rootView;

      id = R.id.auto_reply_switch_title;
      TextView autoReplySwitchTitle = ViewBindings.findChildViewById(rootView, id);
      if (autoReplySwitchTitle == null) {
        break missingId;
      }

      return new LayoutAutoReplySwitchBinding((ConstraintLayout) rootView, autoReplySwitchButton,
          autoReplySwitchLayout, autoReplySwitchTitle);
    }
    // For example, a layout with the button but without auto_reply_switch_title ends here with id
    // set to the title's ID, and the message carries its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
