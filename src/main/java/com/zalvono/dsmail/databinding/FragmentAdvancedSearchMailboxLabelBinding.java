/*
 * Binds the four views of the advanced-search mailbox and label layout, two text views each paired
 * with an image view, into typed public fields. inflate adds the layout's views directly into a
 * caller-supplied parent and then hands that same parent to bind, so the parent is the root of the
 * binding. The constructor is private, so a binding comes only from inflate or bind. bind throws
 * instead of returning a binding that lacks a view.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class FragmentAdvancedSearchMailboxLabelBinding implements ViewBinding {
  /**
   * Holds the parent given to inflate, or whatever view was given to bind; getRoot returns it as
   * is.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatImageView imageSearchLabelMore;

  @NonNull
  public final AppCompatImageView imageSearchLocationMore;

  @NonNull
  public final TextView tvSearchLabel;

  @NonNull
  public final TextView tvSearchLocation;

  private FragmentAdvancedSearchMailboxLabelBinding(@NonNull View rootView,
      @NonNull AppCompatImageView imageSearchLabelMore,
      @NonNull AppCompatImageView imageSearchLocationMore, @NonNull TextView tvSearchLabel,
      @NonNull TextView tvSearchLocation) {
    this.rootView = rootView;
    this.imageSearchLabelMore = imageSearchLabelMore;
    this.imageSearchLocationMore = imageSearchLocationMore;
    this.tvSearchLabel = tvSearchLabel;
    this.tvSearchLocation = tvSearchLocation;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAdvancedSearchMailboxLabelBinding inflate(
      @NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails here with a message naming it, because the parent also becomes the root
    // searched by bind.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The return value is dropped. With a non-null parent, this overload attaches the inflated
    // views to parent, so they are found by searching parent itself.
    inflater.inflate(R.layout.fragment_advanced_search_mailbox_label, parent);
    return bind(parent);
  }

  @NonNull
  public static FragmentAdvancedSearchMailboxLabelBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // IDs are tried in field order, and id is set before each lookup so a break leaves it on the
    // view that failed. For example, if the label image is found but the location image is not, id
    // still holds R.id.image_search_location_more.
    missingId: {
      id = R.id.image_search_label_more;
      AppCompatImageView imageSearchLabelMore = ViewBindings.findChildViewById(rootView, id);
      if (imageSearchLabelMore == null) {
        break missingId;
      }

      id = R.id.image_search_location_more;
      AppCompatImageView imageSearchLocationMore = ViewBindings.findChildViewById(rootView, id);
      if (imageSearchLocationMore == null) {
        break missingId;
      }

      id = R.id.tv_search_label;
      TextView tvSearchLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchLabel == null) {
        break missingId;
      }

      id = R.id.tv_search_location;
      TextView tvSearchLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchLocation == null) {
        break missingId;
      }

      return new FragmentAdvancedSearchMailboxLabelBinding(rootView, imageSearchLabelMore,
          imageSearchLocationMore, tvSearchLabel, tvSearchLocation);
    }
    // Converts the numeric ID left by the break into its full resource name in package:id/name
    // form, so the exception names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
