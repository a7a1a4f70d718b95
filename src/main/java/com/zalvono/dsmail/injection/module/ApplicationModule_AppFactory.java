/*
 * Wraps ApplicationModule.app() as a Provider of App. get() calls the module on every request and
 * throws NullPointerException with a fixed message if the result is null. proxyApp calls the same
 * method directly, with no null check.
 */
package com.zalvono.dsmail.injection.module;

import com.zalvono.dsmail.App;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_AppFactory implements Factory<App> {
  private final ApplicationModule module;

  public ApplicationModule_AppFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public App get() {
    return Preconditions.checkNotNull(
        module.app(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<App> create(ApplicationModule module) {
    return new ApplicationModule_AppFactory(module);
  }

  /** Proxies {@link ApplicationModule#app()}. */
  public static App proxyApp(ApplicationModule instance) {
    return instance.app();
  }
}
