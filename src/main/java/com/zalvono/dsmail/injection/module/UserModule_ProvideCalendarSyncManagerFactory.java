package com.zalvono.dsmail.injection.module;

import com.zalvono.dsmail.model.calendar.sync.CalendarSyncManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Each get() asks the module for the calendar sync manager again; nothing is cached here. Throws if it
 * returns null.
 */
public final class UserModule_ProvideCalendarSyncManagerFactory implements Factory<CalendarSyncManager> {
  private final UserModule module;

  public UserModule_ProvideCalendarSyncManagerFactory(UserModule module) {
    this.module = module;
  }

  @Override
  public CalendarSyncManager get() {
    return provideCalendarSyncManager(module);
  }

  public static UserModule_ProvideCalendarSyncManagerFactory create(UserModule module) {
    return new UserModule_ProvideCalendarSyncManagerFactory(module);
  }

  public static CalendarSyncManager provideCalendarSyncManager(UserModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideCalendarSyncManager());
  }
}
