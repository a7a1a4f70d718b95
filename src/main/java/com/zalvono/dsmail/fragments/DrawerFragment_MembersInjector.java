/*
 * Fills the five dependency fields of a DrawerFragment through Dagger's MembersInjector contract.
 * The injector keeps one Provider per field; injectMembers asks each Provider for a value and
 * hands it to a matching static setter that writes the field directly. The fields therefore have
 * to be reachable from this package, and they stay unset until injectMembers or the setters run.
 * The public static setters can also set a single field without building an injector.
 */
package com.zalvono.dsmail.fragments;

import com.zalvono.dsmail.adapters.SlideMenuItemAdapter;
import com.zalvono.dsmail.model.runtime.LabelManager;
import com.zalvono.dsmail.model.runtime.MailboxManager;
import com.zalvono.dsmail.model.runtime.SlideMenuConfigManager;
import com.zalvono.dsmail.util.PriorityMailboxManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DrawerFragment_MembersInjector implements MembersInjector<DrawerFragment> {
  private final Provider<SlideMenuConfigManager> mSlideMenuConfigManagerProvider;

  private final Provider<MailboxManager> mMailboxManagerProvider;

  private final Provider<LabelManager> mLabelManagerProvider;

  private final Provider<PriorityMailboxManager> mPriorityMailboxManagerProvider;

  private final Provider<SlideMenuItemAdapter> mAdapterProvider;

  /**
   * Only stores the five Providers; no dependency is requested until injectMembers runs.
   */
  public DrawerFragment_MembersInjector(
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

  /**
   * Builds the same object as the constructor but returns it typed as the MembersInjector
   * interface.
   */
  public static MembersInjector<DrawerFragment> create(
      Provider<SlideMenuConfigManager> mSlideMenuConfigManagerProvider,
      Provider<MailboxManager> mMailboxManagerProvider,
      Provider<LabelManager> mLabelManagerProvider,
      Provider<PriorityMailboxManager> mPriorityMailboxManagerProvider,
      Provider<SlideMenuItemAdapter> mAdapterProvider) {
    return new DrawerFragment_MembersInjector(mSlideMenuConfigManagerProvider, mMailboxManagerProvider, mLabelManagerProvider, mPriorityMailboxManagerProvider, mAdapterProvider);
  }

  @Override
  public void injectMembers(DrawerFragment instance) {
    // Fields are filled in a fixed order: slide menu config, mailbox, label, priority mailbox,
    // then adapter. Each get() call runs at its own step, so if building a later dependency
    // throws, the fields before it are already set and the rest are not.
    injectMSlideMenuConfigManager(instance, mSlideMenuConfigManagerProvider.get());
    injectMMailboxManager(instance, mMailboxManagerProvider.get());
    injectMLabelManager(instance, mLabelManagerProvider.get());
    injectMPriorityMailboxManager(instance, mPriorityMailboxManagerProvider.get());
    injectMAdapter(instance, mAdapterProvider.get());
  }

  /**
   * This is a plain assignment with no null check, so passing null leaves the fragment's field
   * null.
   */
  public static void injectMSlideMenuConfigManager(DrawerFragment instance,
      SlideMenuConfigManager mSlideMenuConfigManager) {
    instance.mSlideMenuConfigManager = mSlideMenuConfigManager;
  }

  public static void injectMMailboxManager(DrawerFragment instance,
      MailboxManager mMailboxManager) {
    instance.mMailboxManager = mMailboxManager;
  }

  public static void injectMLabelManager(DrawerFragment instance, LabelManager mLabelManager) {
    instance.mLabelManager = mLabelManager;
  }

  public static void injectMPriorityMailboxManager(DrawerFragment instance,
      PriorityMailboxManager mPriorityMailboxManager) {
    instance.mPriorityMailboxManager = mPriorityMailboxManager;
  }

  public static void injectMAdapter(DrawerFragment instance, SlideMenuItemAdapter mAdapter) {
    instance.mAdapter = mAdapter;
  }
}
