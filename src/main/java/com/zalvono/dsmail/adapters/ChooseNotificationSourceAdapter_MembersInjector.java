/*
 * Fills the mailbox-manager and label-manager fields of an adapter that already exists.
 * injectMembers pulls one value from each provider and hands it to the static setters, which the
 * factory also calls directly after construction.
 */
package com.zalvono.dsmail.adapters;

import com.zalvono.dsmail.model.runtime.LabelManager;
import com.zalvono.dsmail.model.runtime.MailboxManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChooseNotificationSourceAdapter_MembersInjector implements MembersInjector<ChooseNotificationSourceAdapter> {
  private final Provider<MailboxManager> mMailboxManagerProvider;

  private final Provider<LabelManager> mLabelManagerProvider;

  public ChooseNotificationSourceAdapter_MembersInjector(
      Provider<MailboxManager> mMailboxManagerProvider,
      Provider<LabelManager> mLabelManagerProvider) {
    this.mMailboxManagerProvider = mMailboxManagerProvider;
    this.mLabelManagerProvider = mLabelManagerProvider;
  }

  public static MembersInjector<ChooseNotificationSourceAdapter> create(
      Provider<MailboxManager> mMailboxManagerProvider,
      Provider<LabelManager> mLabelManagerProvider) {
    return new ChooseNotificationSourceAdapter_MembersInjector(mMailboxManagerProvider, mLabelManagerProvider);
  }

  /**
   * Queries each provider at call time, so the adapter gets whatever the bindings return now.
   */
  @Override
  public void injectMembers(ChooseNotificationSourceAdapter instance) {
    injectMMailboxManager(instance, mMailboxManagerProvider.get());
    injectMLabelManager(instance, mLabelManagerProvider.get());
  }

  public static void injectMMailboxManager(ChooseNotificationSourceAdapter instance,
      MailboxManager mMailboxManager) {
    // Plain field assignment: any earlier value is overwritten and null is stored without a check.
    instance.mMailboxManager = mMailboxManager;
  }

  public static void injectMLabelManager(ChooseNotificationSourceAdapter instance,
      LabelManager mLabelManager) {
    instance.mLabelManager = mLabelManager;
  }
}
