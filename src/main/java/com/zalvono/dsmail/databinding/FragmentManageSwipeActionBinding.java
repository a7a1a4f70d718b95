/*
 * Holds typed references to a swipe-action settings screen: a toolbar, three MaterialButtons, two
 * MaterialButtonToggleGroups, three summary blocks of the same included type and a divider. bind
 * walks ten ids in a fixed order, wraps the four included layouts in their own binding types, and
 * constructs the object only after every lookup succeeded. Both inflate overloads funnel into
 * bind. The first missing id ends the walk and is reported by resource name in a
 * NullPointerException.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.zalvono.dsmail.R;

public final class FragmentManageSwipeActionBinding implements ViewBinding {
  private final LinearLayout rootView;

  /**
   * Nested binding for an included divider layout, not the divider view itself.
   */
  @NonNull
  public final ItemDividerOverLightBinding divider;

  @NonNull
  public final MaterialButton leftFirstButton;

  /**
   * leftFirstSummary, rightFirstSummary and rightSecondSummary share the
   * ItemSwipeOptionSummaryBinding type, so each wraps its own instance of the same included layout
   * and their inner views are told apart only by which field is used.
   */
  @NonNull
  public final ItemSwipeOptionSummaryBinding leftFirstSummary;

  @NonNull
  public final MaterialButton rightFirstButton;

  @NonNull
  public final ItemSwipeOptionSummaryBinding rightFirstSummary;

  @NonNull
  public final MaterialButton rightSecondButton;

  @NonNull
  public final ItemSwipeOptionSummaryBinding rightSecondSummary;

  @NonNull
  public final MaterialButtonToggleGroup swipeLeftButtonGroup;

  @NonNull
  public final MaterialButtonToggleGroup swipeRightButtonGroup;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private; the only caller is bind, after every argument has been found.
   */
  private FragmentManageSwipeActionBinding(@NonNull LinearLayout rootView,
      @NonNull ItemDividerOverLightBinding divider, @NonNull MaterialButton leftFirstButton,
      @NonNull ItemSwipeOptionSummaryBinding leftFirstSummary,
      @NonNull MaterialButton rightFirstButton,
      @NonNull ItemSwipeOptionSummaryBinding rightFirstSummary,
      @NonNull MaterialButton rightSecondButton,
      @NonNull ItemSwipeOptionSummaryBinding rightSecondSummary,
      @NonNull MaterialButtonToggleGroup swipeLeftButtonGroup,
      @NonNull MaterialButtonToggleGroup swipeRightButtonGroup, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.divider = divider;
    this.leftFirstButton = leftFirstButton;
    this.leftFirstSummary = leftFirstSummary;
    this.rightFirstButton = rightFirstButton;
    this.rightFirstSummary = rightFirstSummary;
    this.rightSecondButton = rightSecondButton;
    this.rightSecondSummary = rightSecondSummary;
    this.swipeLeftButtonGroup = swipeLeftButtonGroup;
    this.swipeRightButtonGroup = swipeRightButtonGroup;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentManageSwipeActionBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the view without a parent, so the root's layout_ attributes have nothing to resolve
    // against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentManageSwipeActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached even when attachToParent is true, so bind receives the layout root
    // itself; the root is then added by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_manage_swipe_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentManageSwipeActionBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // A break from any check below leaves this block with id set to the view that was not found,
    // skipping the constructor call entirely.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }
      // Wrapped only after the null check, so the nested bind never sees a missing view.
      ItemDividerOverLightBinding binding_divider = ItemDividerOverLightBinding.bind(divider);

      id = R.id.left_first_button;
      MaterialButton leftFirstButton = ViewBindings.findChildViewById(rootView, id);
      if (leftFirstButton == null) {
        break missingId;
      }

      id = R.id.left_first_summary;
      View leftFirstSummary = ViewBindings.findChildViewById(rootView, id);
      if (leftFirstSummary == null) {
        break missingId;
      }
      // Same check-then-wrap order as for the divider; this and the two other summary lookups each
      // use a distinct id even though they share one binding type.
      ItemSwipeOptionSummaryBinding binding_leftFirstSummary = ItemSwipeOptionSummaryBinding.bind(leftFirstSummary);

      id = R.id.right_first_button;
      MaterialButton rightFirstButton = ViewBindings.findChildViewById(rootView, id);
      if (rightFirstButton == null) {
        break missingId;
      }

      id = R.id.right_first_summary;
      View rightFirstSummary = ViewBindings.findChildViewById(rootView, id);
      if (rightFirstSummary == null) {
        break missingId;
      }
      ItemSwipeOptionSummaryBinding binding_rightFirstSummary = ItemSwipeOptionSummaryBinding.bind(rightFirstSummary);

      id = R.id.right_second_button;
      MaterialButton rightSecondButton = ViewBindings.findChildViewById(rootView, id);
      if (rightSecondButton == null) {
        break missingId;
      }

      id = R.id.right_second_summary;
      View rightSecondSummary = ViewBindings.findChildViewById(rootView, id);
      if (rightSecondSummary == null) {
        break missingId;
      }
      ItemSwipeOptionSummaryBinding binding_rightSecondSummary = ItemSwipeOptionSummaryBinding.bind(rightSecondSummary);

      id = R.id.swipe_left_button_group;
      MaterialButtonToggleGroup swipeLeftButtonGroup = ViewBindings.findChildViewById(rootView, id);
      if (swipeLeftButtonGroup == null) {
        break missingId;
      }

      id = R.id.swipe_right_button_group;
      MaterialButtonToggleGroup swipeRightButtonGroup = ViewBindings.findChildViewById(rootView, id);
      if (swipeRightButtonGroup == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all ten lookups; the root cast expects the layout to be rooted in a
      // LinearLayout and throws ClassCastException for any other root type.
      return new FragmentManageSwipeActionBinding((LinearLayout) rootView, binding_divider,
          leftFirstButton, binding_leftFirstSummary, rightFirstButton, binding_rightFirstSummary,
          rightSecondButton, binding_rightSecondSummary, swipeLeftButtonGroup,
          swipeRightButtonGroup, toolbar);
    }
    // getResourceName turns the integer id into its full resource name for the message; for
    // instance, if left_first_summary is the first absent view in the order above, that name is
    // reported even if later ones are missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
