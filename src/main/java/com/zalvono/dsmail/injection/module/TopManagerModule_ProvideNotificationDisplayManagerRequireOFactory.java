/*
 * Supplies NotificationDisplayManagerRequireO. Each get first takes a NewMailManager from its
 * provider and then passes it to TopManagerModule.provideNotificationDisplayManagerRequireO. A
 * null result from the module is rejected with NullPointerException.
 */
package com.zalvono.dsmail.injection.module;

import com.zalvono.dsmail.model.notification.NotificationDisplayManagerRequireO;
import com.zalvono.dsmail.model.runtime.NewMailManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TopManagerModule_ProvideNotificationDisplayManagerRequireOFactory implements Factory<NotificationDisplayManagerRequireO> {
  private final TopManagerModule module;

  private final Provider<NewMailManager> newMailManagerProvider;

  public TopManagerModule_ProvideNotificationDisplayManagerRequireOFactory(TopManagerModule module,
      Provider<NewMailManager> newMailManagerProvider) {
    this.module = module;
    this.newMailManagerProvider = newMailManagerProvider;
  }

  @Override
  public NotificationDisplayManagerRequireO get() {
    // The provider is queried on every get, before the module method runs.
    return provideNotificationDisplayManagerRequireO(module, newMailManagerProvider.get());
  }

  public static TopManagerModule_ProvideNotificationDisplayManagerRequireOFactory create(
      TopManagerModule module, Provider<NewMailManager> newMailManagerProvider) {
    return new TopManagerModule_ProvideNotificationDisplayManagerRequireOFactory(module, newMailManagerProvider);
  }

  /**
   * The static form lets callers pass a NewMailManager they already hold, without going through a
   * provider.
   */
  public static NotificationDisplayManagerRequireO provideNotificationDisplayManagerRequireO(
      TopManagerModule instance, NewMailManager newMailManager) {
    return Preconditions.checkNotNull(instance.provideNotificationDisplayManagerRequireO(newMailManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
