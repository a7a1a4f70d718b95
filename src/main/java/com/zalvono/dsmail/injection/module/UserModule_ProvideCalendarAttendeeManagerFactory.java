package com.zalvono.dsmail.injection.module;

import com.zalvono.dsmail.model.calendar.invite.CalendarAttendeeManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Each get() asks the module for the calendar attendee manager again; nothing is cached here. Throws if it
 * returns null.
 */
public final class UserModule_ProvideCalendarAttendeeManagerFactory implements Factory<CalendarAttendeeManager> {
  private final UserModule module;

  public UserModule_ProvideCalendarAttendeeManagerFactory(UserModule module) {
    this.module = module;
  }

  @Override
  public CalendarAttendeeManager get() {
    return provideCalendarAttendeeManager(module);
  }

  public static UserModule_ProvideCalendarAttendeeManagerFactory create(UserModule module) {
    return new UserModule_ProvideCalendarAttendeeManagerFactory(module);
  }

  public static CalendarAttendeeManager provideCalendarAttendeeManager(UserModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideCalendarAttendeeManager());
  }
}
