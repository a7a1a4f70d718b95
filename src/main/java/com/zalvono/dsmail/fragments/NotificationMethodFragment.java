/*
 * Shows a dialog that lists four notification methods as a multiple-choice list and ticks each row
 * from its stored preference when the view is created. Every tick is written back to the
 * preferences when the dialog is dismissed. The static methods list links the two passes: index i
 * is both the list row and the key chosen by the switch, so each row stays paired with its saved
 * flag. setupFragmentComponent must fill the injected fields before onViewCreated reads them.
 */
package com.zalvono.dsmail.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.collect.Collections2;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.model.preference.NotificationPreferenceHelper;
import com.zalvono.sylib.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class NotificationMethodFragment extends BaseDialogFragment {

  /**
   * Static and filled once at class load, so every instance shares these four ids; their order
   * sets the row order, with vibration first and screen last.
   */
  private static List<Integer> methods = new ArrayList<>();

  @BindView(R.id.toolbar)
  Toolbar toolbar;


  @Inject
  NotificationPreferenceHelper mNotificationPreferenceHelper;

  @BindView(R.id.lv_methods)
  ListView lvMethods;

  @Inject
  Context mContext;


  static {
    methods.add(R.string.notification_vibration);
    methods.add(R.string.notification_sound);
    methods.add(R.string.notification_light);
    methods.add(R.string.notification_screen);
  }

  public static NotificationMethodFragment newInstance() {
    return new NotificationMethodFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must run before the dialog is built; STYLE_NO_TITLE drops the dialog's own title bar, which
    // leaves the layout's toolbar as the header.
    setStyle(STYLE_NO_TITLE, R.style.DialogWhenLargeTheme_Base);
  }

  @Override
  protected void setupFragmentComponent() {
    super.setupFragmentComponent();
    getFragmentComponent().inject(this);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_notification_methods, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ButterKnife.bind(this, view);
    boolean isTablet = DeviceUtil.isTablet(getContext());
    // On a tablet the navigation icon is removed; elsewhere tapping it dismisses the dialog, which
    // saves the choices through onDismiss.
    toolbar.setNavigationIcon(isTablet ? null : getResources().getDrawable(R.drawable.navi_back));
    toolbar.setNavigationOnClickListener(v -> dismiss());
    initAdapter();
    initCheckBoxWithPreference();
  }

  private void initAdapter(){
    // The transform is a lazy view, so copying it into an ArrayList resolves each string once,
    // here, in list order.
    ArrayList<String> list = new ArrayList<>(Collections2.transform(methods, resId -> getString(resId)));
    lvMethods.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    lvMethods.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_multiple_choice, list));
  }

  private void initCheckBoxWithPreference(){
    // initAdapter must run first, because setItemChecked does nothing until the multiple choice
    // mode is set; rows are ticked by position to match the adapter.
    for (int i = 0; i < methods.size(); i++) {
      switch (methods.get(i)) {
        case R.string.notification_light:
          lvMethods.setItemChecked(i, mNotificationPreferenceHelper.getNotificationLight());
          break;
        case R.string.notification_screen:
          lvMethods.setItemChecked(i, mNotificationPreferenceHelper.getNotificationScreen());
          break;
        case R.string.notification_vibration:
          lvMethods.setItemChecked(i, mNotificationPreferenceHelper.getNotificationVibration());
          break;
        case R.string.notification_sound:
          lvMethods.setItemChecked(i, mNotificationPreferenceHelper.getNotificationSound());
          break;
        default:
          break;
      }
    }
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Saves all four flags from the rows' final check states on any dismissal, changed or not,
    // before the superclass handles the dismiss.
    for (int i = 0; i < methods.size(); i++) {
      boolean isChecked = lvMethods.isItemChecked(i);
      switch (methods.get(i)) {
        case R.string.notification_light:
          mNotificationPreferenceHelper.setNotificationLight(isChecked);
          break;
        case R.string.notification_screen:
          mNotificationPreferenceHelper.setNotificationScreen(isChecked);
          break;
        case R.string.notification_vibration:
          mNotificationPreferenceHelper.setNotificationVibration(isChecked);
          break;
        case R.string.notification_sound:
          mNotificationPreferenceHelper.setNotificationSound(isChecked);
          break;
        default:
          break;
      }
    }
    super.onDismiss(dialog);
  }
}
