/*
 * Binds the fragment_advanced_search_additional layout, whose two checkboxes, has-attachment and
 * unread, are inflated straight into a parent the caller supplies. The parent itself becomes the
 * binding's root. inflate adds the layout's views to parent and then binds parent, so getRoot
 * returns that container rather than a view of the layout's own.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class FragmentAdvancedSearchAdditionalBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final CheckBox checkboxSearchHasAttachment;

  @NonNull
  public final CheckBox checkboxSearchUnread;

  private FragmentAdvancedSearchAdditionalBinding(@NonNull View rootView,
      @NonNull CheckBox checkboxSearchHasAttachment, @NonNull CheckBox checkboxSearchUnread) {
    this.rootView = rootView;
    this.checkboxSearchHasAttachment = checkboxSearchHasAttachment;
    this.checkboxSearchUnread = checkboxSearchUnread;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAdvancedSearchAdditionalBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is required because the views are added directly to it, and no overload inflates
    // without one; a null parent fails here with the argument's name.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to parent, so after this call the checkboxes sit below
    // parent and bind can find them there.
    inflater.inflate(R.layout.fragment_advanced_search_additional, parent);
    return bind(parent);
  }

  @NonNull
  public static FragmentAdvancedSearchAdditionalBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.checkbox_search_has_attachment;
      CheckBox checkboxSearchHasAttachment = ViewBindings.findChildViewById(rootView, id);
      if (checkboxSearchHasAttachment == null) {
        break missingId;
      }

      id = R.id.checkbox_search_unread;
      CheckBox checkboxSearchUnread = ViewBindings.findChildViewById(rootView, id);
      if (checkboxSearchUnread == null) {
        break missingId;
      }

      return new FragmentAdvancedSearchAdditionalBinding(rootView, checkboxSearchHasAttachment,
          checkboxSearchUnread);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
