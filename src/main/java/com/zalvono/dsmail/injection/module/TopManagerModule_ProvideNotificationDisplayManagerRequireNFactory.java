/*
 * Supplies a NotificationDisplayManagerRequireN by taking a NewMailManager from the held provider
 * and passing it to TopManagerModule.provideNotificationDisplayManagerRequireN. Every get() calls
 * both again, so any sharing of instances comes from the provider or the module, not from this
 * class.
 */
package com.zalvono.dsmail.injection.module;

import com.zalvono.dsmail.model.notification.NotificationDisplayManagerRequireN;
import com.zalvono.dsmail.model.runtime.NewMailManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TopManagerModule_ProvideNotificationDisplayManagerRequireNFactory implements Factory<NotificationDisplayManagerRequireN> {
  private final TopManagerModule module;

  private final Provider<NewMailManager> newMailManagerProvider;

  public TopManagerModule_ProvideNotificationDisplayManagerRequireNFactory(TopManagerModule module, Provider<NewMailManager> newMailManagerProvider) {
    this.module = module;
    this.newMailManagerProvider = newMailManagerProvider;
  }

  @Override
  public NotificationDisplayManagerRequireN get() {
    // A null result from the module throws NullPointerException carrying the message below and
    // never reaches the caller.
    return Preconditions.checkNotNull(
        module.provideNotificationDisplayManagerRequireN(newMailManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<NotificationDisplayManagerRequireN> create(TopManagerModule module,
      Provider<NewMailManager> newMailManagerProvider) {
    return new TopManagerModule_ProvideNotificationDisplayManagerRequireNFactory(module, newMailManagerProvider);
  }
}
