/*
 * Binds the screen for choosing calendar notifications: a description text, a list of notify
 * settings and a toolbar, under a LinearLayout root. inflate builds
 * R.layout.fragment_choose_calendar_notify and passes the root to bind. bind looks up each child
 * in turn, throws naming the first one absent, and otherwise builds the binding through the
 * private constructor.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;

public final class FragmentChooseCalendarNotifyBinding implements ViewBinding {
  /**
   * Typed LinearLayout, unlike the ConstraintLayout roots of the other calendar screens, so
   * getRoot returns a LinearLayout here.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView notifyDescription;

  @NonNull
  public final RecyclerView notifySettingList;

  @NonNull
  public final Toolbar toolbar;

  private FragmentChooseCalendarNotifyBinding(@NonNull LinearLayout rootView,
      @NonNull TextView notifyDescription, @NonNull RecyclerView notifySettingList,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.notifyDescription = notifyDescription;
    this.notifySettingList = notifySettingList;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChooseCalendarNotifyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChooseCalendarNotifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view the layout's own root. Attaching
    // is done separately, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_choose_calendar_notify, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChooseCalendarNotifyBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.notify_description;
      // Looked up first, so a layout missing several views reports notify_description before the
      // others.
      TextView notifyDescription = ViewBindings.findChildViewById(rootView, id);
      if (notifyDescription == null) {
        break missingId;
      }

      id = R.id.notify_setting_list;
      RecyclerView notifySettingList = ViewBindings.findChildViewById(rootView, id);
      if (notifySettingList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Casting to LinearLayout after all lookups means a root of another type fails with
      // ClassCastException, not with the missing-view error.
      return new FragmentChooseCalendarNotifyBinding((LinearLayout) rootView, notifyDescription,
          notifySettingList, toolbar);
    }
    // getResourceName turns the failed id into a name such as package:id/toolbar, so the message
    // says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
