package com.zalvono.dsmail.injection.module;

import com.zalvono.dsmail.model.runtime.SlideMenuConfigManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Each get() asks the module for the slide menu config manager again; nothing is cached here. Throws if it
 * returns null.
 */
public final class UserModule_ProvideSlideMenuConfigManagerFactory implements Factory<SlideMenuConfigManager> {
  private final UserModule module;

  public UserModule_ProvideSlideMenuConfigManagerFactory(UserModule module) {
    this.module = module;
  }

  @Override
  public SlideMenuConfigManager get() {
    return provideSlideMenuConfigManager(module);
  }

  public static UserModule_ProvideSlideMenuConfigManagerFactory create(UserModule module) {
    return new UserModule_ProvideSlideMenuConfigManagerFactory(module);
  }

  public static SlideMenuConfigManager provideSlideMenuConfigManager(UserModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideSlideMenuConfigManager());
  }
}
