package com.zalvono.dsmail.injection.module;

import com.zalvono.dsmail.model.runtime.LabelManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Each get() asks the module for the label manager again; nothing is cached here. Throws if it
 * returns null.
 */
public final class UserModule_ProvideLabelManagerFactory implements Factory<LabelManager> {
  private final UserModule module;

  public UserModule_ProvideLabelManagerFactory(UserModule module) {
    this.module = module;
  }

  @Override
  public LabelManager get() {
    return provideLabelManager(module);
  }

  public static UserModule_ProvideLabelManagerFactory create(UserModule module) {
    return new UserModule_ProvideLabelManagerFactory(module);
  }

  public static LabelManager provideLabelManager(UserModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideLabelManager());
  }
}
