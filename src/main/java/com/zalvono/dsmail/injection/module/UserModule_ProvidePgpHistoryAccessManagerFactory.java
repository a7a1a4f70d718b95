package com.zalvono.dsmail.injection.module;

import com.zalvono.dsmail.model.pgp.PgpHistoryAccessManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Each get() asks the module for the pgp history access manager again; nothing is cached here. Throws if it
 * returns null.
 */
public final class UserModule_ProvidePgpHistoryAccessManagerFactory implements Factory<PgpHistoryAccessManager> {
  private final UserModule module;

  public UserModule_ProvidePgpHistoryAccessManagerFactory(UserModule module) {
    this.module = module;
  }

  @Override
  public PgpHistoryAccessManager get() {
    return providePgpHistoryAccessManager(module);
  }

  public static UserModule_ProvidePgpHistoryAccessManagerFactory create(UserModule module) {
    return new UserModule_ProvidePgpHistoryAccessManagerFactory(module);
  }

  public static PgpHistoryAccessManager providePgpHistoryAccessManager(UserModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providePgpHistoryAccessManager());
  }
}
