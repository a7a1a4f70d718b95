/*
 * Binds the name_icon_space layout to a holder for its single Space view, with the layout's views
 * added straight into a parent the caller already has. inflate adds the views to that parent and
 * then calls bind on the parent itself, so getRoot returns the caller's ViewGroup, not a new view.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

/**
 * A view binding class for the layout {@link R.layout#name_icon_space}
 */
public final class NameIconSpaceBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Space nameIconSpace;

  private NameIconSpaceBinding(@NonNull View rootView, @NonNull Space nameIconSpace) {
    this.rootView = rootView;
    this.nameIconSpace = nameIconSpace;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static NameIconSpaceBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The @NonNull mark is not checked at runtime, so this gives a failure naming "parent" before
    // the inflater is asked to attach to nothing.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root, this two-argument inflate attaches the new views to the parent, which
    // is why the parent is the view bind searches next.
    inflater.inflate(R.layout.name_icon_space, parent);
    return bind(parent);
  }

  @NonNull
  public static NameIconSpaceBinding bind(@NonNull View view) {
    
    // The id is searched among the descendants of view; a null result means the layout content is
    // not below it.
    Space nameIconSpace = ViewBindings.findChildViewById(view, R.id.name_icon_space);
    if (nameIconSpace == null) {
      String missingId =
          view.getResources().getResourceName(R.id.name_icon_space);
      // getResourceName gives the package-qualified name, e.g.
      // "com.zalvono.dsmail:id/name_icon_space".
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new NameIconSpaceBinding((View)view, nameIconSpace);
  }
}
