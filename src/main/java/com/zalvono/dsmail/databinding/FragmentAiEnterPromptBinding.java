/*
 * Binds the AI prompt-entry screen: a ConstraintLayout root with a toolbar icon and title, a close
 * button, an output-language title and name, and a nested prompt layout that holds the text input
 * and a submit button. inflate loads the layout detached, adds it to a parent only on request, and
 * then calls bind on the root. bind checks eight IDs in a fixed order. It returns a binding only
 * when each of them resolves, and otherwise throws a NullPointerException naming the first missing
 * ID. A binding gives direct typed access to every one of these views.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class FragmentAiEnterPromptBinding implements ViewBinding {
  /**
   * The layout root from inflate or the view given to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView closeButton;

  @NonNull
  public final TextView outputLanguageName;

  @NonNull
  public final TextView outputLanguageTitle;

  /**
   * The editable prompt input. Its type is EditText, unlike the plain TextView fields, so callers
   * can read and change the entered text.
   */
  @NonNull
  public final EditText promptBar;

  /**
   * A second ConstraintLayout found inside the root by its own ID; it is separate from rootView,
   * even though both have the same type.
   */
  @NonNull
  public final ConstraintLayout promptLayout;

  @NonNull
  public final AppCompatImageView submitButton;

  @NonNull
  public final AppCompatImageView toolbarIcon;

  @NonNull
  public final TextView toolbarTitle;

  private FragmentAiEnterPromptBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView closeButton, @NonNull TextView outputLanguageName,
      @NonNull TextView outputLanguageTitle, @NonNull EditText promptBar,
      @NonNull ConstraintLayout promptLayout, @NonNull AppCompatImageView submitButton,
      @NonNull AppCompatImageView toolbarIcon, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.outputLanguageName = outputLanguageName;
    this.outputLanguageTitle = outputLanguageTitle;
    this.promptBar = promptBar;
    this.promptLayout = promptLayout;
    this.submitButton = submitButton;
    this.toolbarIcon = toolbarIcon;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAiEnterPromptBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment; the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAiEnterPromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; addView below does it only when attachToParent is true, which
    // then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_ai_enter_prompt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAiEnterPromptBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // Eight lookups run in field order. If the first three succeed but prompt_bar is missing, id
    // holds R.id.prompt_bar when the block exits. The other four views are then never looked up,
    // and the exception names prompt_bar.
    missingId: {
      id = R.id.close_button;
      AppCompatImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.output_language_name;
      TextView outputLanguageName = ViewBindings.findChildViewById(rootView, id);
      if (outputLanguageName == null) {
        break missingId;
      }

      id = R.id.output_language_title;
      TextView outputLanguageTitle = ViewBindings.findChildViewById(rootView, id);
      if (outputLanguageTitle == null) {
        break missingId;
      }

      id = R.id.prompt_bar;
      EditText promptBar = ViewBindings.findChildViewById(rootView, id);
      if (promptBar == null) {
        break missingId;
      }

      // The nested layout is looked up under the root like any other view.
      id = R.id.prompt_layout;
      ConstraintLayout promptLayout = ViewBindings.findChildViewById(rootView, id);
      if (promptLayout == null) {
        break missingId;
      }

      id = R.id.submit_button;
      AppCompatImageView submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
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

      // Every argument is non-null at this point, because each failed lookup leaves the block
      // before reaching here.
      return new FragmentAiEnterPromptBinding((ConstraintLayout) rootView, closeButton,
          outputLanguageName, outputLanguageTitle, promptBar, promptLayout, submitButton,
          toolbarIcon, toolbarTitle);
    }
    // Maps the failing ID to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
