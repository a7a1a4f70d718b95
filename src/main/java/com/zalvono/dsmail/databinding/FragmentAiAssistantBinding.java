/*
 * Binds the AI assistant screen, whose ConstraintLayout root holds a close button, a prompt
 * button, a RecyclerView listing functions, and a toolbar icon and title. The layout is inflated
 * detached and passed to bind, which looks up all five IDs under the root. The caller can also
 * have the root added to a parent. bind throws, naming the missing ID, if any view is absent.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class FragmentAiAssistantBinding implements ViewBinding {
  /**
   * Kept as ConstraintLayout so getRoot can return the concrete type, as the covariant override
   * allows.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView closeButton;

  /**
   * Typed as TextView, so any view under prompt_button that is not a TextView cannot be stored
   * here.
   */
  @NonNull
  public final TextView promptButton;

  @NonNull
  public final RecyclerView rvFunctionList;

  @NonNull
  public final AppCompatImageView toolbarIcon;

  @NonNull
  public final TextView toolbarTitle;

  private FragmentAiAssistantBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView closeButton, @NonNull TextView promptButton,
      @NonNull RecyclerView rvFunctionList, @NonNull AppCompatImageView toolbarIcon,
      @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.promptButton = promptButton;
    this.rvFunctionList = rvFunctionList;
    this.toolbarIcon = toolbarIcon;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAiAssistantBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAiAssistantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching; attachment happens through addView below only when asked.
    // With attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_ai_assistant, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAiAssistantBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // IDs are checked close, prompt, list, icon, title. If close_button exists but prompt_button
    // does not, id stays on R.id.prompt_button and the list is never looked up.
    missingId: {
      id = R.id.close_button;
      AppCompatImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.prompt_button;
      TextView promptButton = ViewBindings.findChildViewById(rootView, id);
      if (promptButton == null) {
        break missingId;
      }

      id = R.id.rv_function_list;
      RecyclerView rvFunctionList = ViewBindings.findChildViewById(rootView, id);
      if (rvFunctionList == null) {
        break missingId;
      }

      id = R.id.toolbar_icon;
      AppCompatImageView toolbarIcon = ViewBindings.findChildViewById(rootView, id);
      if (toolbarIcon == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout; a different root type would throw ClassCastException
      // instead of binding.
      return new FragmentAiAssistantBinding((ConstraintLayout) rootView, closeButton, promptButton,
          rvFunctionList, toolbarIcon, toolbarTitle);
    }
    // Converts the ID of the first missing view into its resource name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
