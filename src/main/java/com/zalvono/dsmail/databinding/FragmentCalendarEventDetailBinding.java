/*
 * Gives typed, non-null fields for the views of the fragment_calendar_event_detail layout, so
 * callers reach them without looking them up by id again. A caller either inflates the layout with
 * one of the two inflate methods, which both end in bind, or passes a root that is already
 * inflated straight to bind. bind searches that root's hierarchy for each required id in a fixed
 * order. On the first id that is absent it throws an exception naming that id; only when every
 * lookup succeeds does it build an instance. The fields are set once in the private constructor,
 * and getRoot hands back the top ConstraintLayout.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.zalvono.dsmail.R;

/**
 * Instances come only from bind, because the constructor is private, so every instance was checked
 * to have a view behind each field. All fields are final, so one instance stays tied to one
 * inflated view tree; inflating again needs a new binding.
 */
public final class FragmentCalendarEventDetailBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which is the accessor ViewBinding requires. It is
   * the same object that was passed to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field below is non-null because bind returns early with an exception if any lookup
   * fails. A field may still point to a view that the layout keeps hidden or empty; that state is
   * not checked here.
   */
  @NonNull
  public final TextView alert;

  @NonNull
  public final ImageView alertIcon;

  @NonNull
  public final ConstraintLayout alertLayout;

  @NonNull
  public final TextView alertTitle;

  @NonNull
  public final ImageView attachmentIcon;

  @NonNull
  public final ConstraintLayout attachmentLayout;

  @NonNull
  public final RecyclerView attachmentList;

  @NonNull
  public final TextView attachmentTitle;

  @NonNull
  public final ImageView btnExpandParticipant;

  @NonNull
  public final TextView calendar;

  @NonNull
  public final ImageView calendarBarColor;

  /**
   * A Guideline is a ConstraintLayout helper used for positioning; it is looked up like any other
   * view but holds no content of its own.
   */
  @NonNull
  public final Guideline calendarBarColorGuideline;

  /**
   * ImageFilterView is the ConstraintLayout image view, so callers get its extra image methods on
   * top of those of ImageView.
   */
  @NonNull
  public final ImageFilterView calendarIcon;

  @NonNull
  public final ConstraintLayout calendarLayout;

  @NonNull
  public final TextView calendarTitle;

  @NonNull
  public final TextView descriptionContent;

  @NonNull
  public final ImageView descriptionIcon;

  @NonNull
  public final ConstraintLayout descriptionLayout;

  @NonNull
  public final TextView descriptionTitle;

  @NonNull
  public final ImageFilterView eventColor;

  @NonNull
  public final ConstraintLayout expandParticipantLayout;

  @NonNull
  public final TextView expandParticipantText;

  @NonNull
  public final TextView hiddenText;

  @NonNull
  public final TextView location;

  @NonNull
  public final ImageView locationIcon;

  @NonNull
  public final ConstraintLayout locationLayout;

  /**
   * The maybe, no and yes fields are MaterialButtons, so callers can use the Material button API
   * on them directly without a cast.
   */
  @NonNull
  public final MaterialButton maybe;

  @NonNull
  public final MaterialButton no;

  @NonNull
  public final ImageView ownerIcon;

  @NonNull
  public final ConstraintLayout ownerLayout;

  @NonNull
  public final TextView ownerName;

  @NonNull
  public final TextView ownerTitle;

  @NonNull
  public final ImageView participantIcon;

  @NonNull
  public final ConstraintLayout participantLayout;

  @NonNull
  public final RecyclerView participantList;

  @NonNull
  public final TextView participantTitle;

  /**
   * Despite its name, this field is typed RelativeLayout, so only RelativeLayout and View methods
   * are available on it without a cast.
   */
  @NonNull
  public final RelativeLayout progressBar;

  @NonNull
  public final TextView repeatDescription;

  @NonNull
  public final ImageView repeatIcon;

  @NonNull
  public final ConstraintLayout repeatLayout;

  @NonNull
  public final ConstraintLayout replyStatus;

  @NonNull
  public final TextView sourceMessageButton;

  @NonNull
  public final ImageView sourceMessageIcon;

  @NonNull
  public final ConstraintLayout sourceMessageLayout;

  @NonNull
  public final TextView summary;

  @NonNull
  public final TextView timeDescription;

  @NonNull
  public final ImageView timeIcon;

  @NonNull
  public final ConstraintLayout timeLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView viewSourceMessage;

  @NonNull
  public final MaterialButton yes;

  /**
   * Receives the root and one argument per field, in the order the fields are declared; bind
   * passes them in the same order. Since several parameters share a type, such as TextView or
   * ConstraintLayout, swapping two of them would still compile and silently wire the wrong view to
   * a field.
   */
  private FragmentCalendarEventDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView alert, @NonNull ImageView alertIcon, @NonNull ConstraintLayout alertLayout,
      @NonNull TextView alertTitle, @NonNull ImageView attachmentIcon,
      @NonNull ConstraintLayout attachmentLayout, @NonNull RecyclerView attachmentList,
      @NonNull TextView attachmentTitle, @NonNull ImageView btnExpandParticipant,
      @NonNull TextView calendar, @NonNull ImageView calendarBarColor,
      @NonNull Guideline calendarBarColorGuideline, @NonNull ImageFilterView calendarIcon,
      @NonNull ConstraintLayout calendarLayout, @NonNull TextView calendarTitle,
      @NonNull TextView descriptionContent, @NonNull ImageView descriptionIcon,
      @NonNull ConstraintLayout descriptionLayout, @NonNull TextView descriptionTitle,
      @NonNull ImageFilterView eventColor, @NonNull ConstraintLayout expandParticipantLayout,
      @NonNull TextView expandParticipantText, @NonNull TextView hiddenText,
      @NonNull TextView location, @NonNull ImageView locationIcon,
      @NonNull ConstraintLayout locationLayout, @NonNull MaterialButton maybe,
      @NonNull MaterialButton no, @NonNull ImageView ownerIcon,
      @NonNull ConstraintLayout ownerLayout, @NonNull TextView ownerName,
      @NonNull TextView ownerTitle, @NonNull ImageView participantIcon,
      @NonNull ConstraintLayout participantLayout, @NonNull RecyclerView participantList,
      @NonNull TextView participantTitle, @NonNull RelativeLayout progressBar,
      @NonNull TextView repeatDescription, @NonNull ImageView repeatIcon,
      @NonNull ConstraintLayout repeatLayout, @NonNull ConstraintLayout replyStatus,
      @NonNull TextView sourceMessageButton, @NonNull ImageView sourceMessageIcon,
      @NonNull ConstraintLayout sourceMessageLayout, @NonNull TextView summary,
      @NonNull TextView timeDescription, @NonNull ImageView timeIcon,
      @NonNull ConstraintLayout timeLayout, @NonNull Toolbar toolbar,
      @NonNull TextView viewSourceMessage, @NonNull MaterialButton yes) {
    // Pure assignment with no checks; the non-null guarantee comes entirely from bind having
    // already tested every value.
    this.rootView = rootView;
    this.alert = alert;
    this.alertIcon = alertIcon;
    this.alertLayout = alertLayout;
    this.alertTitle = alertTitle;
    this.attachmentIcon = attachmentIcon;
    this.attachmentLayout = attachmentLayout;
    this.attachmentList = attachmentList;
    this.attachmentTitle = attachmentTitle;
    this.btnExpandParticipant = btnExpandParticipant;
    this.calendar = calendar;
    this.calendarBarColor = calendarBarColor;
    this.calendarBarColorGuideline = calendarBarColorGuideline;
    this.calendarIcon = calendarIcon;
    this.calendarLayout = calendarLayout;
    this.calendarTitle = calendarTitle;
    this.descriptionContent = descriptionContent;
    this.descriptionIcon = descriptionIcon;
    this.descriptionLayout = descriptionLayout;
    this.descriptionTitle = descriptionTitle;
    this.eventColor = eventColor;
    this.expandParticipantLayout = expandParticipantLayout;
    this.expandParticipantText = expandParticipantText;
    this.hiddenText = hiddenText;
    this.location = location;
    this.locationIcon = locationIcon;
    this.locationLayout = locationLayout;
    this.maybe = maybe;
    this.no = no;
    this.ownerIcon = ownerIcon;
    this.ownerLayout = ownerLayout;
    this.ownerName = ownerName;
    this.ownerTitle = ownerTitle;
    this.participantIcon = participantIcon;
    this.participantLayout = participantLayout;
    this.participantList = participantList;
    this.participantTitle = participantTitle;
    this.progressBar = progressBar;
    this.repeatDescription = repeatDescription;
    this.repeatIcon = repeatIcon;
    this.repeatLayout = repeatLayout;
    this.replyStatus = replyStatus;
    this.sourceMessageButton = sourceMessageButton;
    this.sourceMessageIcon = sourceMessageIcon;
    this.sourceMessageLayout = sourceMessageLayout;
    this.summary = summary;
    this.timeDescription = timeDescription;
    this.timeIcon = timeIcon;
    this.timeLayout = timeLayout;
    this.toolbar = toolbar;
    this.viewSourceMessage = viewSourceMessage;
    this.yes = yes;
  }

  /**
   * Narrows the ViewBinding return type to ConstraintLayout, so callers need no cast to use
   * ConstraintLayout methods on the root.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form for when no parent is known: it delegates with a null parent and
   * attachToParent false. The inflated root then gets no layout params from a parent.
   */
  @NonNull
  public static FragmentCalendarEventDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent is safe here only because attachToParent is false, so the addView branch in
    // the three-argument method is never reached.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout, attaches it to parent if asked, then binds. If attachToParent is true,
   * parent must be non-null, or the addView call throws a NullPointerException.
   */
  @NonNull
  public static FragmentCalendarEventDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so LayoutInflater can build layout params that suit it, but
    // attachToRoot is always false. That way the return value is the inflated root itself rather
    // than the parent, and bind receives the view it expects.
    View root = inflater.inflate(R.layout.fragment_calendar_event_detail, parent, false);
    // Attaching is done by hand after inflating, so the root is added as the parent's last child.
    // The view returned by inflate stays the layout root either way.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing view makes bind throw. A parent that was just attached to keeps the added root
    // even then, because the throw happens after addView.
    return bind(root);
  }

  /**
   * Builds a binding for a root that is already inflated. Each view is found by id with
   * ViewBindings.findChildViewById, which searches the root's children rather than the root
   * itself. The first failed lookup breaks out of the labelled block and reaches the throw at the
   * end. The root must be a ConstraintLayout, or the cast in the return throws a
   * ClassCastException even when every child was found.
   */
  @NonNull
  public static FragmentCalendarEventDetailBinding bind(@NonNull View rootView) {
    // Holds the id being looked up at that moment. It is declared outside the labelled block so
    // that, after a break, the error path still knows which id failed.
    int id;
    // The labelled block lets each failed lookup jump straight to the error code with one break.
    // The success path leaves the method only through the return inside the block.
    missingId: {
      // Each lookup first stores its id in id and then searches. That order matters: setting id
      // after the search would make the message name the wrong view.
      id = R.id.alert;
      TextView alert = ViewBindings.findChildViewById(rootView, id);
      // The typed local relies on a generic return type, so a view whose class does not fit the
      // declared type would fail with a ClassCastException here. That is a different error from
      // the missing-view exception below.
      if (alert == null) {
        break missingId;
      }

      id = R.id.alert_icon;
      ImageView alertIcon = ViewBindings.findChildViewById(rootView, id);
      if (alertIcon == null) {
        break missingId;
      }

      id = R.id.alert_layout;
      ConstraintLayout alertLayout = ViewBindings.findChildViewById(rootView, id);
      if (alertLayout == null) {
        break missingId;
      }

      id = R.id.alert_title;
      TextView alertTitle = ViewBindings.findChildViewById(rootView, id);
      if (alertTitle == null) {
        break missingId;
      }

      id = R.id.attachment_icon;
      ImageView attachmentIcon = ViewBindings.findChildViewById(rootView, id);
      if (attachmentIcon == null) {
        break missingId;
      }

      id = R.id.attachment_layout;
      ConstraintLayout attachmentLayout = ViewBindings.findChildViewById(rootView, id);
      if (attachmentLayout == null) {
        break missingId;
      }

      id = R.id.attachment_list;
      RecyclerView attachmentList = ViewBindings.findChildViewById(rootView, id);
      if (attachmentList == null) {
        break missingId;
      }

      id = R.id.attachment_title;
      TextView attachmentTitle = ViewBindings.findChildViewById(rootView, id);
      if (attachmentTitle == null) {
        break missingId;
      }

      id = R.id.btn_expand_participant;
      ImageView btnExpandParticipant = ViewBindings.findChildViewById(rootView, id);
      if (btnExpandParticipant == null) {
        break missingId;
      }

      id = R.id.calendar;
      TextView calendar = ViewBindings.findChildViewById(rootView, id);
      if (calendar == null) {
        break missingId;
      }

      id = R.id.calendar_bar_color;
      ImageView calendarBarColor = ViewBindings.findChildViewById(rootView, id);
      if (calendarBarColor == null) {
        break missingId;
      }

      id = R.id.calendar_bar_color_guideline;
      Guideline calendarBarColorGuideline = ViewBindings.findChildViewById(rootView, id);
      if (calendarBarColorGuideline == null) {
        break missingId;
      }

      id = R.id.calendar_icon;
      ImageFilterView calendarIcon = ViewBindings.findChildViewById(rootView, id);
      if (calendarIcon == null) {
        break missingId;
      }

      id = R.id.calendar_layout;
      ConstraintLayout calendarLayout = ViewBindings.findChildViewById(rootView, id);
      if (calendarLayout == null) {
        break missingId;
      }

      id = R.id.calendar_title;
      TextView calendarTitle = ViewBindings.findChildViewById(rootView, id);
      if (calendarTitle == null) {
        break missingId;
      }

      id = R.id.description_content;
      TextView descriptionContent = ViewBindings.findChildViewById(rootView, id);
      if (descriptionContent == null) {
        break missingId;
      }

      id = R.id.description_icon;
      ImageView descriptionIcon = ViewBindings.findChildViewById(rootView, id);
      if (descriptionIcon == null) {
        break missingId;
      }

      id = R.id.description_layout;
      ConstraintLayout descriptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (descriptionLayout == null) {
        break missingId;
      }

      id = R.id.description_title;
      TextView descriptionTitle = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTitle == null) {
        break missingId;
      }

      id = R.id.event_color;
      ImageFilterView eventColor = ViewBindings.findChildViewById(rootView, id);
      if (eventColor == null) {
        break missingId;
      }

      id = R.id.expand_participant_layout;
      ConstraintLayout expandParticipantLayout = ViewBindings.findChildViewById(rootView, id);
      if (expandParticipantLayout == null) {
        break missingId;
      }

      id = R.id.expand_participant_text;
      TextView expandParticipantText = ViewBindings.findChildViewById(rootView, id);
      if (expandParticipantText == null) {
        break missingId;
      }

      id = R.id.hidden_text;
      TextView hiddenText = ViewBindings.findChildViewById(rootView, id);
      if (hiddenText == null) {
        break missingId;
      }

      id = R.id.location;
      TextView location = ViewBindings.findChildViewById(rootView, id);
      if (location == null) {
        break missingId;
      }

      id = R.id.location_icon;
      ImageView locationIcon = ViewBindings.findChildViewById(rootView, id);
      if (locationIcon == null) {
        break missingId;
      }

      id = R.id.location_layout;
      ConstraintLayout locationLayout = ViewBindings.findChildViewById(rootView, id);
      if (locationLayout == null) {
        break missingId;
      }

      // The maybe, no and yes buttons are checked as strictly as every other view; a layout
      // variant that lacks any of them cannot be bound.
      id = R.id.maybe;
      MaterialButton maybe = ViewBindings.findChildViewById(rootView, id);
      if (maybe == null) {
        break missingId;
      }

      id = R.id.no;
      MaterialButton no = ViewBindings.findChildViewById(rootView, id);
      if (no == null) {
        break missingId;
      }

      id = R.id.owner_icon;
      ImageView ownerIcon = ViewBindings.findChildViewById(rootView, id);
      if (ownerIcon == null) {
        break missingId;
      }

      id = R.id.owner_layout;
      ConstraintLayout ownerLayout = ViewBindings.findChildViewById(rootView, id);
      if (ownerLayout == null) {
        break missingId;
      }

      id = R.id.owner_name;
      TextView ownerName = ViewBindings.findChildViewById(rootView, id);
      if (ownerName == null) {
        break missingId;
      }

      id = R.id.owner_title;
      TextView ownerTitle = ViewBindings.findChildViewById(rootView, id);
      if (ownerTitle == null) {
        break missingId;
      }

      id = R.id.participant_icon;
      ImageView participantIcon = ViewBindings.findChildViewById(rootView, id);
      if (participantIcon == null) {
        break missingId;
      }

      id = R.id.participant_layout;
      ConstraintLayout participantLayout = ViewBindings.findChildViewById(rootView, id);
      if (participantLayout == null) {
        break missingId;
      }

      id = R.id.participant_list;
      RecyclerView participantList = ViewBindings.findChildViewById(rootView, id);
      if (participantList == null) {
        break missingId;
      }

      id = R.id.participant_title;
      TextView participantTitle = ViewBindings.findChildViewById(rootView, id);
      if (participantTitle == null) {
        break missingId;
      }

      // Looked up as a RelativeLayout. If the view with this id were another class, the assignment
      // would fail with a cast error rather than a null.
      id = R.id.progress_bar;
      RelativeLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.repeat_description;
      TextView repeatDescription = ViewBindings.findChildViewById(rootView, id);
      if (repeatDescription == null) {
        break missingId;
      }

      id = R.id.repeat_icon;
      ImageView repeatIcon = ViewBindings.findChildViewById(rootView, id);
      if (repeatIcon == null) {
        break missingId;
      }

      id = R.id.repeat_layout;
      ConstraintLayout repeatLayout = ViewBindings.findChildViewById(rootView, id);
      if (repeatLayout == null) {
        break missingId;
      }

      id = R.id.reply_status;
      ConstraintLayout replyStatus = ViewBindings.findChildViewById(rootView, id);
      if (replyStatus == null) {
        break missingId;
      }

      id = R.id.source_message_button;
      TextView sourceMessageButton = ViewBindings.findChildViewById(rootView, id);
      if (sourceMessageButton == null) {
        break missingId;
      }

      id = R.id.source_message_icon;
      ImageView sourceMessageIcon = ViewBindings.findChildViewById(rootView, id);
      if (sourceMessageIcon == null) {
        break missingId;
      }

      id = R.id.source_message_layout;
      ConstraintLayout sourceMessageLayout = ViewBindings.findChildViewById(rootView, id);
      if (sourceMessageLayout == null) {
        break missingId;
      }

      id = R.id.summary;
      TextView summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }

      id = R.id.time_description;
      TextView timeDescription = ViewBindings.findChildViewById(rootView, id);
      if (timeDescription == null) {
        break missingId;
      }

      id = R.id.time_icon;
      ImageView timeIcon = ViewBindings.findChildViewById(rootView, id);
      if (timeIcon == null) {
        break missingId;
      }

      id = R.id.time_layout;
      ConstraintLayout timeLayout = ViewBindings.findChildViewById(rootView, id);
      if (timeLayout == null) {
        break missingId;
      }

      // The Toolbar type here is the androidx.appcompat one imported above, not the platform
      // android.widget.Toolbar. A layout that declares the platform class under this id would fail
      // the cast.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view_source_message;
      TextView viewSourceMessage = ViewBindings.findChildViewById(rootView, id);
      if (viewSourceMessage == null) {
        break missingId;
      }

      // This is the last required lookup. Passing it means every earlier check also passed, so all
      // locals below are non-null.
      id = R.id.yes;
      MaterialButton yes = ViewBindings.findChildViewById(rootView, id);
      if (yes == null) {
        break missingId;
      }

      // The cast is done only here, after all lookups, so a root of the wrong class is reported
      // only when every child was found. The argument order must match the constructor's parameter
      // list exactly.
      return new FragmentCalendarEventDetailBinding((ConstraintLayout) rootView, alert, alertIcon,
          alertLayout, alertTitle, attachmentIcon, attachmentLayout, attachmentList,
          attachmentTitle, btnExpandParticipant, calendar, calendarBarColor,
          calendarBarColorGuideline, calendarIcon, calendarLayout, calendarTitle, descriptionContent,
          descriptionIcon, descriptionLayout, descriptionTitle, eventColor,
          expandParticipantLayout, expandParticipantText, hiddenText, location, locationIcon,
          locationLayout, maybe, no, ownerIcon, ownerLayout, ownerName, ownerTitle, participantIcon,
          participantLayout, participantList, participantTitle, progressBar, repeatDescription,
          repeatIcon, repeatLayout, replyStatus, sourceMessageButton, sourceMessageIcon,
          sourceMessageLayout, summary, timeDescription, timeIcon, timeLayout, toolbar,
          viewSourceMessage, yes);
    }
    // Reached only by a break, so id holds the id whose lookup returned null. getResourceName
    // turns it into the full resource name, such as a package:id/name form, so the message is
    // readable. It throws Resources.NotFoundException if the id is not a valid resource.
    String missingId = rootView.getResources().getResourceName(id);
    // Raised as a NullPointerException carrying the resource name, so the failure names the
    // missing view. Callers that want to recover must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
