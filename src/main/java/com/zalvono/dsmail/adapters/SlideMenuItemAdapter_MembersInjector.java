/*
 * Injects the mailbox, label and slide-menu config managers into a SlideMenuItemAdapter, from
 * three Providers held since construction. injectMembers resolves each provider in turn and hands
 * the result to a static setter that writes just that field. The setters can also be called alone
 * to set one field without a provider.
 */
package com.zalvono.dsmail.adapters;

import com.zalvono.dsmail.model.runtime.LabelManager;
import com.zalvono.dsmail.model.runtime.MailboxManager;
import com.zalvono.dsmail.model.runtime.SlideMenuConfigManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SlideMenuItemAdapter_MembersInjector implements MembersInjector<SlideMenuItemAdapter> {
  private final Provider<MailboxManager> mMailboxManagerProvider;

  private final Provider<LabelManager> mLabelManagerProvider;

  private final Provider<SlideMenuConfigManager> mSlideMenuConfigManagerProvider;

  public SlideMenuItemAdapter_MembersInjector(Provider<MailboxManager> mMailboxManagerProvider,
      Provider<LabelManager> mLabelManagerProvider,
      Provider<SlideMenuConfigManager> mSlideMenuConfigManagerProvider) {
    this.mMailboxManagerProvider = mMailboxManagerProvider;
    this.mLabelManagerProvider = mLabelManagerProvider;
    this.mSlideMenuConfigManagerProvider = mSlideMenuConfigManagerProvider;
  }

  public static MembersInjector<SlideMenuItemAdapter> create(
      Provider<MailboxManager> mMailboxManagerProvider,
      Provider<LabelManager> mLabelManagerProvider,
      Provider<SlideMenuConfigManager> mSlideMenuConfigManagerProvider) {
    return new SlideMenuItemAdapter_MembersInjector(mMailboxManagerProvider, mLabelManagerProvider, mSlideMenuConfigManagerProvider);
  }

  @Override
  public void injectMembers(SlideMenuItemAdapter instance) {
    // The fields are filled in the order mailbox, label, config. If a provider throws, the fields
    // before it are already written and those after it stay unset.
    injectMMailboxManager(instance, mMailboxManagerProvider.get());
    injectMLabelManager(instance, mLabelManagerProvider.get());
    injectMSlideMenuConfigManager(instance, mSlideMenuConfigManagerProvider.get());
  }

  public static void injectMMailboxManager(SlideMenuItemAdapter instance,
      MailboxManager mMailboxManager) {
    // This replaces any manager already in the field. There is no null check, so a null from the
    // provider is stored as given.
    instance.mMailboxManager = mMailboxManager;
  }

  public static void injectMLabelManager(SlideMenuItemAdapter instance,
      LabelManager mLabelManager) {
    // Like the mailbox setter, this overwrites the field with whatever is passed, null included.
    instance.mLabelManager = mLabelManager;
  }

  public static void injectMSlideMenuConfigManager(SlideMenuItemAdapter instance,
      SlideMenuConfigManager mSlideMenuConfigManager) {
    // This is the last field injectMembers writes. Calling it alone leaves the other two fields
    // untouched.
    instance.mSlideMenuConfigManager = mSlideMenuConfigManager;
  }
}
