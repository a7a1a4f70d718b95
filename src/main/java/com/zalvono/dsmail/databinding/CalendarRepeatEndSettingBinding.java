/*
 * Binds layout calendar_repeat_end_setting to typed fields. The layout is a ConstraintLayout
 * holding a radio group with never, count and date options, their description texts, a count input
 * field and a date button. inflate builds the tree detached, optionally adds it to a parent and
 * calls bind. bind resolves twelve ids in a fixed order and either returns a binding with all of
 * them or throws with the first one absent.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zalvono.dsmail.R;

public final class CalendarRepeatEndSettingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * count, date and never are looked up by id separately from endRadioGroup, and the binding does
   * not check that they sit inside that group.
   */
  @NonNull
  public final MaterialRadioButton count;

  @NonNull
  public final TextView countDescription;

  @NonNull
  public final TextInputEditText countInput;

  @NonNull
  public final TextInputLayout countInputLayout;

  @NonNull
  public final MaterialRadioButton date;

  @NonNull
  public final MaterialButton dateButton;

  @NonNull
  public final TextView dateDescription;

  @NonNull
  public final RadioGroup endRadioGroup;

  @NonNull
  public final MaterialRadioButton never;

  @NonNull
  public final TextView neverDescription;

  @NonNull
  public final TextView occurrence;

  @NonNull
  public final TextView repeatEndTitle;

  /**
   * Private; only bind calls it, after every lookup has succeeded.
   */
  private CalendarRepeatEndSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialRadioButton count, @NonNull TextView countDescription,
      @NonNull TextInputEditText countInput, @NonNull TextInputLayout countInputLayout,
      @NonNull MaterialRadioButton date, @NonNull MaterialButton dateButton,
      @NonNull TextView dateDescription, @NonNull RadioGroup endRadioGroup,
      @NonNull MaterialRadioButton never, @NonNull TextView neverDescription,
      @NonNull TextView occurrence, @NonNull TextView repeatEndTitle) {
    this.rootView = rootView;
    this.count = count;
    this.countDescription = countDescription;
    this.countInput = countInput;
    this.countInputLayout = countInputLayout;
    this.date = date;
    this.dateButton = dateButton;
    this.dateDescription = dateDescription;
    this.endRadioGroup = endRadioGroup;
    this.never = never;
    this.neverDescription = neverDescription;
    this.occurrence = occurrence;
    this.repeatEndTitle = repeatEndTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CalendarRepeatEndSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attachment, so the root's layout params from the XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalendarRepeatEndSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled by the addView below, so parent is passed here only to produce
    // layout params. A true flag with a null parent throws NullPointerException on addView.
    View root = inflater.inflate(R.layout.calendar_repeat_end_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalendarRepeatEndSettingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The order of the lookups decides which id the error names when several are missing. For
      // example, with both count_input and date_button absent, id is count_input when the block is
      // left.
      id = R.id.count;
      MaterialRadioButton count = ViewBindings.findChildViewById(rootView, id);
      if (count == null) {
        break missingId;
      }

      id = R.id.count_description;
      TextView countDescription = ViewBindings.findChildViewById(rootView, id);
      if (countDescription == null) {
        break missingId;
      }

      id = R.id.count_input;
      TextInputEditText countInput = ViewBindings.findChildViewById(rootView, id);
      if (countInput == null) {
        break missingId;
      }

      id = R.id.count_input_layout;
      TextInputLayout countInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (countInputLayout == null) {
        break missingId;
      }

      id = R.id.date;
      MaterialRadioButton date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.date_button;
      MaterialButton dateButton = ViewBindings.findChildViewById(rootView, id);
      if (dateButton == null) {
        break missingId;
      }

      id = R.id.date_description;
      TextView dateDescription = ViewBindings.findChildViewById(rootView, id);
      if (dateDescription == null) {
        break missingId;
      }

      id = R.id.end_radio_group;
      // The RadioGroup is required even if callers use only the radio buttons; if it is missing,
      // the whole bind fails.
      RadioGroup endRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (endRadioGroup == null) {
        break missingId;
      }

      id = R.id.never;
      MaterialRadioButton never = ViewBindings.findChildViewById(rootView, id);
      if (never == null) {
        break missingId;
      }

      id = R.id.never_description;
      TextView neverDescription = ViewBindings.findChildViewById(rootView, id);
      if (neverDescription == null) {
        break missingId;
      }

      id = R.id.occurrence;
      TextView occurrence = ViewBindings.findChildViewById(rootView, id);
      if (occurrence == null) {
        break missingId;
      }

      id = R.id.repeat_end_title;
      TextView repeatEndTitle = ViewBindings.findChildViewById(rootView, id);
      if (repeatEndTitle == null) {
        break missingId;
      }

      // Only the root is cast. If the layout root is not a ConstraintLayout, this throws
      // ClassCastException after all lookups have succeeded.
      return new CalendarRepeatEndSettingBinding((ConstraintLayout) rootView, count,
          countDescription, countInput, countInputLayout, date, dateButton, dateDescription,
          endRadioGroup, never, neverDescription, occurrence, repeatEndTitle);
    }
    // getResourceName gives the full name in package:type/entry form, such as package:id/never. It
    // throws Resources.NotFoundException if the id is not in this view's resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
