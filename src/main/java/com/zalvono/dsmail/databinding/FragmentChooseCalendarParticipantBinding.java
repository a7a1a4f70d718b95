/*
 * Binds the screen for choosing calendar participants: a search field, lists of candidates and
 * chosen participants, an empty-state group and a toolbar. inflate builds
 * R.layout.fragment_choose_calendar_participant and passes the root to bind. bind checks eight
 * required views in a fixed order and throws naming the first one absent; otherwise it builds the
 * binding through the private constructor. Two lists of the same type are held side by side, so
 * candidateList and participantList are told apart only by their ids.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zalvono.dsmail.R;

public final class FragmentChooseCalendarParticipantBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same type as participantList. Swapping the two in the constructor or in bind would compile
   * without complaint.
   */
  @NonNull
  public final RecyclerView candidateList;

  /**
   * A ConstraintLayout Group helper, looked up like any other child. Changing its visibility
   * applies to the views it references.
   */
  @NonNull
  public final Group empty;

  @NonNull
  public final ImageView emptyIcon;

  @NonNull
  public final TextView emptyText;

  /**
   * The text field inside searchView. It is bound separately because text is read and edited on
   * the field, while searchView is its TextInputLayout wrapper.
   */
  @NonNull
  public final TextInputEditText input;

  @NonNull
  public final RecyclerView participantList;

  @NonNull
  public final TextInputLayout searchView;

  @NonNull
  public final Toolbar toolbar;

  private FragmentChooseCalendarParticipantBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView candidateList, @NonNull Group empty, @NonNull ImageView emptyIcon,
      @NonNull TextView emptyText, @NonNull TextInputEditText input,
      @NonNull RecyclerView participantList, @NonNull TextInputLayout searchView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.candidateList = candidateList;
    this.empty = empty;
    this.emptyIcon = emptyIcon;
    this.emptyText = emptyText;
    this.input = input;
    this.participantList = participantList;
    this.searchView = searchView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChooseCalendarParticipantBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChooseCalendarParticipantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout's root, not parent, because attachToRoot is false. When attachToParent is
    // true, parent must be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.fragment_choose_calendar_participant, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChooseCalendarParticipantBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.candidate_list;
      RecyclerView candidateList = ViewBindings.findChildViewById(rootView, id);
      if (candidateList == null) {
        break missingId;
      }

      id = R.id.empty;
      // A Group lives beneath the root like the views it controls, so findChildViewById finds it
      // the same way.
      Group empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.empty_icon;
      ImageView emptyIcon = ViewBindings.findChildViewById(rootView, id);
      if (emptyIcon == null) {
        break missingId;
      }

      id = R.id.empty_text;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.input;
      // Typed TextInputEditText, so a plain EditText under the input id fails with
      // ClassCastException at this assignment.
      TextInputEditText input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      id = R.id.participant_list;
      RecyclerView participantList = ViewBindings.findChildViewById(rootView, id);
      if (participantList == null) {
        break missingId;
      }

      id = R.id.search_view;
      TextInputLayout searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Only reached when all eight lookups return non-null. The cast then requires the root to be
      // a ConstraintLayout.
      return new FragmentChooseCalendarParticipantBinding((ConstraintLayout) rootView,
          candidateList, empty, emptyIcon, emptyText, input, participantList, searchView, toolbar);
    }
    // Reached only by a break. For example, a missing empty_icon after candidate_list and empty
    // were found leaves id at R.id.empty_icon, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
