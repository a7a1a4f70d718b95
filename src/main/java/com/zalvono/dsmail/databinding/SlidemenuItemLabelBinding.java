/*
 * Binds a label entry of the slide menu: a label icon, a title, a count view and an indent Space
 * inside a LinearLayout root. Unlike the other row bindings, itemLayout is not looked up but is
 * the root itself, so the binding holds the same view in two fields. bind checks the four
 * remaining ids in order and throws, naming the first one absent.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.label.LabelIconView;

public final class SlidemenuItemLabelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final LabelIconView lvIcon;

  /**
   * Typed as a plain View, so any view type may sit at tv_item_count; to use it as text, callers
   * must cast it themselves.
   */
  @NonNull
  public final View tvItemCount;

  @NonNull
  public final TextView tvItemTitle;

  @NonNull
  public final Space vIndent;

  private SlidemenuItemLabelBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout itemLayout, @NonNull LabelIconView lvIcon, @NonNull View tvItemCount,
      @NonNull TextView tvItemTitle, @NonNull Space vIndent) {
    this.rootView = rootView;
    this.itemLayout = itemLayout;
    this.lvIcon = lvIcon;
    this.tvItemCount = tvItemCount;
    this.tvItemTitle = tvItemTitle;
    this.vIndent = vIndent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SlidemenuItemLabelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SlidemenuItemLabelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.slidemenu_item_label, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SlidemenuItemLabelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root view itself serves as the item layout
      LinearLayout itemLayout = (LinearLayout) rootView;

      // itemLayout is taken from the root by a cast before this point, so a root that is not a
      // LinearLayout has already failed with a ClassCastException before any id is checked.
      id = R.id.lv_icon;
      LabelIconView lvIcon = rootView.findViewById(id);
      if (lvIcon == null) {
        break missingId;
      }

      id = R.id.tv_item_count;
      View tvItemCount = rootView.findViewById(id);
      if (tvItemCount == null) {
        break missingId;
      }

      id = R.id.tv_item_title;
      TextView tvItemTitle = rootView.findViewById(id);
      if (tvItemTitle == null) {
        break missingId;
      }

      id = R.id.v_indent;
      Space vIndent = rootView.findViewById(id);
      if (vIndent == null) {
        break missingId;
      }

      // rootView and itemLayout end up as the same object, so getRoot() and itemLayout refer to
      // one view.
      return new SlidemenuItemLabelBinding((LinearLayout) rootView, itemLayout, lvIcon,
          tvItemCount, tvItemTitle, vIndent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
