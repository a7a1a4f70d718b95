/*
 * Adapts TopManagerModule.provideLoginManager to a Factory. Every get() yields the module's single
 * LoginManager, the one whose load() ran while the module was constructed.
 */
package com.zalvono.dsmail.injection.module;

import com.zalvono.dsmail.model.login.LoginManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TopManagerModule_ProvideLoginManagerFactory implements Factory<LoginManager> {
  private final TopManagerModule module;

  public TopManagerModule_ProvideLoginManagerFactory(TopManagerModule module) {
    this.module = module;
  }

  @Override
  public LoginManager get() {
    return provideLoginManager(module);
  }

  public static TopManagerModule_ProvideLoginManagerFactory create(TopManagerModule module) {
    return new TopManagerModule_ProvideLoginManagerFactory(module);
  }

  public static LoginManager provideLoginManager(TopManagerModule instance) {
    // Throws a NullPointerException if the module's login manager field is null.
    return Preconditions.checkNotNullFromProvides(instance.provideLoginManager());
  }
}
