/*
 * Lets Dagger obtain a CalendarManager by calling provideCalendarManager on the TopManagerModule
 * it was given.
 */
package com.zalvono.dsmail.injection.module;

import com.zalvono.dsmail.model.runtime.CalendarManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TopManagerModule_ProvideCalendarManagerFactory implements Factory<CalendarManager> {
  private final TopManagerModule module;

  public TopManagerModule_ProvideCalendarManagerFactory(TopManagerModule module) {
    this.module = module;
  }

  @Override
  public CalendarManager get() {
    // Each get() calls the module method again. Whether repeated calls share one CalendarManager
    // depends on the module method.
    return provideCalendarManager(module);
  }

  public static TopManagerModule_ProvideCalendarManagerFactory create(TopManagerModule module) {
    return new TopManagerModule_ProvideCalendarManagerFactory(module);
  }

  public static CalendarManager provideCalendarManager(TopManagerModule instance) {
    // checkNotNullFromProvides throws if the module method returns null, so get() never returns
    // null.
    return Preconditions.checkNotNullFromProvides(instance.provideCalendarManager());
  }
}
