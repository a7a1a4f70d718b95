/*
 * Binds a single quick-reply template row: a FrameLayout root with a swipe-delete container, an
 * inner LinearLayout item, an editable template text, a drag handle and a delete image. Unlike the
 * label and mailbox rows, the item layout is held as a plain view, not through a nested binding.
 * inflate creates the row, and bind looks up the five ids in order, throwing with the name of the
 * first absent id.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.swipe.SwipeDeleteLayout;
import com.zalvono.sylib.widget.SyEditText;

public final class ItemQuickReplyTemplateBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView delete;

  @NonNull
  public final ImageView dragHandle;

  @NonNull
  public final SyEditText etQuickReplyTemplate;

  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final SwipeDeleteLayout swipeDeleteLayout;

  private ItemQuickReplyTemplateBinding(@NonNull FrameLayout rootView, @NonNull ImageView delete,
      @NonNull ImageView dragHandle, @NonNull SyEditText etQuickReplyTemplate,
      @NonNull LinearLayout itemLayout, @NonNull SwipeDeleteLayout swipeDeleteLayout) {
    this.rootView = rootView;
    this.delete = delete;
    this.dragHandle = dragHandle;
    this.etQuickReplyTemplate = etQuickReplyTemplate;
    this.itemLayout = itemLayout;
    this.swipeDeleteLayout = swipeDeleteLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemQuickReplyTemplateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent is carried out by an explicit addView after inflation, so a true flag needs a
   * non-null parent; otherwise parent.addView throws a NullPointerException.
   */
  @NonNull
  public static ItemQuickReplyTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_quick_reply_template, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemQuickReplyTemplateBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookup order decides which id is reported when several are missing. With both
      // drag_handle and item_layout absent, drag_handle is named because it is checked earlier.
      id = R.id.delete;
      ImageView delete = rootView.findViewById(id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.drag_handle;
      ImageView dragHandle = rootView.findViewById(id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.et_quick_reply_template;
      SyEditText etQuickReplyTemplate = rootView.findViewById(id);
      if (etQuickReplyTemplate == null) {
        break missingId;
      }

      id = R.id.item_layout;
      LinearLayout itemLayout = rootView.findViewById(id);
      if (itemLayout == null) {
        break missingId;
      }

      id = R.id.swipe_delete_layout;
      SwipeDeleteLayout swipeDeleteLayout = rootView.findViewById(id);
      if (swipeDeleteLayout == null) {
        break missingId;
      }

      // The root must be a FrameLayout for this cast to succeed; the swipe layout and item layout
      // are found beneath it.
      return new ItemQuickReplyTemplateBinding((FrameLayout) rootView, delete, dragHandle,
          etQuickReplyTemplate, itemLayout, swipeDeleteLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
