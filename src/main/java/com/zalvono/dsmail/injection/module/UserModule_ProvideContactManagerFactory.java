package com.zalvono.dsmail.injection.module;

import com.zalvono.dsmail.model.contact.ContactManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Each get() asks the module for the contact manager again; nothing is cached here. Throws if it
 * returns null.
 */
public final class UserModule_ProvideContactManagerFactory implements Factory<ContactManager> {
  private final UserModule module;

  public UserModule_ProvideContactManagerFactory(UserModule module) {
    this.module = module;
  }

  @Override
  public ContactManager get() {
    return provideContactManager(module);
  }

  public static UserModule_ProvideContactManagerFactory create(UserModule module) {
    return new UserModule_ProvideContactManagerFactory(module);
  }

  public static ContactManager provideContactManager(UserModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideContactManager());
  }
}
