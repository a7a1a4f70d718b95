/*
 * Adapts TopManagerModule.provideMailPushRecordManager to a Factory that holds just the module, so
 * each get() returns the MailPushRecordManager the module created in its constructor.
 */
package com.zalvono.dsmail.injection.module;

import com.zalvono.dsmail.model.push.record.MailPushRecordManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TopManagerModule_ProvideMailPushRecordManagerFactory
    implements Factory<MailPushRecordManager> {
  private final TopManagerModule module;

  public TopManagerModule_ProvideMailPushRecordManagerFactory(TopManagerModule module) {
    this.module = module;
  }

  @Override
  public MailPushRecordManager get() {
    return provideMailPushRecordManager(module);
  }

  public static TopManagerModule_ProvideMailPushRecordManagerFactory create(
      TopManagerModule module) {
    return new TopManagerModule_ProvideMailPushRecordManagerFactory(module);
  }

  public static MailPushRecordManager provideMailPushRecordManager(TopManagerModule instance) {
    // The static form lets a caller that has a module instance get the same checked result without
    // building a factory; a null becomes a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideMailPushRecordManager());
  }
}
