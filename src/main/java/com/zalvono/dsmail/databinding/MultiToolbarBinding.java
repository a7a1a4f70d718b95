/*
 * Binds the multi_toolbar layout: a LinearLayout root with a required primary Toolbar and a
 * secondary Toolbar that may be missing, in which case its field is null. inflate creates the root
 * detached, adds it to parent only when asked, and passes it to bind. bind fails only if
 * primary_toolbar is absent.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class MultiToolbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar primaryToolbar;

  /**
   * Null when the inflated layout has no secondary_toolbar view; callers must check before use.
   */
  @Nullable
  public final Toolbar secondaryToolbar;

  private MultiToolbarBinding(@NonNull LinearLayout rootView, @NonNull Toolbar primaryToolbar,
      @Nullable Toolbar secondaryToolbar) {
    this.rootView = rootView;
    this.primaryToolbar = primaryToolbar;
    this.secondaryToolbar = secondaryToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MultiToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MultiToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.multi_toolbar, parent, false);
    // When this is true, parent must not be null, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MultiToolbarBinding bind(@NonNull View rootView) {
    // Only the primary toolbar is required; the secondary one may be absent.
    int id;
    missingId: {
      id = R.id.primary_toolbar;
      Toolbar primaryToolbar = ViewBindings.findChildViewById(rootView, id);
      if (primaryToolbar == null) {
        break missingId;
      }

      // Looked up without touching id, so a missing secondary toolbar never reaches the error path
      // and simply leaves secondaryToolbar null.
      Toolbar secondaryToolbar = ViewBindings.findChildViewById(rootView, R.id.secondary_toolbar);

      // The root must be a LinearLayout; any other type makes this cast throw ClassCastException.
      return new MultiToolbarBinding((LinearLayout) rootView, primaryToolbar, secondaryToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
