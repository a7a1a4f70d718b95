/*
 * Binds the front face of a label row: two check images, a label icon and a title text inside a
 * LinearLayout root. It can inflate its own layout, or bind a view that is already inflated, as
 * ItemLabelBinding does with the row's item_layout child. bind checks the four ids in field order
 * and throws a NullPointerException naming the first one absent.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.label.LabelIconView;

public final class ItemLabelFrontBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivCheck;

  @NonNull
  public final ImageView ivCheckMultiState;

  @NonNull
  public final LabelIconView lvIcon;

  @NonNull
  public final TextView tvItemTitle;

  private ItemLabelFrontBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivCheck,
      @NonNull ImageView ivCheckMultiState, @NonNull LabelIconView lvIcon,
      @NonNull TextView tvItemTitle) {
    this.rootView = rootView;
    this.ivCheck = ivCheck;
    this.ivCheckMultiState = ivCheckMultiState;
    this.lvIcon = lvIcon;
    this.tvItemTitle = tvItemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLabelFrontBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLabelFrontBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_label_front, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView may be a child of a larger row rather than a freshly inflated layout, so the lookups
   * search only that view and its descendants.
   */
  @NonNull
  public static ItemLabelFrontBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each step records its id before the lookup, so the shared error path after the block can
      // name whichever view came back null.
      id = R.id.iv_check;
      ImageView ivCheck = rootView.findViewById(id);
      if (ivCheck == null) {
        break missingId;
      }

      id = R.id.iv_check_multi_state;
      ImageView ivCheckMultiState = rootView.findViewById(id);
      if (ivCheckMultiState == null) {
        break missingId;
      }

      id = R.id.lv_icon;
      LabelIconView lvIcon = rootView.findViewById(id);
      if (lvIcon == null) {
        break missingId;
      }

      id = R.id.tv_item_title;
      TextView tvItemTitle = rootView.findViewById(id);
      if (tvItemTitle == null) {
        break missingId;
      }

      // When bound from ItemLabelBinding, the nested item_layout view must also be a LinearLayout
      // for this cast to succeed.
      return new ItemLabelFrontBinding((LinearLayout) rootView, ivCheck, ivCheckMultiState, lvIcon,
          tvItemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
