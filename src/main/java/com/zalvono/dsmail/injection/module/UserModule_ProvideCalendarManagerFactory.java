package com.zalvono.dsmail.injection.module;

import com.zalvono.dsmail.model.calendar.CalendarManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Each get() asks the module for the calendar manager again; nothing is cached here. Throws if it
 * returns null.
 */
public final class UserModule_ProvideCalendarManagerFactory implements Factory<CalendarManager> {
  private final UserModule module;

  public UserModule_ProvideCalendarManagerFactory(UserModule module) {
    this.module = module;
  }

  @Override
  public CalendarManager get() {
    return provideCalendarManager(module);
  }

  public static UserModule_ProvideCalendarManagerFactory create(UserModule module) {
    return new UserModule_ProvideCalendarManagerFactory(module);
  }

  public static CalendarManager provideCalendarManager(UserModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideCalendarManager());
  }
}
