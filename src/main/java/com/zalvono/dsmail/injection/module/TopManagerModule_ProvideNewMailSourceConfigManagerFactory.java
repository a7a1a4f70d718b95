/*
 * Supplies a NewMailSourceConfigManager by taking a NewMailManager from the held provider and
 * passing it to TopManagerModule.provideNewMailSourceConfigManager. Each get() repeats both calls,
 * so whether one instance is reused depends on the provider and the module, not on this class.
 */
package com.zalvono.dsmail.injection.module;

import com.zalvono.dsmail.model.runtime.NewMailManager;
import com.zalvono.dsmail.model.runtime.NewMailSourceConfigManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TopManagerModule_ProvideNewMailSourceConfigManagerFactory implements Factory<NewMailSourceConfigManager> {
  private final TopManagerModule module;

  private final Provider<NewMailManager> newMailManagerProvider;

  public TopManagerModule_ProvideNewMailSourceConfigManagerFactory(TopManagerModule module, Provider<NewMailManager> newMailManagerProvider) {
    this.module = module;
    this.newMailManagerProvider = newMailManagerProvider;
  }

  @Override
  public NewMailSourceConfigManager get() {
    // If the module returns null, this throws NullPointerException with the message below instead
    // of handing null to the injection site.
    return Preconditions.checkNotNull(
        module.provideNewMailSourceConfigManager(newMailManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<NewMailSourceConfigManager> create(TopManagerModule module, Provider<NewMailManager> newMailManagerProvider) {
    return new TopManagerModule_ProvideNewMailSourceConfigManagerFactory(module, newMailManagerProvider);
  }
}
