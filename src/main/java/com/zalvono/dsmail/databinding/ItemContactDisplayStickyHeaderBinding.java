/*
 * Binds the item_contact_display_sticky_header layout, whose ConstraintLayout root holds one
 * required title TextView. inflate builds the layout and passes its root to bind, and bind alone
 * can wrap a root inflated elsewhere. Because there is only one child to find, bind checks it
 * directly without a labelled block and throws a NullPointerException carrying the resource name
 * if the title is absent.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class ItemContactDisplayStickyHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView contactHeaderTitle;

  private ItemContactDisplayStickyHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView contactHeaderTitle) {
    this.rootView = rootView;
    this.contactHeaderTitle = contactHeaderTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContactDisplayStickyHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is returned detached and without parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContactDisplayStickyHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here on purpose, because the explicit addView below performs attaching when
    // it is requested.
    View root = inflater.inflate(R.layout.item_contact_display_sticky_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContactDisplayStickyHeaderBinding bind(@NonNull View rootView) {
    int id = R.id.contact_header_title;
    // The lookup searches the root's descendants for this id and gives null when no child has it.
    TextView contactHeaderTitle = ViewBindings.findChildViewById(rootView, id);
    if (contactHeaderTitle == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root cast requires the layout to keep a ConstraintLayout at its top.
    return new ItemContactDisplayStickyHeaderBinding((ConstraintLayout) rootView,
        contactHeaderTitle);
  }
}
