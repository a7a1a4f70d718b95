/*
 * Gives a PushNotificationHelper a LoginManager provider and a MailWorkEnvironment provider.
 * Neither provider is called during injection: injectMembers only copies both references, so the
 * helper resolves each dependency itself whenever it calls get(). The static inject methods allow
 * setting one field at a time.
 */
package com.zalvono.dsmail.services;

import com.zalvono.dsmail.model.login.LoginManager;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PushNotificationHelper_MembersInjector implements MembersInjector<PushNotificationHelper> {
  private final Provider<LoginManager> mLoginManagerProvider;

  private final Provider<MailWorkEnvironment> mWorkEnvironmentProvider;

  public PushNotificationHelper_MembersInjector(Provider<LoginManager> mLoginManagerProvider, Provider<MailWorkEnvironment> mWorkEnvironmentProvider) {
    this.mLoginManagerProvider = mLoginManagerProvider;
    this.mWorkEnvironmentProvider = mWorkEnvironmentProvider;
  }

  public static MembersInjector<PushNotificationHelper> create(Provider<LoginManager> mLoginManagerProvider, Provider<MailWorkEnvironment> mWorkEnvironmentProvider) {
    return new PushNotificationHelper_MembersInjector(mLoginManagerProvider, mWorkEnvironmentProvider);
  }

  @Override
  public void injectMembers(PushNotificationHelper instance) {
    // The two steps are independent field writes, so their order has no effect; a null provider
    // given to the constructor is stored and copied unchanged.
    injectMLoginManagerProvider(instance, mLoginManagerProvider);
    injectMWorkEnvironmentProvider(instance, mWorkEnvironmentProvider);
  }

  public static void injectMLoginManagerProvider(PushNotificationHelper instance,
      Provider<LoginManager> mLoginManagerProvider) {
    // The direct write compiles only while the field is non-private and reachable from this
    // package.
    instance.mLoginManagerProvider = mLoginManagerProvider;
  }

  public static void injectMWorkEnvironmentProvider(PushNotificationHelper instance,
      Provider<MailWorkEnvironment> mWorkEnvironmentProvider) {
    instance.mWorkEnvironmentProvider = mWorkEnvironmentProvider;
  }
}
