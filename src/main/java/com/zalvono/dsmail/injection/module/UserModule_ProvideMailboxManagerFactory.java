package com.zalvono.dsmail.injection.module;

import com.zalvono.dsmail.model.runtime.MailboxManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Each get() asks the module for the mailbox manager again; nothing is cached here. Throws if it
 * returns null.
 */
public final class UserModule_ProvideMailboxManagerFactory implements Factory<MailboxManager> {
  private final UserModule module;

  public UserModule_ProvideMailboxManagerFactory(UserModule module) {
    this.module = module;
  }

  @Override
  public MailboxManager get() {
    return provideMailboxManager(module);
  }

  public static UserModule_ProvideMailboxManagerFactory create(UserModule module) {
    return new UserModule_ProvideMailboxManagerFactory(module);
  }

  public static MailboxManager provideMailboxManager(UserModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideMailboxManager());
  }
}
