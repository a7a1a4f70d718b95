/*
 * Binds the four search inputs of the main advanced-search layout: two auto-complete fields for
 * sender and recipient and two edit fields for keyword and subject. Like the other parent-rooted
 * bindings, inflate puts the layout's views straight into the given parent, then bind looks up
 * each required ID under that parent. A binding is returned only when all four views are present.
 * Otherwise a NullPointerException names the first ID that is missing.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;
import com.zalvono.sylib.widget.SyAutoCompleteTextView;
import com.zalvono.sylib.widget.SyEditText;

public final class FragmentAdvancedSearchMainBinding implements ViewBinding {
  /**
   * The parent the layout was inflated into, or the view passed to bind; it is not a view loaded
   * from this layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final SyAutoCompleteTextView editSearchFrom;

  @NonNull
  public final SyEditText editSearchKeyword;

  @NonNull
  public final SyEditText editSearchSubject;

  @NonNull
  public final SyAutoCompleteTextView editSearchTo;

  private FragmentAdvancedSearchMainBinding(@NonNull View rootView,
      @NonNull SyAutoCompleteTextView editSearchFrom, @NonNull SyEditText editSearchKeyword,
      @NonNull SyEditText editSearchSubject, @NonNull SyAutoCompleteTextView editSearchTo) {
    this.rootView = rootView;
    this.editSearchFrom = editSearchFrom;
    this.editSearchKeyword = editSearchKeyword;
    this.editSearchSubject = editSearchSubject;
    this.editSearchTo = editSearchTo;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * The parent is required, since it receives the inflated views and then serves as the binding's
   * root.
   */
  @NonNull
  public static FragmentAdvancedSearchMainBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The result of inflate is ignored because a non-null parent makes it attach the views;
    // bind(parent) then finds them there.
    inflater.inflate(R.layout.fragment_advanced_search_main, parent);
    return bind(parent);
  }

  @NonNull
  public static FragmentAdvancedSearchMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // Lookups run in the order from, keyword, subject, to. If both keyword and to were missing,
    // the message would name edit_search_keyword, because the break happens at the first failed
    // lookup.
    missingId: {
      id = R.id.edit_search_from;
      SyAutoCompleteTextView editSearchFrom = ViewBindings.findChildViewById(rootView, id);
      if (editSearchFrom == null) {
        break missingId;
      }

      id = R.id.edit_search_keyword;
      SyEditText editSearchKeyword = ViewBindings.findChildViewById(rootView, id);
      if (editSearchKeyword == null) {
        break missingId;
      }

      id = R.id.edit_search_subject;
      SyEditText editSearchSubject = ViewBindings.findChildViewById(rootView, id);
      if (editSearchSubject == null) {
        break missingId;
      }

      id = R.id.edit_search_to;
      SyAutoCompleteTextView editSearchTo = ViewBindings.findChildViewById(rootView, id);
      if (editSearchTo == null) {
        break missingId;
      }

      return new FragmentAdvancedSearchMainBinding(rootView, editSearchFrom, editSearchKeyword,
          editSearchSubject, editSearchTo);
    }
    // Resolves the leftover id to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
