/*
 * Supplies ChooseNotificationSourceAdapter to dependency injection in two steps: get() builds the
 * adapter from a Context through its constructor, then sets the mailbox and label managers through
 * the static methods of the members injector. Each get() asks all three providers again and
 * constructs a new adapter; create wires the providers and newInstance only runs the constructor.
 */
package com.zalvono.dsmail.adapters;

import android.content.Context;

import com.zalvono.dsmail.model.runtime.LabelManager;
import com.zalvono.dsmail.model.runtime.MailboxManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChooseNotificationSourceAdapter_Factory implements Factory<ChooseNotificationSourceAdapter> {
  private final Provider<Context> contextProvider;

  private final Provider<MailboxManager> mMailboxManagerProvider;

  private final Provider<LabelManager> mLabelManagerProvider;

  public ChooseNotificationSourceAdapter_Factory(Provider<Context> contextProvider,
      Provider<MailboxManager> mMailboxManagerProvider,
      Provider<LabelManager> mLabelManagerProvider) {
    this.contextProvider = contextProvider;
    this.mMailboxManagerProvider = mMailboxManagerProvider;
    this.mLabelManagerProvider = mLabelManagerProvider;
  }

  @Override
  public ChooseNotificationSourceAdapter get() {
    // Construction comes first, so the two manager fields are still unset while the constructor
    // runs.
    ChooseNotificationSourceAdapter instance = newInstance(contextProvider.get());
    ChooseNotificationSourceAdapter_MembersInjector.injectMMailboxManager(instance, mMailboxManagerProvider.get());
    ChooseNotificationSourceAdapter_MembersInjector.injectMLabelManager(instance, mLabelManagerProvider.get());
    return instance;
  }

  public static ChooseNotificationSourceAdapter_Factory create(Provider<Context> contextProvider,
      Provider<MailboxManager> mMailboxManagerProvider,
      Provider<LabelManager> mLabelManagerProvider) {
    return new ChooseNotificationSourceAdapter_Factory(contextProvider, mMailboxManagerProvider, mLabelManagerProvider);
  }

  /**
   * Sets no fields; a caller using this directly must inject both managers itself.
   */
  public static ChooseNotificationSourceAdapter newInstance(Context context) {
    return new ChooseNotificationSourceAdapter(context);
  }
}
