/*
 * Binds the fragment_search layout, whose FrameLayout root hosts two included pages: a thread-list
 * page that holds search results and a search history page. bind finds each include's root by id
 * and passes it to that page's own binding class. Callers then reach the inner views through
 * searchResultPage and searchHistoryPage.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class FragmentSearchBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FragmentThreadListPageBinding searchResultPage;

  @NonNull
  public final SearchHistoryPageBinding searchHistoryPage;

  private FragmentSearchBinding(@NonNull FrameLayout rootView, @NonNull FragmentThreadListPageBinding searchResultPage, @NonNull SearchHistoryPageBinding searchHistoryPage) {
    this.rootView = rootView;
    this.searchResultPage = searchResultPage;
    this.searchHistoryPage = searchHistoryPage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.search_result_page;
      View searchResultPage = ViewBindings.findChildViewById(rootView, id);
      if (searchResultPage == null) {
        break missingId;
      }
      // The included view is bound at once, so any view missing inside the thread-list page is
      // reported by FragmentThreadListPageBinding.bind before the history page is checked.
      FragmentThreadListPageBinding binding_searchResultPage = FragmentThreadListPageBinding.bind(searchResultPage);

      // If this lookup fails, the result-page binding built above is dropped and the error names
      // search_history_page.
      id = R.id.search_history_page;
      View searchHistoryPage = ViewBindings.findChildViewById(rootView, id);
      if (searchHistoryPage == null) {
        break missingId;
      }
      // Passes the include's root view to the history page's own bind.
      SearchHistoryPageBinding binding_searchHistoryPage = SearchHistoryPageBinding.bind(searchHistoryPage);

      return new FragmentSearchBinding((FrameLayout) rootView, binding_searchResultPage, binding_searchHistoryPage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
