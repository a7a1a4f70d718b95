package com.zalvono.dsmail.injection.module;

import com.zalvono.dsmail.util.PriorityMailboxManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Each get() asks the module for the priority mailbox manager again; nothing is cached here. Throws if it
 * returns null.
 */
public final class UserModule_ProvidePriorityMailboxManagerFactory implements Factory<PriorityMailboxManager> {
  private final UserModule module;

  public UserModule_ProvidePriorityMailboxManagerFactory(UserModule module) {
    this.module = module;
  }

  @Override
  public PriorityMailboxManager get() {
    return providePriorityMailboxManager(module);
  }

  public static UserModule_ProvidePriorityMailboxManagerFactory create(UserModule module) {
    return new UserModule_ProvidePriorityMailboxManagerFactory(module);
  }

  public static PriorityMailboxManager providePriorityMailboxManager(UserModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providePriorityMailboxManager());
  }
}
