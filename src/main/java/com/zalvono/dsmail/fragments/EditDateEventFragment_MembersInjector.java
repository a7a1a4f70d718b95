/*
 * Sets the calendar manager and account manager fields of an EditDateEventFragment, using Dagger
 * Providers stored when the injector is built. injectMembers pulls one value from each Provider
 * and writes it through a static setter, which can also be called alone to set one field.
 */
package com.zalvono.dsmail.fragments;

import com.zalvono.dsmail.model.runtime.AccountManager;
import com.zalvono.dsmail.model.runtime.CalendarManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditDateEventFragment_MembersInjector implements MembersInjector<EditDateEventFragment> {
  private final Provider<CalendarManager> mCalendarManagerProvider;

  private final Provider<AccountManager> mAccountManagerProvider;

  public EditDateEventFragment_MembersInjector(
      Provider<CalendarManager> mCalendarManagerProvider,
      Provider<AccountManager> mAccountManagerProvider) {
    this.mCalendarManagerProvider = mCalendarManagerProvider;
    this.mAccountManagerProvider = mAccountManagerProvider;
  }

  public static MembersInjector<EditDateEventFragment> create(
      Provider<CalendarManager> mCalendarManagerProvider,
      Provider<AccountManager> mAccountManagerProvider) {
    return new EditDateEventFragment_MembersInjector(mCalendarManagerProvider, mAccountManagerProvider);
  }

  @Override
  public void injectMembers(EditDateEventFragment instance) {
    // The calendar manager is requested and set before the account manager, so an exception from
    // the second Provider leaves only the first field filled.
    injectMCalendarManager(instance, mCalendarManagerProvider.get());
    injectMAccountManager(instance, mAccountManagerProvider.get());
  }

  /**
   * This writes the field directly with no null check; null passes through unchanged.
   */
  public static void injectMCalendarManager(EditDateEventFragment instance,
      CalendarManager mCalendarManager) {
    instance.mCalendarManager = mCalendarManager;
  }

  public static void injectMAccountManager(EditDateEventFragment instance,
      AccountManager mAccountManager) {
    instance.mAccountManager = mAccountManager;
  }
}
