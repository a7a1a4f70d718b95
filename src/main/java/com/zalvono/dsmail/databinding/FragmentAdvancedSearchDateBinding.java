/*
 * Gives typed access to the from-date and to-date controls of the fragment_advanced_search_date
 * layout. Each side has a checkbox, a LinearLayout, a TextView and an AppCompatImageView. inflate
 * places these views directly into the given parent and then binds that parent, so the binding's
 * root is the caller's container. bind checks the eight children in a fixed order: both
 * checkboxes, then both images, both layouts and both texts. It throws with the name of the first
 * one that is absent.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class FragmentAdvancedSearchDateBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final CheckBox checkboxSearchFromDate;

  @NonNull
  public final CheckBox checkboxSearchToDate;

  @NonNull
  public final AppCompatImageView imageSearchFromDateMore;

  @NonNull
  public final AppCompatImageView imageSearchToDateMore;

  @NonNull
  public final LinearLayout layoutSearchFromDate;

  @NonNull
  public final LinearLayout layoutSearchToDate;

  @NonNull
  public final TextView textSearchFromDate;

  @NonNull
  public final TextView textSearchToDate;

  /**
   * Only stores references; the non-null guarantees come from the checks in bind.
   */
  private FragmentAdvancedSearchDateBinding(@NonNull View rootView,
      @NonNull CheckBox checkboxSearchFromDate, @NonNull CheckBox checkboxSearchToDate,
      @NonNull AppCompatImageView imageSearchFromDateMore,
      @NonNull AppCompatImageView imageSearchToDateMore,
      @NonNull LinearLayout layoutSearchFromDate, @NonNull LinearLayout layoutSearchToDate,
      @NonNull TextView textSearchFromDate, @NonNull TextView textSearchToDate) {
    this.rootView = rootView;
    this.checkboxSearchFromDate = checkboxSearchFromDate;
    this.checkboxSearchToDate = checkboxSearchToDate;
    this.imageSearchFromDateMore = imageSearchFromDateMore;
    this.imageSearchToDateMore = imageSearchToDateMore;
    this.layoutSearchFromDate = layoutSearchFromDate;
    this.layoutSearchToDate = layoutSearchToDate;
    this.textSearchFromDate = textSearchFromDate;
    this.textSearchToDate = textSearchToDate;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAdvancedSearchDateBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails immediately with the argument's name, because the views need a container to be added
    // to and bound through.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.fragment_advanced_search_date, parent);
    // Binding parent rather than an inflated result is what makes getRoot return the container.
    // Views already in parent are searched as well, so a pre-existing child with one of these ids
    // could be found first.
    return bind(parent);
  }

  @NonNull
  public static FragmentAdvancedSearchDateBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Checkbox order is from-date, then to-date; if a layout lacked both checkboxes, the
      // exception would name checkbox_search_from_date, since its lookup runs first.
      id = R.id.checkbox_search_from_date;
      CheckBox checkboxSearchFromDate = ViewBindings.findChildViewById(rootView, id);
      if (checkboxSearchFromDate == null) {
        break missingId;
      }

      id = R.id.checkbox_search_to_date;
      CheckBox checkboxSearchToDate = ViewBindings.findChildViewById(rootView, id);
      if (checkboxSearchToDate == null) {
        break missingId;
      }

      id = R.id.image_search_from_date_more;
      AppCompatImageView imageSearchFromDateMore = ViewBindings.findChildViewById(rootView, id);
      if (imageSearchFromDateMore == null) {
        break missingId;
      }

      id = R.id.image_search_to_date_more;
      AppCompatImageView imageSearchToDateMore = ViewBindings.findChildViewById(rootView, id);
      if (imageSearchToDateMore == null) {
        break missingId;
      }

      id = R.id.layout_search_from_date;
      LinearLayout layoutSearchFromDate = ViewBindings.findChildViewById(rootView, id);
      if (layoutSearchFromDate == null) {
        break missingId;
      }

      id = R.id.layout_search_to_date;
      LinearLayout layoutSearchToDate = ViewBindings.findChildViewById(rootView, id);
      if (layoutSearchToDate == null) {
        break missingId;
      }

      id = R.id.text_search_from_date;
      TextView textSearchFromDate = ViewBindings.findChildViewById(rootView, id);
      if (textSearchFromDate == null) {
        break missingId;
      }

      id = R.id.text_search_to_date;
      TextView textSearchToDate = ViewBindings.findChildViewById(rootView, id);
      if (textSearchToDate == null) {
        break missingId;
      }

      // Getting here requires every one of the eight lookups to succeed; rootView is passed
      // without a cast because the root field is typed as a plain View.
      return new FragmentAdvancedSearchDateBinding(rootView, checkboxSearchFromDate,
          checkboxSearchToDate, imageSearchFromDateMore, imageSearchToDateMore,
          layoutSearchFromDate, layoutSearchToDate, textSearchFromDate, textSearchToDate);
    }
    // Reports the id recorded just before the failed lookup, turned into its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
