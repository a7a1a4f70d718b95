/*
 * Binds the fragment_choose_swipe_action layout to typed references. Its LinearLayout root holds a
 * RecyclerView of swipe actions and a Toolbar. Both inflate overloads build the view tree and then
 * call bind, which looks up the two children by ID. bind throws, naming the first ID not found.
 * The root itself is cast, not searched.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;

public final class FragmentChooseSwipeActionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvSwipeActions;

  @NonNull
  public final Toolbar toolbar;

  private FragmentChooseSwipeActionBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvSwipeActions, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.rvSwipeActions = rvSwipeActions;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChooseSwipeActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChooseSwipeActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to shape the root's layout params, and the view is attached by hand
    // below. attachToParent true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_choose_swipe_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChooseSwipeActionBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of the labelled block with id still holding the ID just tried.
    // For example, if rv_swipe_actions is found but toolbar is not, id ends as R.id.toolbar and
    // the exception names the toolbar.
    missingId: {
      id = R.id.rv_swipe_actions;
      RecyclerView rvSwipeActions = rootView.findViewById(id);
      if (rvSwipeActions == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      return new FragmentChooseSwipeActionBinding((LinearLayout) rootView, rvSwipeActions, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
