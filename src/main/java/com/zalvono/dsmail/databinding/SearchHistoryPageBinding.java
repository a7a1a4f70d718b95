/*
 * Binds the search history page: a NestedScrollView root holding a contact section (group, list,
 * show-all text, title) and a recent-searches section (title and list). inflate creates the page
 * unattached, optionally adds it to parent, and then calls bind. bind looks up all six children in
 * a fixed order and throws an exception naming the first absent one. Otherwise it returns a holder
 * with every field set.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class SearchHistoryPageBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * A ConstraintLayout Group, a helper that refers to other views by ID so their visibility can be
   * set together. bind requires it like any other child.
   */
  @NonNull
  public final Group contactGroup;

  /**
   * The contact section and the recent-searches section each have their own RecyclerView; this is
   * the contact one.
   */
  @NonNull
  public final RecyclerView contactList;

  @NonNull
  public final TextView contactShowAll;

  @NonNull
  public final TextView contactTitle;

  @NonNull
  public final TextView recentTitle;

  @NonNull
  public final RecyclerView searchHistoryList;

  private SearchHistoryPageBinding(@NonNull NestedScrollView rootView,
      @NonNull Group contactGroup, @NonNull RecyclerView contactList,
      @NonNull TextView contactShowAll, @NonNull TextView contactTitle,
      @NonNull TextView recentTitle, @NonNull RecyclerView searchHistoryList) {
    this.rootView = rootView;
    this.contactGroup = contactGroup;
    this.contactList = contactList;
    this.contactShowAll = contactShowAll;
    this.contactTitle = contactTitle;
    this.recentTitle = recentTitle;
    this.searchHistoryList = searchHistoryList;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchHistoryPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchHistoryPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only provides layout params. addView attaches the page when
    // attachToParent is true, and parent must then be non-null.
    View root = inflater.inflate(R.layout.search_history_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchHistoryPageBinding bind(@NonNull View rootView) {
    int id;
    // Order: contact_group, contact_list, contact_show_all, contact_title, recent_title,
    // search_history_list. For example, if only recent_title is missing, the first four lookups
    // succeed and the message names recent_title.
    missingId: {
      id = R.id.contact_group;
      Group contactGroup = ViewBindings.findChildViewById(rootView, id);
      if (contactGroup == null) {
        break missingId;
      }

      id = R.id.contact_list;
      RecyclerView contactList = ViewBindings.findChildViewById(rootView, id);
      if (contactList == null) {
        break missingId;
      }

      id = R.id.contact_show_all;
      TextView contactShowAll = ViewBindings.findChildViewById(rootView, id);
      if (contactShowAll == null) {
        break missingId;
      }

      id = R.id.contact_title;
      TextView contactTitle = ViewBindings.findChildViewById(rootView, id);
      if (contactTitle == null) {
        break missingId;
      }

      id = R.id.recent_title;
      TextView recentTitle = ViewBindings.findChildViewById(rootView, id);
      if (recentTitle == null) {
        break missingId;
      }

      id = R.id.search_history_list;
      RecyclerView searchHistoryList = ViewBindings.findChildViewById(rootView, id);
      if (searchHistoryList == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root is not a NestedScrollView, but
      // only after all six lookups have succeeded.
      return new SearchHistoryPageBinding((NestedScrollView) rootView, contactGroup, contactList,
          contactShowAll, contactTitle, recentTitle, searchHistoryList);
    }
    // The exception carries the package:type/entry resource name of the missing ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
