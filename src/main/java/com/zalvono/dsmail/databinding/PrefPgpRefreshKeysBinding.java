/*
 * Binds the pref_pgp_refresh_keys layout, a lone TextView that is both the root and the title
 * field. inflate builds it without attaching it to a parent, adds it when asked, and passes it to
 * bind, which does no child lookups.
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
 * A view binding class for the layout {@link R.layout#pref_pgp_refresh_keys}
 */
public final class PrefPgpRefreshKeysBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView title;

  private PrefPgpRefreshKeysBinding(@NonNull TextView rootView, @NonNull TextView title) {
    this.rootView = rootView;
    this.title = title;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static PrefPgpRefreshKeysBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrefPgpRefreshKeysBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters; attachToParent true requires it to be non-null.
    View root = inflater.inflate(R.layout.pref_pgp_refresh_keys, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrefPgpRefreshKeysBinding bind(@NonNull View rootView) {
    // Casting null succeeds in Java, so this explicit check is what keeps a null root from being
    // stored in both fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // title is the root cast again, not a child. A root of any other type throws
    // ClassCastException.
    TextView title = (TextView) rootView;

    return new PrefPgpRefreshKeysBinding((TextView) rootView, title);
  }
}
