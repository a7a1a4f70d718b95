/*
 * Dagger members injector that assigns the LoginManager and MailWorkEnvironment providers to the
 * matching fields of a PushNotificationUtil. It stores Provider objects, not resolved instances,
 * so each dependency is only obtained when PushNotificationUtil calls get on its field. create
 * wraps the constructor, and the two static inject methods perform each assignment without needing
 * an instance of this class.
 */
package com.zalvono.dsmail.services;

import com.zalvono.dsmail.model.login.LoginManager;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PushNotificationUtil_MembersInjector implements MembersInjector<PushNotificationUtil> {
  private final Provider<LoginManager> mLoginManagerProvider;

  private final Provider<MailWorkEnvironment> mWorkEnvironmentProvider;

  public PushNotificationUtil_MembersInjector(Provider<LoginManager> mLoginManagerProvider,
      Provider<MailWorkEnvironment> mWorkEnvironmentProvider) {
    this.mLoginManagerProvider = mLoginManagerProvider;
    this.mWorkEnvironmentProvider = mWorkEnvironmentProvider;
  }

  public static MembersInjector<PushNotificationUtil> create(
      Provider<LoginManager> mLoginManagerProvider,
      Provider<MailWorkEnvironment> mWorkEnvironmentProvider) {
    return new PushNotificationUtil_MembersInjector(mLoginManagerProvider, mWorkEnvironmentProvider);
  }

  @Override
  public void injectMembers(PushNotificationUtil instance) {
    // The two assignments are independent and may run in either order.
    injectMLoginManagerProvider(instance, mLoginManagerProvider);
    injectMWorkEnvironmentProvider(instance, mWorkEnvironmentProvider);
  }

  public static void injectMLoginManagerProvider(PushNotificationUtil instance,
      Provider<LoginManager> mLoginManagerProvider) {
    instance.mLoginManagerProvider = mLoginManagerProvider;
  }

  public static void injectMWorkEnvironmentProvider(PushNotificationUtil instance,
      Provider<MailWorkEnvironment> mWorkEnvironmentProvider) {
    instance.mWorkEnvironmentProvider = mWorkEnvironmentProvider;
  }
}
