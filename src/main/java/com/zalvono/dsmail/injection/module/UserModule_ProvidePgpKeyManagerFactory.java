package com.zalvono.dsmail.injection.module;

import com.zalvono.dsmail.model.pgp.PgpKeyManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Each get() asks the module for the pgp key manager again; nothing is cached here. Throws if it
 * returns null.
 */
public final class UserModule_ProvidePgpKeyManagerFactory implements Factory<PgpKeyManager> {
  private final UserModule module;

  public UserModule_ProvidePgpKeyManagerFactory(UserModule module) {
    this.module = module;
  }

  @Override
  public PgpKeyManager get() {
    return providePgpKeyManager(module);
  }

  public static UserModule_ProvidePgpKeyManagerFactory create(UserModule module) {
    return new UserModule_ProvidePgpKeyManagerFactory(module);
  }

  public static PgpKeyManager providePgpKeyManager(UserModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providePgpKeyManager());
  }
}
