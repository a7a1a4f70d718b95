/*
 * Adapts TopManagerModule.providePushNotificationManager to a Factory that holds only the module;
 * get() defers to the static method.
 */
package com.zalvono.dsmail.injection.module;

import com.zalvono.dsmail.model.push.PushNotificationManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TopManagerModule_ProvidePushNotificationManagerFactory
    implements Factory<PushNotificationManager> {
  private final TopManagerModule module;

  public TopManagerModule_ProvidePushNotificationManagerFactory(TopManagerModule module) {
    this.module = module;
  }

  @Override
  public PushNotificationManager get() {
    // Not cached here: each call makes the module read the push notification manager from
    // StatusManager again.
    return providePushNotificationManager(module);
  }

  public static TopManagerModule_ProvidePushNotificationManagerFactory create(
      TopManagerModule module) {
    return new TopManagerModule_ProvidePushNotificationManagerFactory(module);
  }

  public static PushNotificationManager providePushNotificationManager(TopManagerModule instance) {
    // If StatusManager hands back null, the provides check throws a NullPointerException instead
    // of injecting it.
    return Preconditions.checkNotNullFromProvides(instance.providePushNotificationManager());
  }
}
