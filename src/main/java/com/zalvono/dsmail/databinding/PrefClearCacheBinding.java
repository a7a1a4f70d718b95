/*
 * Binds the pref_clear_cache layout, whose single view is a TextView that serves as both the root
 * and the title. inflate builds it detached, adds it to the parent when attachToParent is true,
 * and bind only checks for null and casts.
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
 * A view binding class for the layout {@link R.layout#pref_clear_cache}
 */
public final class PrefClearCacheBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView title;

  private PrefClearCacheBinding(@NonNull TextView rootView, @NonNull TextView title) {
    this.rootView = rootView;
    this.title = title;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static PrefClearCacheBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrefClearCacheBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lends layout parameters only; attachToParent true requires it to be non-null.
    View root = inflater.inflate(R.layout.pref_clear_cache, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrefClearCacheBinding bind(@NonNull View rootView) {
    // Casting null succeeds in Java, so without this check a null root would pass both casts and
    // be stored in both fields; here it fails at once.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // title and rootView are the same TextView. There is no child lookup, so no view can be
    // reported missing.
    TextView title = (TextView) rootView;

    return new PrefClearCacheBinding((TextView) rootView, title);
  }
}
