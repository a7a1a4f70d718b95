/*
 * Creates SlideMenuItemProvider instances in two steps. Four dependencies go in through the
 * constructor, then SlideMenuConfigManager is written into the new object's field through
 * SlideMenuItemProvider_MembersInjector. The factory holds one provider per dependency, five in
 * all, and each get call asks every provider once. The object returned therefore has its
 * constructor arguments and its field both filled.
 */
package com.zalvono.dsmail.adapters.viewItem;

import android.content.Context;

import com.zalvono.dsmail.model.runtime.LabelManager;
import com.zalvono.dsmail.model.runtime.MailboxManager;
import com.zalvono.dsmail.model.runtime.SlideMenuConfigManager;
import com.zalvono.dsmail.util.PriorityMailboxManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SlideMenuItemProvider_Factory implements Factory<SlideMenuItemProvider> {
  private final Provider<Context> contextProvider;

  private final Provider<MailboxManager> mailboxManagerProvider;

  private final Provider<LabelManager> labelManagerProvider;

  private final Provider<PriorityMailboxManager> priorityMailboxManagerProvider;

  /**
   * Used only after construction, for field injection, because newInstance takes no config
   * manager.
   */
  private final Provider<SlideMenuConfigManager> slideMenuConfigManagerProvider;

  public SlideMenuItemProvider_Factory(Provider<Context> contextProvider,
      Provider<MailboxManager> mailboxManagerProvider,
      Provider<LabelManager> labelManagerProvider,
      Provider<PriorityMailboxManager> priorityMailboxManagerProvider,
      Provider<SlideMenuConfigManager> slideMenuConfigManagerProvider) {
    this.contextProvider = contextProvider;
    this.mailboxManagerProvider = mailboxManagerProvider;
    this.labelManagerProvider = labelManagerProvider;
    this.priorityMailboxManagerProvider = priorityMailboxManagerProvider;
    this.slideMenuConfigManagerProvider = slideMenuConfigManagerProvider;
  }

  @Override
  public SlideMenuItemProvider get() {
    // The constructor runs before slideMenuConfigManager is assigned, so code inside
    // SlideMenuItemProvider's constructor cannot rely on that field being set by this factory.
    SlideMenuItemProvider instance = newInstance(contextProvider.get(), mailboxManagerProvider.get(), labelManagerProvider.get(), priorityMailboxManagerProvider.get());
    // Sets the field on the same instance. Without this call the field keeps whatever value the
    // constructor left in it.
    SlideMenuItemProvider_MembersInjector.injectSlideMenuConfigManager(instance, slideMenuConfigManagerProvider.get());
    return instance;
  }

  public static SlideMenuItemProvider_Factory create(Provider<Context> contextProvider,
      Provider<MailboxManager> mailboxManagerProvider,
      Provider<LabelManager> labelManagerProvider,
      Provider<PriorityMailboxManager> priorityMailboxManagerProvider,
      Provider<SlideMenuConfigManager> slideMenuConfigManagerProvider) {
    return new SlideMenuItemProvider_Factory(contextProvider, mailboxManagerProvider, labelManagerProvider, priorityMailboxManagerProvider, slideMenuConfigManagerProvider);
  }

  /**
   * Builds an instance without the field step. A caller using this method directly must set
   * slideMenuConfigManager itself, for example with
   * SlideMenuItemProvider_MembersInjector.injectSlideMenuConfigManager.
   */
  public static SlideMenuItemProvider newInstance(Context context,
      MailboxManager mailboxManager, LabelManager labelManager,
      PriorityMailboxManager priorityMailboxManager) {
    return new SlideMenuItemProvider(context, mailboxManager, labelManager, priorityMailboxManager);
  }
}
