/*
 * Sets the mailboxManager field of a ChooseMailboxFragment. injectMembers asks the provider for a
 * manager on every call and passes it to the static injectMailboxManager, which assigns the field
 * directly and can also be used alone with a chosen value.
 */
package com.zalvono.dsmail.fragments;

import com.zalvono.dsmail.model.runtime.MailboxManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChooseMailboxFragment_MembersInjector implements MembersInjector<ChooseMailboxFragment> {
  private final Provider<MailboxManager> mailboxManagerProvider;

  public ChooseMailboxFragment_MembersInjector(Provider<MailboxManager> mailboxManagerProvider) {
    this.mailboxManagerProvider = mailboxManagerProvider;
  }

  public static MembersInjector<ChooseMailboxFragment> create(
      Provider<MailboxManager> mailboxManagerProvider) {
    return new ChooseMailboxFragment_MembersInjector(mailboxManagerProvider);
  }

  @Override
  public void injectMembers(ChooseMailboxFragment instance) {
    injectMailboxManager(instance, mailboxManagerProvider.get());
  }

  public static void injectMailboxManager(ChooseMailboxFragment instance,
      MailboxManager mailboxManager) {
    instance.mailboxManager = mailboxManager;
  }
}
