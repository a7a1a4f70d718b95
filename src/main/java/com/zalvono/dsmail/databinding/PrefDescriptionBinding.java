/*
 * Binds the pref_description layout, a single TextView that is held only as the root. inflate
 * builds it without attaching it, adds it to the parent when attachToParent is true, and returns
 * the result of bind.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;

/**
 * A view binding class for the layout {@link R.layout#pref_description}
 */
public final class PrefDescriptionBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private PrefDescriptionBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static PrefDescriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrefDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters; addView below needs it non-null when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.pref_description, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrefDescriptionBinding bind(@NonNull View rootView) {
    // A cast of null would succeed, so this check is what stops a null root from being stored; it
    // fails with the name "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView throws ClassCastException at this cast.
    return new PrefDescriptionBinding((TextView) rootView);
  }
}
