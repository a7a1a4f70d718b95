/*
 * Lets Dagger obtain a PushRecordManager by calling providePushRecordManager on the stored
 * TopManagerModule.
 */
package com.zalvono.dsmail.injection.module;

import com.zalvono.dsmail.model.push.PushRecordManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TopManagerModule_ProvidePushRecordManagerFactory implements Factory<PushRecordManager> {
  private final TopManagerModule module;

  public TopManagerModule_ProvidePushRecordManagerFactory(TopManagerModule module) {
    this.module = module;
  }

  @Override
  public PushRecordManager get() {
    // This delegates to the static method, so get() and direct static calls share one null check.
    return providePushRecordManager(module);
  }

  public static TopManagerModule_ProvidePushRecordManagerFactory create(TopManagerModule module) {
    return new TopManagerModule_ProvidePushRecordManagerFactory(module);
  }

  public static PushRecordManager providePushRecordManager(TopManagerModule instance) {
    // checkNotNullFromProvides throws when the module returns null, so callers never receive a
    // null PushRecordManager.
    return Preconditions.checkNotNullFromProvides(instance.providePushRecordManager());
  }
}
