/*
 * Adapts TopManagerModule.provideAccountManager to a Factory. It holds only the module, and get()
 * defers to the static method, which rejects a null AccountManager with a NullPointerException.
 */
package com.zalvono.dsmail.injection.module;

import com.zalvono.dsmail.model.runtime.AccountManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TopManagerModule_ProvideAccountManagerFactory implements Factory<AccountManager> {
  private final TopManagerModule module;

  public TopManagerModule_ProvideAccountManagerFactory(TopManagerModule module) {
    this.module = module;
  }

  @Override
  public AccountManager get() {
    // Not cached: each call asks the module, which reads the account manager from StatusManager
    // again.
    return provideAccountManager(module);
  }

  public static TopManagerModule_ProvideAccountManagerFactory create(TopManagerModule module) {
    return new TopManagerModule_ProvideAccountManagerFactory(module);
  }

  public static AccountManager provideAccountManager(TopManagerModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideAccountManager());
  }
}
