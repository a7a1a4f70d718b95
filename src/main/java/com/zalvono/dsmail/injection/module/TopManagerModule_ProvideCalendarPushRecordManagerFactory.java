/*
 * Adapts TopManagerModule.provideCalendarPushRecordManager to a Factory. The module stores the
 * manager it built in its constructor, so every get() on the same module returns that one
 * instance.
 */
package com.zalvono.dsmail.injection.module;

import com.zalvono.dsmail.model.push.record.CalendarPushRecordManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TopManagerModule_ProvideCalendarPushRecordManagerFactory
    implements Factory<CalendarPushRecordManager> {
  private final TopManagerModule module;

  public TopManagerModule_ProvideCalendarPushRecordManagerFactory(TopManagerModule module) {
    this.module = module;
  }

  @Override
  public CalendarPushRecordManager get() {
    return provideCalendarPushRecordManager(module);
  }

  public static TopManagerModule_ProvideCalendarPushRecordManagerFactory create(
      TopManagerModule module) {
    return new TopManagerModule_ProvideCalendarPushRecordManagerFactory(module);
  }

  public static CalendarPushRecordManager provideCalendarPushRecordManager(
      TopManagerModule instance) {
    // Throws a NullPointerException only if the module's field is null; the module's constructor
    // assigns that field before returning.
    return Preconditions.checkNotNullFromProvides(instance.provideCalendarPushRecordManager());
  }
}
