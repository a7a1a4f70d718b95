/*
 * Binds the fragment_ai_suggestion layout. inflate builds the tree and passes its root to bind.
 * bind resolves thirteen required child views by id, in the order written, and stores them with
 * the root in an instance whose fields are all final. It looks up the same R.id.toolbar_icon and
 * R.id.toolbar_title ids as the loading-screen binding. A missing id ends bind with a
 * NullPointerException naming that id. A root that is not a ConstraintLayout fails the cast in the
 * final return.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.AIDeIdentifiedButton;

public final class FragmentAiSuggestionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView aiContentCaution;

  /**
   * Typed as the app's AIDeIdentifiedButton class. The assignment in bind casts the looked-up
   * view, so a view of another class under deIdentified_button fails with ClassCastException
   * rather than the missing-view exception.
   */
  @NonNull
  public final AIDeIdentifiedButton deIdentifiedButton;

  /**
   * Held as a plain View, so any widget class under R.id.divider satisfies bind.
   */
  @NonNull
  public final View divider;

  /**
   * A Guideline is a ConstraintLayout helper view. bind still requires one under
   * R.id.end_guideline, and likewise under start_guideline, like any other view.
   */
  @NonNull
  public final Guideline endGuideline;

  @NonNull
  public final AppCompatImageView leftChevron;

  @NonNull
  public final TextView promptButton;

  @NonNull
  public final AppCompatImageView rightChevron;

  /**
   * The binding sets nothing on this RecyclerView; it only holds the reference found under
   * rv_function_list.
   */
  @NonNull
  public final RecyclerView rvFunctionList;

  @NonNull
  public final Guideline startGuideline;

  @NonNull
  public final AppCompatImageView toolbarIcon;

  @NonNull
  public final TextView toolbarTitle;

  /**
   * Both use_new_button and use_origin_button are bound as TextView, so any TextView subclass in
   * the layout passes the lookup.
   */
  @NonNull
  public final TextView useNewButton;

  @NonNull
  public final TextView useOriginButton;

  private FragmentAiSuggestionBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView aiContentCaution, @NonNull AIDeIdentifiedButton deIdentifiedButton,
      @NonNull View divider, @NonNull Guideline endGuideline,
      @NonNull AppCompatImageView leftChevron, @NonNull TextView promptButton,
      @NonNull AppCompatImageView rightChevron, @NonNull RecyclerView rvFunctionList,
      @NonNull Guideline startGuideline, @NonNull AppCompatImageView toolbarIcon,
      @NonNull TextView toolbarTitle, @NonNull TextView useNewButton,
      @NonNull TextView useOriginButton) {
    this.rootView = rootView;
    this.aiContentCaution = aiContentCaution;
    this.deIdentifiedButton = deIdentifiedButton;
    this.divider = divider;
    this.endGuideline = endGuideline;
    this.leftChevron = leftChevron;
    this.promptButton = promptButton;
    this.rightChevron = rightChevron;
    this.rvFunctionList = rvFunctionList;
    this.startGuideline = startGuideline;
    this.toolbarIcon = toolbarIcon;
    this.toolbarTitle = toolbarTitle;
    this.useNewButton = useNewButton;
    this.useOriginButton = useOriginButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAiSuggestionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAiSuggestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when attaching is requested. The root is added
    // afterwards, so bind always receives the inflated root itself rather than the parent. A true
    // flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_ai_suggestion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAiSuggestionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.ai_content_caution;
      TextView aiContentCaution = ViewBindings.findChildViewById(rootView, id);
      if (aiContentCaution == null) {
        break missingId;
      }

      id = R.id.deIdentified_button;
      AIDeIdentifiedButton deIdentifiedButton = ViewBindings.findChildViewById(rootView, id);
      if (deIdentifiedButton == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.end_guideline;
      Guideline endGuideline = ViewBindings.findChildViewById(rootView, id);
      if (endGuideline == null) {
        break missingId;
      }

      id = R.id.left_chevron;
      AppCompatImageView leftChevron = ViewBindings.findChildViewById(rootView, id);
      if (leftChevron == null) {
        break missingId;
      }

      id = R.id.prompt_button;
      TextView promptButton = ViewBindings.findChildViewById(rootView, id);
      if (promptButton == null) {
        break missingId;
      }

      id = R.id.right_chevron;
      AppCompatImageView rightChevron = ViewBindings.findChildViewById(rootView, id);
      if (rightChevron == null) {
        break missingId;
      }

      id = R.id.rv_function_list;
      RecyclerView rvFunctionList = ViewBindings.findChildViewById(rootView, id);
      if (rvFunctionList == null) {
        break missingId;
      }

      id = R.id.start_guideline;
      Guideline startGuideline = ViewBindings.findChildViewById(rootView, id);
      if (startGuideline == null) {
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

      id = R.id.use_new_button;
      TextView useNewButton = ViewBindings.findChildViewById(rootView, id);
      if (useNewButton == null) {
        break missingId;
      }

      // This is the last check. The constructor runs only after all thirteen lookups succeed, so
      // no partly filled instance is ever built.
      id = R.id.use_origin_button;
      TextView useOriginButton = ViewBindings.findChildViewById(rootView, id);
      if (useOriginButton == null) {
        break missingId;
      }

      return new FragmentAiSuggestionBinding((ConstraintLayout) rootView, aiContentCaution,
          deIdentifiedButton, divider, endGuideline, leftChevron, promptButton, rightChevron,
          rvFunctionList, startGuideline, toolbarIcon, toolbarTitle, useNewButton, useOriginButton);
    }
    // Reached only by a break. id still holds the failing lookup's id, and getResourceName turns
    // it into the full resource name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
