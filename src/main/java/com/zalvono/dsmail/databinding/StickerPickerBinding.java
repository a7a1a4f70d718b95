/*
 * Binds the sticker picker: a LinearLayout root with a delete icon, four category choice
 * ImageViews and a ViewPager2. Both inflate overloads end in bind. bind looks up each child by id
 * in a fixed order. It either builds the holder with all six views, or throws NullPointerException
 * naming the first id it could not find. The fields are final and set only by the private
 * constructor, which bind calls only after every lookup succeeded.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.zalvono.dsmail.R;

public final class StickerPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView deleteIcon;

  @NonNull
  public final ImageView stickerChoiceDog;

  @NonNull
  public final ImageView stickerChoiceEmotion;

  @NonNull
  public final ImageView stickerChoiceFemale;

  @NonNull
  public final ImageView stickerChoiceMale;

  @NonNull
  public final ViewPager2 vpSticker;

  private StickerPickerBinding(@NonNull LinearLayout rootView, @NonNull ImageView deleteIcon,
      @NonNull ImageView stickerChoiceDog, @NonNull ImageView stickerChoiceEmotion,
      @NonNull ImageView stickerChoiceFemale, @NonNull ImageView stickerChoiceMale,
      @NonNull ViewPager2 vpSticker) {
    this.rootView = rootView;
    this.deleteIcon = deleteIcon;
    this.stickerChoiceDog = stickerChoiceDog;
    this.stickerChoiceEmotion = stickerChoiceEmotion;
    this.stickerChoiceFemale = stickerChoiceFemale;
    this.stickerChoiceMale = stickerChoiceMale;
    this.vpSticker = vpSticker;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StickerPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StickerPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches by hand, so bind gets the LinearLayout root; attachToParent
    // true with a null parent would throw in addView.
    View root = inflater.inflate(R.layout.sticker_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StickerPickerBinding bind(@NonNull View rootView) {
    // Tracks the id under lookup so the error path after the block knows which child was missing.
    int id;
    // Lookups run in order: delete_icon, then the dog, emotion, female and male choices, then
    // vp_sticker. The first null breaks out, so when several are missing only the earliest is
    // reported. For example, if both sticker_choice_female and vp_sticker are absent, the message
    // names sticker_choice_female.
    missingId: {
      id = R.id.delete_icon;
      ImageView deleteIcon = ViewBindings.findChildViewById(rootView, id);
      if (deleteIcon == null) {
        break missingId;
      }

      id = R.id.sticker_choice_dog;
      ImageView stickerChoiceDog = ViewBindings.findChildViewById(rootView, id);
      if (stickerChoiceDog == null) {
        break missingId;
      }

      id = R.id.sticker_choice_emotion;
      ImageView stickerChoiceEmotion = ViewBindings.findChildViewById(rootView, id);
      if (stickerChoiceEmotion == null) {
        break missingId;
      }

      id = R.id.sticker_choice_female;
      ImageView stickerChoiceFemale = ViewBindings.findChildViewById(rootView, id);
      if (stickerChoiceFemale == null) {
        break missingId;
      }

      id = R.id.sticker_choice_male;
      ImageView stickerChoiceMale = ViewBindings.findChildViewById(rootView, id);
      if (stickerChoiceMale == null) {
        break missingId;
      }

      id = R.id.vp_sticker;
      // findChildViewById is generic, so the cast to ViewPager2 happens at this assignment; a view
      // with this id of another type throws ClassCastException rather than breaking out.
      ViewPager2 vpSticker = ViewBindings.findChildViewById(rootView, id);
      if (vpSticker == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after every child lookup succeeded.
      return new StickerPickerBinding((LinearLayout) rootView, deleteIcon, stickerChoiceDog,
          stickerChoiceEmotion, stickerChoiceFemale, stickerChoiceMale, vpSticker);
    }
    // Converts the failing numeric id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
