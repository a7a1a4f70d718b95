/*
 * Holds typed references to the item_participant layout: a LinearLayout root containing a
 * NameIconView, a description TextView and a delete ImageView. bind resolves the three children in
 * that order and throws for the first one it cannot find. Otherwise the private constructor stores
 * them in final fields, so a holder always has all three.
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
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.nameicon.NameIconView;

public final class ItemParticipantBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final NameIconView nameIcon;

  @NonNull
  public final TextView description;

  @NonNull
  public final ImageView deleteIcon;

  private ItemParticipantBinding(@NonNull LinearLayout rootView, @NonNull NameIconView nameIcon, @NonNull TextView description, @NonNull ImageView deleteIcon) {
    this.rootView = rootView;
    this.nameIcon = nameIcon;
    this.description = description;
    this.deleteIcon = deleteIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemParticipantBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemParticipantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so parent only supplies layout params; the root is added to parent
    // afterwards when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_participant, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemParticipantBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.name_icon;
      // The lookup's type comes from the assignment, so a view with this id that is not a
      // NameIconView fails with ClassCastException.
      NameIconView nameIcon = ViewBindings.findChildViewById(rootView, id);
      if (nameIcon == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.delete_icon;
      ImageView deleteIcon = ViewBindings.findChildViewById(rootView, id);
      if (deleteIcon == null) {
        break missingId;
      }

      // Built only when all three lookups returned non-null views.
      return new ItemParticipantBinding((LinearLayout) rootView, nameIcon, description, deleteIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
