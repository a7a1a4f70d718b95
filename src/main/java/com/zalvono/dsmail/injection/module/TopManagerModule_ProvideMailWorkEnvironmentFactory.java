/*
 * Adapts TopManagerModule.provideMailWorkEnvironment to a Factory. On every call the module asks
 * its LoginManager for the mail work environment, using the same getter it uses for the
 * WorkEnvironment binding.
 */
package com.zalvono.dsmail.injection.module;

import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TopManagerModule_ProvideMailWorkEnvironmentFactory
    implements Factory<MailWorkEnvironment> {
  private final TopManagerModule module;

  public TopManagerModule_ProvideMailWorkEnvironmentFactory(TopManagerModule module) {
    this.module = module;
  }

  @Override
  public MailWorkEnvironment get() {
    return provideMailWorkEnvironment(module);
  }

  public static TopManagerModule_ProvideMailWorkEnvironmentFactory create(
      TopManagerModule module) {
    return new TopManagerModule_ProvideMailWorkEnvironmentFactory(module);
  }

  public static MailWorkEnvironment provideMailWorkEnvironment(TopManagerModule instance) {
    // A null mail work environment from the login manager is rejected with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideMailWorkEnvironment());
  }
}
