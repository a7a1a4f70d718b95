/*
 * Binds the size-filter part of advanced search: a size input, an operator row made of a text view
 * and an image view, and the two LinearLayouts that hold them. The layout is inflated into a
 * required parent, and bind resolves each view under that parent, which becomes the binding's
 * root. Every one of the five views must exist. The first absent one, in field order, is reported
 * by its resource name.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;
import com.zalvono.sylib.widget.SyEditText;

public final class FragmentAdvancedSearchSizeBinding implements ViewBinding {
  /**
   * The parent the views were inflated into, or the view given to bind. getRoot returns it typed
   * as View, because the root is not created by this layout.
   */
  @NonNull
  private final View rootView;

  /**
   * Input for the size value compared by the operator shown in textSearchSizeOperator.
   */
  @NonNull
  public final SyEditText editSearchSize;

  @NonNull
  public final AppCompatImageView imageSearchSizeOperatorMore;

  /**
   * Both container layouts are bound as well, so callers can reach the whole size row or only the
   * operator part.
   */
  @NonNull
  public final LinearLayout layoutSearchSize;

  @NonNull
  public final LinearLayout layoutSearchSizeOperator;

  @NonNull
  public final TextView textSearchSizeOperator;

  private FragmentAdvancedSearchSizeBinding(@NonNull View rootView,
      @NonNull SyEditText editSearchSize,
      @NonNull AppCompatImageView imageSearchSizeOperatorMore,
      @NonNull LinearLayout layoutSearchSize, @NonNull LinearLayout layoutSearchSizeOperator,
      @NonNull TextView textSearchSizeOperator) {
    this.rootView = rootView;
    this.editSearchSize = editSearchSize;
    this.imageSearchSizeOperatorMore = imageSearchSizeOperatorMore;
    this.layoutSearchSize = layoutSearchSize;
    this.layoutSearchSizeOperator = layoutSearchSizeOperator;
    this.textSearchSizeOperator = textSearchSizeOperator;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAdvancedSearchSizeBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent at once, because the parent is both the inflation target and the root
    // passed to bind.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Adds the layout's views to parent; the returned view is not needed because bind searches
    // parent directly.
    inflater.inflate(R.layout.fragment_advanced_search_size, parent);
    return bind(parent);
  }

  @NonNull
  public static FragmentAdvancedSearchSizeBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // Five lookups run in order, each setting id first. If edit_search_size and
    // image_search_size_operator_more are found but layout_search_size is not, the break leaves id
    // at R.id.layout_search_size, and no binding is built.
    missingId: {
      id = R.id.edit_search_size;
      SyEditText editSearchSize = ViewBindings.findChildViewById(rootView, id);
      if (editSearchSize == null) {
        break missingId;
      }

      id = R.id.image_search_size_operator_more;
      AppCompatImageView imageSearchSizeOperatorMore = ViewBindings.findChildViewById(rootView, id);
      if (imageSearchSizeOperatorMore == null) {
        break missingId;
      }

      id = R.id.layout_search_size;
      LinearLayout layoutSearchSize = ViewBindings.findChildViewById(rootView, id);
      if (layoutSearchSize == null) {
        break missingId;
      }

      id = R.id.layout_search_size_operator;
      LinearLayout layoutSearchSizeOperator = ViewBindings.findChildViewById(rootView, id);
      if (layoutSearchSizeOperator == null) {
        break missingId;
      }

      id = R.id.text_search_size_operator;
      TextView textSearchSizeOperator = ViewBindings.findChildViewById(rootView, id);
      if (textSearchSizeOperator == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed, so no field of the binding is ever null.
      return new FragmentAdvancedSearchSizeBinding(rootView, editSearchSize,
          imageSearchSizeOperatorMore, layoutSearchSize, layoutSearchSizeOperator,
          textSearchSizeOperator);
    }
    // Looks up the resource name of the failed ID so the message is readable rather than a bare
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
