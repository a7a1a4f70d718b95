/*
 * Adapts TopManagerModule.provideShareHistoryManager to a Factory that holds only the module. Each
 * get() makes the module call ShareHistoryManager.getInstance with its application context.
 */
package com.zalvono.dsmail.injection.module;

import com.zalvono.sylibx.switchaccount.core.history.manager.ShareHistoryManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TopManagerModule_ProvideShareHistoryManagerFactory
    implements Factory<ShareHistoryManager> {
  private final TopManagerModule module;

  public TopManagerModule_ProvideShareHistoryManagerFactory(TopManagerModule module) {
    this.module = module;
  }

  @Override
  public ShareHistoryManager get() {
    // This factory keeps no instance, so whether callers share one depends on getInstance.
    return provideShareHistoryManager(module);
  }

  public static TopManagerModule_ProvideShareHistoryManagerFactory create(
      TopManagerModule module) {
    return new TopManagerModule_ProvideShareHistoryManagerFactory(module);
  }

  public static ShareHistoryManager provideShareHistoryManager(TopManagerModule instance) {
    // Throws a NullPointerException if getInstance returns null, so a null never reaches an
    // injection site.
    return Preconditions.checkNotNullFromProvides(instance.provideShareHistoryManager());
  }
}
