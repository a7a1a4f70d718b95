/*
 * Injects five collaborators into a MailDrawerFragment: the slide menu configuration, mailbox,
 * label and priority mailbox managers, and the slide menu item adapter. The providers are only
 * stored at construction or by create. injectMembers calls get on each of them once per call and
 * writes the result through a matching public static setter. Every setter touches a single field,
 * so the pass can be repeated, and each repetition overwrites all five fields with whatever the
 * providers return at that moment.
 */
package com.zalvono.dsmail.fragments;

import com.zalvono.dsmail.adapters.SlideMenuItemAdapter;
import com.zalvono.dsmail.model.runtime.LabelManager;
import com.zalvono.dsmail.model.runtime.MailboxManager;
import com.zalvono.dsmail.model.runtime.SlideMenuConfigManager;
import com.zalvono.dsmail.util.PriorityMailboxManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MailDrawerFragment_MembersInjector implements MembersInjector<MailDrawerFragment> {
  private final Provider<SlideMenuConfigManager> mSlideMenuConfigManagerProvider;

  private final Provider<MailboxManager> mMailboxManagerProvider;

  private final Provider<LabelManager> mLabelManagerProvider;

  private final Provider<PriorityMailboxManager> mPriorityMailboxManagerProvider;

  /**
   * The adapter comes from a provider like the managers, so the drawer does not build it itself; a
   * provider that returns a new object per call gives each injected fragment its own adapter.
   */
  private final Provider<SlideMenuItemAdapter> mAdapterProvider;

  public MailDrawerFragment_MembersInjector(
      Provider<SlideMenuConfigManager> mSlideMenuConfigManagerProvider,
      Provider<MailboxManager> mMailboxManagerProvider,
      Provider<LabelManager> mLabelManagerProvider,
      Provider<PriorityMailboxManager> mPriorityMailboxManagerProvider,
      Provider<SlideMenuItemAdapter> mAdapterProvider) {
    this.mSlideMenuConfigManagerProvider = mSlideMenuConfigManagerProvider;
    this.mMailboxManagerProvider = mMailboxManagerProvider;
    this.mLabelManagerProvider = mLabelManagerProvider;
    this.mPriorityMailboxManagerProvider = mPriorityMailboxManagerProvider;
    this.mAdapterProvider = mAdapterProvider;
  }

  public static MembersInjector<MailDrawerFragment> create(
      Provider<SlideMenuConfigManager> mSlideMenuConfigManagerProvider,
      Provider<MailboxManager> mMailboxManagerProvider,
      Provider<LabelManager> mLabelManagerProvider,
      Provider<PriorityMailboxManager> mPriorityMailboxManagerProvider,
      Provider<SlideMenuItemAdapter> mAdapterProvider) {
    return new MailDrawerFragment_MembersInjector(mSlideMenuConfigManagerProvider, mMailboxManagerProvider, mLabelManagerProvider, mPriorityMailboxManagerProvider, mAdapterProvider);
  }

  @Override
  public void injectMembers(MailDrawerFragment instance) {
    // Managers first, adapter last; since every setter is one field write, this order only fixes
    // the order of the get calls.
    injectMSlideMenuConfigManager(instance, mSlideMenuConfigManagerProvider.get());
    injectMMailboxManager(instance, mMailboxManagerProvider.get());
    injectMLabelManager(instance, mLabelManagerProvider.get());
    injectMPriorityMailboxManager(instance, mPriorityMailboxManagerProvider.get());
    injectMAdapter(instance, mAdapterProvider.get());
  }

  public static void injectMSlideMenuConfigManager(MailDrawerFragment instance,
      SlideMenuConfigManager mSlideMenuConfigManager) {
    instance.mSlideMenuConfigManager = mSlideMenuConfigManager;
  }

  public static void injectMMailboxManager(MailDrawerFragment instance,
      MailboxManager mMailboxManager) {
    instance.mMailboxManager = mMailboxManager;
  }

  public static void injectMLabelManager(MailDrawerFragment instance, LabelManager mLabelManager) {
    instance.mLabelManager = mLabelManager;
  }

  public static void injectMPriorityMailboxManager(MailDrawerFragment instance,
      PriorityMailboxManager mPriorityMailboxManager) {
    instance.mPriorityMailboxManager = mPriorityMailboxManager;
  }

  /**
   * Writes the field directly, so the drawer's adapter field must be visible in this package.
   */
  public static void injectMAdapter(MailDrawerFragment instance, SlideMenuItemAdapter mAdapter) {
    instance.mAdapter = mAdapter;
  }
}
