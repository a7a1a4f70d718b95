/*
 * Binds the item_calendar_detail_participant layout. It holds two ImageFilterViews and two
 * TextViews under a ConstraintLayout root. inflate inflates the tree and hands it to bind. bind
 * looks up each child in the order of the fields and builds the binding through the private
 * constructor only when all four are found. Otherwise it throws NullPointerException naming the
 * first id not found, so no field of a returned binding is ever null.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class ItemCalendarDetailParticipantBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * ImageFilterView is ConstraintLayout's ImageView subclass. Keeping the field typed to it lets
   * callers use its extra image properties without a cast.
   */
  @NonNull
  public final ImageFilterView participantAvatarBackground;

  @NonNull
  public final TextView participantCharacter;

  @NonNull
  public final TextView participantDescription;

  @NonNull
  public final ImageFilterView participantStatus;

  /**
   * Private, so the only way to get an instance is through bind, which guarantees all four
   * arguments are non-null.
   */
  private ItemCalendarDetailParticipantBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageFilterView participantAvatarBackground,
      @NonNull TextView participantCharacter, @NonNull TextView participantDescription,
      @NonNull ImageFilterView participantStatus) {
    this.rootView = rootView;
    this.participantAvatarBackground = participantAvatarBackground;
    this.participantCharacter = participantCharacter;
    this.participantDescription = participantDescription;
    this.participantStatus = participantStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCalendarDetailParticipantBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCalendarDetailParticipantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed so the inflater can build matching layout params. Attaching happens only
    // through addView below, so bind always receives the inflated root.
    View root = inflater.inflate(R.layout.item_calendar_detail_participant, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCalendarDetailParticipantBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Order matters for the error only. For example, if participant_character and
    // participant_status are both absent, the exception names participant_character because it is
    // checked first.
    missingId: {
      id = R.id.participant_avatar_background;
      ImageFilterView participantAvatarBackground = ViewBindings.findChildViewById(rootView, id);
      if (participantAvatarBackground == null) {
        break missingId;
      }

      id = R.id.participant_character;
      TextView participantCharacter = ViewBindings.findChildViewById(rootView, id);
      if (participantCharacter == null) {
        break missingId;
      }

      id = R.id.participant_description;
      TextView participantDescription = ViewBindings.findChildViewById(rootView, id);
      if (participantDescription == null) {
        break missingId;
      }

      id = R.id.participant_status;
      ImageFilterView participantStatus = ViewBindings.findChildViewById(rootView, id);
      if (participantStatus == null) {
        break missingId;
      }

      // All four children have been found, so the only failure left is the cast of a root that is
      // not a ConstraintLayout.
      return new ItemCalendarDetailParticipantBinding((ConstraintLayout) rootView,
          participantAvatarBackground, participantCharacter, participantDescription,
          participantStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
