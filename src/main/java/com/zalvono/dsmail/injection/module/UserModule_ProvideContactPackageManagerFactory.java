package com.zalvono.dsmail.injection.module;

import com.zalvono.dsmail.model.contact.SynoContactManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Each get() asks the module for the contact package manager again; nothing is cached here. Throws if it
 * returns null.
 */
public final class UserModule_ProvideContactPackageManagerFactory implements Factory<SynoContactManager> {
  private final UserModule module;

  public UserModule_ProvideContactPackageManagerFactory(UserModule module) {
    this.module = module;
  }

  @Override
  public SynoContactManager get() {
    return provideContactPackageManager(module);
  }

  public static UserModule_ProvideContactPackageManagerFactory create(UserModule module) {
    return new UserModule_ProvideContactPackageManagerFactory(module);
  }

  public static SynoContactManager provideContactPackageManager(UserModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideContactPackageManager());
  }
}
