/*
 * Supplies MessageThreadAdapter to dependency injection with every dependency passed to its
 * constructor: a Context, a LifecycleOwner, the mailbox manager and the contact manager. There is
 * no field injection step, so the adapter is complete once newInstance returns. create wires the
 * four providers, and each get() asks all of them again and constructs a new adapter, while
 * newInstance lets a caller build one from values it already holds.
 */
package com.zalvono.dsmail.adapters;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.zalvono.dsmail.model.contact.AbstractSynoContactManager;
import com.zalvono.dsmail.model.runtime.MailboxManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MessageThreadAdapter_Factory implements Factory<MessageThreadAdapter> {
  private final Provider<Context> contextProvider;

  private final Provider<LifecycleOwner> lifecycleOwnerProvider;

  private final Provider<MailboxManager> mailboxManagerProvider;

  private final Provider<AbstractSynoContactManager> synoContactManagerProvider;

  public MessageThreadAdapter_Factory(Provider<Context> contextProvider,
      Provider<LifecycleOwner> lifecycleOwnerProvider,
      Provider<MailboxManager> mailboxManagerProvider,
      Provider<AbstractSynoContactManager> synoContactManagerProvider) {
    this.contextProvider = contextProvider;
    this.lifecycleOwnerProvider = lifecycleOwnerProvider;
    this.mailboxManagerProvider = mailboxManagerProvider;
    this.synoContactManagerProvider = synoContactManagerProvider;
  }

  @Override
  public MessageThreadAdapter get() {
    // Provider results are passed in the constructor's parameter order.
    return newInstance(contextProvider.get(), lifecycleOwnerProvider.get(), mailboxManagerProvider.get(), synoContactManagerProvider.get());
  }

  public static MessageThreadAdapter_Factory create(Provider<Context> contextProvider,
      Provider<LifecycleOwner> lifecycleOwnerProvider,
      Provider<MailboxManager> mailboxManagerProvider,
      Provider<AbstractSynoContactManager> synoContactManagerProvider) {
    return new MessageThreadAdapter_Factory(contextProvider, lifecycleOwnerProvider, mailboxManagerProvider, synoContactManagerProvider);
  }

  public static MessageThreadAdapter newInstance(Context context, LifecycleOwner lifecycleOwner,
      MailboxManager mailboxManager, AbstractSynoContactManager synoContactManager) {
    return new MessageThreadAdapter(context, lifecycleOwner, mailboxManager, synoContactManager);
  }
}
