/*
 * Binds the AI language-choice screen: a ConstraintLayout root with back and close image buttons
 * and a RecyclerView of languages. inflate loads the layout without attaching it, optionally adds
 * it to a parent, and hands the root to bind. bind looks up the three views by ID and fails on the
 * first that is missing. The root is taken as the ConstraintLayout that getRoot returns.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class FragmentAiChooseLanguageBinding implements ViewBinding {
  /**
   * The inflated layout root, typed as ConstraintLayout through the cast in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView backButton;

  @NonNull
  public final AppCompatImageView closeButton;

  @NonNull
  public final RecyclerView rvLanguageList;

  private FragmentAiChooseLanguageBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView backButton, @NonNull AppCompatImageView closeButton,
      @NonNull RecyclerView rvLanguageList) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.closeButton = closeButton;
    this.rvLanguageList = rvLanguageList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAiChooseLanguageBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload for a detached root with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAiChooseLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false to the inflater so attachment is controlled only by attachToParent below. A
    // true flag with a null parent cannot succeed, since addView is called on parent.
    View root = inflater.inflate(R.layout.fragment_ai_choose_language, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAiChooseLanguageBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // Checked in order back, close, list. With back_button present and close_button absent, the
    // block exits with id equal to R.id.close_button, and the message names close_button, not
    // rv_language_list.
    missingId: {
      id = R.id.back_button;
      AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.close_button;
      AppCompatImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.rv_language_list;
      RecyclerView rvLanguageList = ViewBindings.findChildViewById(rootView, id);
      if (rvLanguageList == null) {
        break missingId;
      }

      // Built only when all three lookups found a view; the cast fixes the root type.
      return new FragmentAiChooseLanguageBinding((ConstraintLayout) rootView, backButton,
          closeButton, rvLanguageList);
    }
    // Produces the resource name of the missing view for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
