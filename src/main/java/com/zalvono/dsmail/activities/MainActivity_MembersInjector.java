/*
 * Populates five fields of an existing MainActivity: a LoginManager, a SwitchLoginHelperWithUI, an
 * AppUpdateManager, a CalendarManager and an AppStateManager. One Dagger Provider per field is
 * fixed at construction. Each injectMembers call asks every provider for one value and passes it
 * to a matching public static setter that assigns the field. The activity's fields must be
 * reachable from this package for these assignments to compile.
 */
package com.zalvono.dsmail.activities;

import com.zalvono.dsmail.model.calendar.CalendarManager;
import com.zalvono.dsmail.model.login.LoginManager;
import com.zalvono.dsmail.model.login.SwitchLoginHelperWithUI;
import com.zalvono.dsmail.model.runtime.AppStateManager;
import com.zalvono.dsmail.model.runtime.AppUpdateManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<LoginManager> mLoginManagerProvider;

  private final Provider<SwitchLoginHelperWithUI> mSwitchLoginHelperWithUIProvider;

  private final Provider<AppUpdateManager> mAppUpdateManagerProvider;

  private final Provider<CalendarManager> mCalendarManagerProvider;

  private final Provider<AppStateManager> mAppStateManagerProvider;

  /**
   * create forwards its arguments to this constructor in the same order, from the login manager
   * first to the app state manager last.
   */
  public MainActivity_MembersInjector(
      Provider<LoginManager> mLoginManagerProvider,
      Provider<SwitchLoginHelperWithUI> mSwitchLoginHelperWithUIProvider,
      Provider<AppUpdateManager> mAppUpdateManagerProvider,
      Provider<CalendarManager> mCalendarManagerProvider,
      Provider<AppStateManager> mAppStateManagerProvider) {
    this.mLoginManagerProvider = mLoginManagerProvider;
    this.mSwitchLoginHelperWithUIProvider = mSwitchLoginHelperWithUIProvider;
    this.mAppUpdateManagerProvider = mAppUpdateManagerProvider;
    this.mCalendarManagerProvider = mCalendarManagerProvider;
    this.mAppStateManagerProvider = mAppStateManagerProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<LoginManager> mLoginManagerProvider,
      Provider<SwitchLoginHelperWithUI> mSwitchLoginHelperWithUIProvider,
      Provider<AppUpdateManager> mAppUpdateManagerProvider,
      Provider<CalendarManager> mCalendarManagerProvider,
      Provider<AppStateManager> mAppStateManagerProvider) {
    return new MainActivity_MembersInjector(
        mLoginManagerProvider,
        mSwitchLoginHelperWithUIProvider,
        mAppUpdateManagerProvider,
        mCalendarManagerProvider,
        mAppStateManagerProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Fields are assigned one at a time in this order. If a provider's get() throws, the fields
    // already assigned stay set and the later ones keep their previous values.
    injectMLoginManager(instance, mLoginManagerProvider.get());
    injectMSwitchLoginHelperWithUI(instance, mSwitchLoginHelperWithUIProvider.get());
    injectMAppUpdateManager(instance, mAppUpdateManagerProvider.get());
    injectMCalendarManager(instance, mCalendarManagerProvider.get());
    // Each of the five get() calls happens once per injectMembers call, so injecting the same
    // activity twice replaces all five references with whatever the providers return at that
    // point.
    injectMAppStateManager(instance, mAppStateManagerProvider.get());
  }

  public static void injectMLoginManager(
      MainActivity instance, LoginManager mLoginManager) {
    instance.mLoginManager = mLoginManager;
  }

  public static void injectMSwitchLoginHelperWithUI(
      MainActivity instance,
      SwitchLoginHelperWithUI mSwitchLoginHelperWithUI) {
    instance.mSwitchLoginHelperWithUI = mSwitchLoginHelperWithUI;
  }

  public static void injectMAppUpdateManager(
      MainActivity instance, AppUpdateManager mAppUpdateManager) {
    instance.mAppUpdateManager = mAppUpdateManager;
  }

  public static void injectMCalendarManager(
      MainActivity instance, CalendarManager mCalendarManager) {
    instance.mCalendarManager = mCalendarManager;
  }

  public static void injectMAppStateManager(
      MainActivity instance, AppStateManager mAppStateManager) {
    instance.mAppStateManager = mAppStateManager;
  }
}
