/*
 * Gives typed access to the views of a searchable item picker layout: a search input and its text
 * input layout, a pull-to-refresh container, the item list, an included empty-state layout and a
 * toolbar. The inflate overloads create the view tree and hand it to bind. bind looks up each
 * required id in order, wraps the empty-state include in its own binding, and fails with a
 * NullPointerException that names the first id it could not find.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zalvono.dsmail.R;

public final class FragmentChooseItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvItems;

  @NonNull
  public final TextInputEditText searchInput;

  @NonNull
  public final TextInputLayout searchView;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  /**
   * Binding for an included layout. Its views are reached through this object, not as direct
   * fields of this holder.
   */
  @NonNull
  public final NodataWithSwipeRefreshLayoutBinding swipeContainerEmpty;

  @NonNull
  public final Toolbar toolbar;

  private FragmentChooseItemBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvItems, @NonNull TextInputEditText searchInput,
      @NonNull TextInputLayout searchView, @NonNull SwipeRefreshLayout swipeContainer,
      @NonNull NodataWithSwipeRefreshLayoutBinding swipeContainerEmpty,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.rvItems = rvItems;
    this.searchInput = searchInput;
    this.searchView = searchView;
    this.swipeContainer = swipeContainer;
    this.swipeContainerEmpty = swipeContainerEmpty;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChooseItemBinding inflate(@NonNull LayoutInflater inflater) {
    // This shorter form gives a detached root with no parent layout params. The caller attaches
    // the view later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChooseItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout params. The manual attach that follows needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_choose_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChooseItemBinding bind(@NonNull View rootView) {
    // Each step records the id being looked up so a missing view can be reported by name.
    int id;
    missingId: {
      // Six lookups run in the order of the fields. With several views missing, the message names
      // only the earliest one here, starting with rv_items.
      id = R.id.rv_items;
      RecyclerView rvItems = ViewBindings.findChildViewById(rootView, id);
      if (rvItems == null) {
        break missingId;
      }

      id = R.id.search_input;
      TextInputEditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.search_view;
      TextInputLayout searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.swipe_container_empty;
      // The include's root is fetched as a plain View because it is only wrapped afterwards, by
      // the include's own binding class.
      View swipeContainerEmpty = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainerEmpty == null) {
        break missingId;
      }
      // Wrapping happens before the toolbar is checked, so the nested binding exists even when
      // binding then fails on a missing toolbar.
      NodataWithSwipeRefreshLayoutBinding binding_swipeContainerEmpty = NodataWithSwipeRefreshLayoutBinding.bind(swipeContainerEmpty);

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast to LinearLayout requires the root to be one. Otherwise ClassCastException is
      // thrown after all lookups have succeeded.
      return new FragmentChooseItemBinding((LinearLayout) rootView, rvItems, searchInput,
          searchView, swipeContainer, binding_swipeContainerEmpty, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception names the last id assigned before the break. For example,
    // com.zalvono.dsmail:id/search_view is reported when only the search layout is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
