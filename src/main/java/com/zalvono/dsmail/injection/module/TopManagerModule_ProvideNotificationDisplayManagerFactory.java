/*
 * Lets Dagger build a NotificationDisplayManager from TopManagerModule. Each get() first asks the
 * NewMailManager Provider for its dependency, then passes that value to the module's
 * provideNotificationDisplayManager. The static method does the same call when a NewMailManager is
 * already at hand.
 */
package com.zalvono.dsmail.injection.module;

import com.zalvono.dsmail.model.notification.NotificationDisplayManager;
import com.zalvono.dsmail.model.runtime.NewMailManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TopManagerModule_ProvideNotificationDisplayManagerFactory implements Factory<NotificationDisplayManager> {
  private final TopManagerModule module;
  private final Provider<NewMailManager> newMailManagerProvider;

  public TopManagerModule_ProvideNotificationDisplayManagerFactory(TopManagerModule module,
      Provider<NewMailManager> newMailManagerProvider) {
    this.module = module;
    this.newMailManagerProvider = newMailManagerProvider;
  }

  @Override
  public NotificationDisplayManager get() {
    // The NewMailManager is fetched on every call, not once when the factory is created, so the
    // module always receives what the Provider currently returns.
    return provideNotificationDisplayManager(module, newMailManagerProvider.get());
  }

  public static TopManagerModule_ProvideNotificationDisplayManagerFactory create(
      TopManagerModule module, Provider<NewMailManager> newMailManagerProvider) {
    return new TopManagerModule_ProvideNotificationDisplayManagerFactory(module, newMailManagerProvider);
  }

  public static NotificationDisplayManager provideNotificationDisplayManager(
      TopManagerModule instance, NewMailManager newMailManager) {
    // A null result from the module method makes checkNotNullFromProvides throw instead of handing
    // null on.
    return Preconditions.checkNotNullFromProvides(instance.provideNotificationDisplayManager(newMailManager));
  }
}
