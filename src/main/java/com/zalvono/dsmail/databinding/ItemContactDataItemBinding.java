/*
 * Inflates or wraps the item_contact_data_item layout and keeps typed references to its
 * LinearLayout root and three required children: an editable SyEditText data field, a type
 * TextView and a delete icon. Both inflate overloads end in bind, and bind can also be called
 * alone on a root that was already inflated from the same layout. bind looks up each child by id
 * in declaration order and throws a NullPointerException naming the first id it cannot find, so a
 * binding that is returned always has every field set.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;
import com.zalvono.sylib.widget.SyEditText;

public final class ItemContactDataItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SyEditText contactItemData;

  @NonNull
  public final TextView contactItemType;

  @NonNull
  public final AppCompatImageView ivDelete;

  private ItemContactDataItemBinding(@NonNull LinearLayout rootView,
      @NonNull SyEditText contactItemData, @NonNull TextView contactItemType,
      @NonNull AppCompatImageView ivDelete) {
    this.rootView = rootView;
    this.contactItemData = contactItemData;
    this.contactItemType = contactItemType;
    this.ivDelete = ivDelete;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContactDataItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater has no parent to build layout params from, so the root's
    // own layout params are dropped and the caller must add the view to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContactDataItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false lets the inflater build layout params from the parent,
    // while the explicit addView below decides attachment, so the view is added at most once.
    View root = inflater.inflate(R.layout.item_contact_data_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContactDataItemBinding bind(@NonNull View rootView) {
    // id holds the first child that could not be found, for the error message.
    int id;
    missingId: {
      id = R.id.contact_item_data;
      SyEditText contactItemData = ViewBindings.findChildViewById(rootView, id);
      if (contactItemData == null) {
        break missingId;
      }

      id = R.id.contact_item_type;
      TextView contactItemType = ViewBindings.findChildViewById(rootView, id);
      if (contactItemType == null) {
        break missingId;
      }

      id = R.id.iv_delete;
      AppCompatImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; a root from another layout fails
      // here with a ClassCastException.
      return new ItemContactDataItemBinding((LinearLayout) rootView, contactItemData,
          contactItemType, ivDelete);
    }
    // Reached only through a break; getResourceName turns the numeric id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
