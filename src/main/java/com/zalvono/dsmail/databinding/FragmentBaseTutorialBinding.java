/*
 * Binds fragment_base_tutorial, whose root is a ScrollView rather than the ConstraintLayout used
 * by the other bindings here. Because of this, getRoot returns ScrollView and bind casts to it.
 * bind looks up two TextView buttons, an icon and two text views in order. It either returns a
 * fully populated instance or throws a NullPointerException naming the first missing id. inflate
 * only creates the tree and delegates to bind.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class FragmentBaseTutorialBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * btnLater and btnTryIt are bound as TextView, so a Button, which extends TextView, also passes
   * the lookup.
   */
  @NonNull
  public final TextView btnLater;

  @NonNull
  public final TextView btnTryIt;

  @NonNull
  public final AppCompatImageView ivIcon;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvTitle;

  private FragmentBaseTutorialBinding(@NonNull ScrollView rootView, @NonNull TextView btnLater,
      @NonNull TextView btnTryIt, @NonNull AppCompatImageView ivIcon,
      @NonNull TextView tvDescription, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnLater = btnLater;
    this.btnTryIt = btnTryIt;
    this.ivIcon = ivIcon;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
  }

  /**
   * The return type is narrowed to ScrollView, so callers get scroll methods without a cast while
   * the ViewBinding getRoot contract still holds.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBaseTutorialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBaseTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; if attachToParent is true, the root is added to parent afterwards,
    // which then must be non-null.
    View root = inflater.inflate(R.layout.fragment_base_tutorial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBaseTutorialBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btn_later;
      TextView btnLater = ViewBindings.findChildViewById(rootView, id);
      if (btnLater == null) {
        break missingId;
      }

      id = R.id.btn_try_it;
      TextView btnTryIt = ViewBindings.findChildViewById(rootView, id);
      if (btnTryIt == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      AppCompatImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Casts to ScrollView. A layout whose root is another class passes every lookup and then
      // fails here with ClassCastException.
      return new FragmentBaseTutorialBinding((ScrollView) rootView, btnLater, btnTryIt, ivIcon,
          tvDescription, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
