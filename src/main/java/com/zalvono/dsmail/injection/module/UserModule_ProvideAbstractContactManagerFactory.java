package com.zalvono.dsmail.injection.module;

import com.zalvono.dsmail.model.contact.AbstractSynoContactManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Each get() asks the module for the abstract contact manager again; nothing is cached here. Throws if it
 * returns null.
 */
public final class UserModule_ProvideAbstractContactManagerFactory implements Factory<AbstractSynoContactManager> {
  private final UserModule module;

  public UserModule_ProvideAbstractContactManagerFactory(UserModule module) {
    this.module = module;
  }

  @Override
  public AbstractSynoContactManager get() {
    return provideAbstractContactManager(module);
  }

  public static UserModule_ProvideAbstractContactManagerFactory create(UserModule module) {
    return new UserModule_ProvideAbstractContactManagerFactory(module);
  }

  public static AbstractSynoContactManager provideAbstractContactManager(UserModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideAbstractContactManager());
  }
}
