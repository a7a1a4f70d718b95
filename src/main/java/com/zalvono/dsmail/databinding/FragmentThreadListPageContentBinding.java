/*
 * Holds typed references to the fragment_thread_list_page_content layout: a RelativeLayout root
 * containing a SwipeRefreshLayout, the rv_thread_list RecyclerView and an ActionMenuView. Callers
 * either inflate it, optionally attaching to a parent, or bind an existing root. Both paths reach
 * bind, which checks the three ids in order and builds the holder only when all of them exist.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ActionMenuView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class FragmentThreadListPageContentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final RecyclerView rvThreadList;

  @NonNull
  public final ActionMenuView actionLayout;

  private FragmentThreadListPageContentBinding(@NonNull RelativeLayout rootView, @NonNull SwipeRefreshLayout swipeContainer, @NonNull RecyclerView rvThreadList, @NonNull ActionMenuView actionLayout) {
    this.rootView = rootView;
    this.swipeContainer = swipeContainer;
    this.rvThreadList = rvThreadList;
    this.actionLayout = actionLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThreadListPageContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThreadListPageContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater returns the layout's own root; attaching is done by
    // addView below when requested, and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_thread_list_page_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThreadListPageContentBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first: if swipe_container is found but rv_thread_list is not, the break
    // leaves id at rv_thread_list and action_layout is never checked.
    missingId: {
      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.rv_thread_list;
      RecyclerView rvThreadList = ViewBindings.findChildViewById(rootView, id);
      if (rvThreadList == null) {
        break missingId;
      }

      id = R.id.action_layout;
      ActionMenuView actionLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionLayout == null) {
        break missingId;
      }

      // Requires the layout root to be a RelativeLayout; a different root type throws
      // ClassCastException.
      return new FragmentThreadListPageContentBinding((RelativeLayout) rootView, swipeContainer, rvThreadList, actionLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
