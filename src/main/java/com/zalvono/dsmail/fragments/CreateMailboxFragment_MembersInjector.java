/*
 * Dagger members injector that sets the mailboxManager field of a CreateMailboxFragment.
 * injectMembers takes a fresh value from the provider on each call, and the static
 * injectMailboxManager lets generated code assign a value directly.
 */
package com.zalvono.dsmail.fragments;

import com.zalvono.dsmail.model.runtime.MailboxManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CreateMailboxFragment_MembersInjector implements MembersInjector<CreateMailboxFragment> {
  private final Provider<MailboxManager> mailboxManagerProvider;

  public CreateMailboxFragment_MembersInjector(Provider<MailboxManager> mailboxManagerProvider) {
    this.mailboxManagerProvider = mailboxManagerProvider;
  }

  public static MembersInjector<CreateMailboxFragment> create(
      Provider<MailboxManager> mailboxManagerProvider) {
    return new CreateMailboxFragment_MembersInjector(mailboxManagerProvider);
  }

  @Override
  public void injectMembers(CreateMailboxFragment instance) {
    injectMailboxManager(instance, mailboxManagerProvider.get());
  }

  /**
   * Writes the field directly, so the fragment's mailboxManager field must not be private.
   */
  public static void injectMailboxManager(CreateMailboxFragment instance,
      MailboxManager mailboxManager) {
    instance.mailboxManager = mailboxManager;
  }
}
