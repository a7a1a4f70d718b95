/*
 * Binds the fragment_drawer_menu layout: a LinearLayout root with one required RecyclerView.
 * inflate inflates unattached, optionally adds the root to the parent, and hands it to bind. bind
 * throws a NullPointerException naming rv_slidemenu's resource when that view is absent.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class FragmentDrawerMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvSlidemenu;

  private FragmentDrawerMenuBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvSlidemenu) {
    this.rootView = rootView;
    this.rvSlidemenu = rvSlidemenu;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDrawerMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDrawerMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding afterwards returns the inflated root; attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_drawer_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDrawerMenuBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rv_slidemenu;
      RecyclerView rvSlidemenu = ViewBindings.findChildViewById(rootView, id);
      if (rvSlidemenu == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast fails.
      return new FragmentDrawerMenuBinding((LinearLayout) rootView, rvSlidemenu);
    }
    // Only one lookup can fail here, so id is always R.id.rv_slidemenu at this point.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
