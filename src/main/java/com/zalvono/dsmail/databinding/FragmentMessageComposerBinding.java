/*
 * Binds the message composer layout: a toolbar, a ComposerDragLayer, and a bottom bar and sticker
 * picker taken from included layouts. bind looks these up in order, throwing with the name of the
 * first missing id, and both inflate overloads end there. composerRootLayout is not looked up at
 * all but is the root view itself, so it and getRoot return the same object.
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

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.composer.ComposerDragLayer;

public final class FragmentMessageComposerBinding implements ViewBinding {
  private final LinearLayout rootView;

  /**
   * Nested binding for the included bottom bar layout; its own views are reached through this
   * object.
   */
  @NonNull
  public final LayoutComposerBottomBarBinding composerBottomBar;

  @NonNull
  public final ComposerDragLayer composerDragLayer;

  /**
   * Always the same object as rootView, assigned from it in bind without any lookup.
   */
  @NonNull
  public final LinearLayout composerRootLayout;

  @NonNull
  public final StickerPickerBinding stickerPicker;

  @NonNull
  public final Toolbar toolbar;

  private FragmentMessageComposerBinding(@NonNull LinearLayout rootView,
      @NonNull LayoutComposerBottomBarBinding composerBottomBar,
      @NonNull ComposerDragLayer composerDragLayer, @NonNull LinearLayout composerRootLayout,
      @NonNull StickerPickerBinding stickerPicker, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.composerBottomBar = composerBottomBar;
    this.composerDragLayer = composerDragLayer;
    this.composerRootLayout = composerRootLayout;
    this.stickerPicker = stickerPicker;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMessageComposerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root's layout_ attributes are not applied until the view is added
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMessageComposerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind always gets the layout root; attaching afterwards by addView
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_message_composer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMessageComposerBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Any break below jumps past the constructor to the error path, with id holding the lookup
    // that failed.
    missingId: {
      id = R.id.composer_bottom_bar;
      View composerBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (composerBottomBar == null) {
        break missingId;
      }
      LayoutComposerBottomBarBinding binding_composerBottomBar = LayoutComposerBottomBarBinding.bind(composerBottomBar);

      id = R.id.composer_drag_layer;
      ComposerDragLayer composerDragLayer = ViewBindings.findChildViewById(rootView, id);
      if (composerDragLayer == null) {
        break missingId;
      }

      // No lookup here because this field is the root itself; unlike the other casts, this one
      // runs before the sticker picker and toolbar lookups, so a root that is not a LinearLayout
      // throws ClassCastException at this point.
      LinearLayout composerRootLayout = (LinearLayout) rootView;

      id = R.id.sticker_picker;
      View stickerPicker = ViewBindings.findChildViewById(rootView, id);
      if (stickerPicker == null) {
        break missingId;
      }
      StickerPickerBinding binding_stickerPicker = StickerPickerBinding.bind(stickerPicker);

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new FragmentMessageComposerBinding((LinearLayout) rootView, binding_composerBottomBar,
          composerDragLayer, composerRootLayout, binding_stickerPicker, toolbar);
    }
    // Only the first missing view is named; for example, if sticker_picker and toolbar are both
    // absent, sticker_picker is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
