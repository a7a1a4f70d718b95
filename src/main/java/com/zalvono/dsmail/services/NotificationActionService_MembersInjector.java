/*
 * Fills two fields of a NotificationActionService with different timing. The WorkEnvironment
 * provider itself is stored, so the service resolves that value only when it later calls get().
 * The NewMailManager is resolved once inside injectMembers and stored as an object. The static
 * inject methods let other code set either field without an injector instance.
 */
package com.zalvono.dsmail.services;

import com.zalvono.dsmail.model.runtime.NewMailManager;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotificationActionService_MembersInjector implements MembersInjector<NotificationActionService> {
  private final Provider<WorkEnvironment> mWorkEnvironmentProvider;

  private final Provider<NewMailManager> mNewMailManagerProvider;

  public NotificationActionService_MembersInjector(Provider<WorkEnvironment> mWorkEnvironmentProvider, Provider<NewMailManager> mNewMailManagerProvider) {
    this.mWorkEnvironmentProvider = mWorkEnvironmentProvider;
    this.mNewMailManagerProvider = mNewMailManagerProvider;
  }

  public static MembersInjector<NotificationActionService> create(Provider<WorkEnvironment> mWorkEnvironmentProvider, Provider<NewMailManager> mNewMailManagerProvider) {
    return new NotificationActionService_MembersInjector(mWorkEnvironmentProvider, mNewMailManagerProvider);
  }

  @Override
  public void injectMembers(NotificationActionService instance) {
    // The provider object is passed, not a resolved WorkEnvironment, so no get() happens for it
    // here.
    injectMWorkEnvironmentProvider(instance, mWorkEnvironmentProvider);
    injectMNewMailManager(instance, mNewMailManagerProvider.get());
  }

  public static void injectMWorkEnvironmentProvider(NotificationActionService instance,
      Provider<WorkEnvironment> mWorkEnvironmentProvider) {
    // These direct field writes compile only while the target fields are non-private and visible
    // from this package.
    instance.mWorkEnvironmentProvider = mWorkEnvironmentProvider;
  }

  public static void injectMNewMailManager(NotificationActionService instance,
      NewMailManager mNewMailManager) {
    instance.mNewMailManager = mNewMailManager;
  }
}
