/*
 * Binds the pref_login_status layout, a LinearLayout row whose icon, summary, title and widget
 * frame use the framework's android.R ids instead of app ids. inflate builds the row detached,
 * adds it to the parent on request and passes it to bind. bind finds the four children in a fixed
 * order, and the first one missing ends binding with a NullPointerException that names it.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

/**
 * A view binding class for the layout {@link R.layout#pref_login_status}
 */
public final class PrefLoginStatusBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView summary;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout widgetFrame;

  private PrefLoginStatusBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon,
      @NonNull TextView summary, @NonNull TextView title, @NonNull LinearLayout widgetFrame) {
    this.rootView = rootView;
    this.icon = icon;
    this.summary = summary;
    this.title = title;
    this.widgetFrame = widgetFrame;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrefLoginStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrefLoginStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lends layout parameters only; when attachToParent is true it must be non-null for
    // addView.
    View root = inflater.inflate(R.layout.pref_login_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrefLoginStatusBinding bind(@NonNull View rootView) {
    // The lookup order is icon, summary, title, then widget_frame, and id is set before each one;
    // if summary and title are both missing, the message names only summary.
    int id;
    missingId: {
      // getResourceName resolves framework ids with the "android" package prefix, so a failure
      // reads like "android:id/icon" rather than an app-qualified name.
      id = android.R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = android.R.id.summary;
      TextView summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }

      id = android.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = android.R.id.widget_frame;
      // The generic result of findChildViewById is cast to the declared type on assignment, so a
      // widget_frame that is not a LinearLayout throws ClassCastException rather than returning
      // null.
      LinearLayout widgetFrame = ViewBindings.findChildViewById(rootView, id);
      if (widgetFrame == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed; a root that is not a LinearLayout fails this
      // cast.
      return new PrefLoginStatusBinding((LinearLayout) rootView, icon, summary, title, widgetFrame);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
