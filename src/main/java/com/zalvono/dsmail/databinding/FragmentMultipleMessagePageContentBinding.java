/*
 * Binds the content of a message page inside a ConstraintLayout root: a SwipeRefreshLayout, a
 * MessageViewRecyclerView, a QuickComposeLayout, a sticker picker from an included layout, a
 * nested ConstraintLayout and two FrameLayouts. bind looks up seven ids in a fixed order, wraps
 * the sticker picker in its own binding, and builds the object only if every lookup succeeded. The
 * first missing id is reported by resource name in a NullPointerException, and both inflate
 * overloads end in bind.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.composer.QuickComposeLayout;
import com.zalvono.dsmail.widget.messageview.MessageViewRecyclerView;

public final class FragmentMultipleMessagePageContentBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout containerPrint;

  /**
   * A separate ConstraintLayout found by its own id under the root, not the root itself.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final FrameLayout progressBarHolder;

  @NonNull
  public final QuickComposeLayout quickCompose;

  @NonNull
  public final MessageViewRecyclerView rvMessageList;

  /**
   * Nested binding for the included sticker picker; its inner views are reached through this
   * object.
   */
  @NonNull
  public final StickerPickerBinding stickerPicker;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  /**
   * Private; bind calls it only once all seven views have been found.
   */
  private FragmentMultipleMessagePageContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout containerPrint, @NonNull ConstraintLayout contentLayout,
      @NonNull FrameLayout progressBarHolder, @NonNull QuickComposeLayout quickCompose,
      @NonNull MessageViewRecyclerView rvMessageList, @NonNull StickerPickerBinding stickerPicker,
      @NonNull SwipeRefreshLayout swipeContainer) {
    this.rootView = rootView;
    this.containerPrint = containerPrint;
    this.contentLayout = contentLayout;
    this.progressBarHolder = progressBarHolder;
    this.quickCompose = quickCompose;
    this.rvMessageList = rvMessageList;
    this.stickerPicker = stickerPicker;
    this.swipeContainer = swipeContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMultipleMessagePageContentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not applied at inflation time.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMultipleMessagePageContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind always receives the layout root; when attachToParent is true,
    // parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_multiple_message_page_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMultipleMessagePageContentBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // A break from any check jumps past the constructor to the error path, with id still set to
    // the lookup that failed.
    missingId: {
      id = R.id.container_print;
      FrameLayout containerPrint = ViewBindings.findChildViewById(rootView, id);
      if (containerPrint == null) {
        break missingId;
      }

      id = R.id.content_layout;
      // Typed ConstraintLayout, so the view with this id must be one or the assignment throws
      // ClassCastException.
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.progressBarHolder;
      FrameLayout progressBarHolder = ViewBindings.findChildViewById(rootView, id);
      if (progressBarHolder == null) {
        break missingId;
      }

      id = R.id.quick_compose;
      // Custom view type; the view found under quick_compose must be a QuickComposeLayout for this
      // assignment to succeed.
      QuickComposeLayout quickCompose = ViewBindings.findChildViewById(rootView, id);
      if (quickCompose == null) {
        break missingId;
      }

      id = R.id.rv_message_list;
      MessageViewRecyclerView rvMessageList = ViewBindings.findChildViewById(rootView, id);
      if (rvMessageList == null) {
        break missingId;
      }

      id = R.id.sticker_picker;
      View stickerPicker = ViewBindings.findChildViewById(rootView, id);
      if (stickerPicker == null) {
        break missingId;
      }
      // Wrapped only after the null check, so the nested bind never sees a missing view.
      StickerPickerBinding binding_stickerPicker = StickerPickerBinding.bind(stickerPicker);

      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      // Reached only after all seven lookups; the root cast expects a ConstraintLayout and throws
      // ClassCastException for any other root.
      return new FragmentMultipleMessagePageContentBinding((ConstraintLayout) rootView,
          containerPrint, contentLayout, progressBarHolder, quickCompose, rvMessageList,
          binding_stickerPicker, swipeContainer);
    }
    // Only the first missing id is named; for example, if both quick_compose and swipe_container
    // are absent, quick_compose is reported, because it is checked earlier.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
