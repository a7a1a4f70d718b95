/*
 * Assigns a LoginManager from a Dagger Provider to the mLoginManager field of a
 * CertificateManageActivity that already exists, so that field must be non-private and reachable
 * from this package.
 */
package com.zalvono.dsmail.activities;

import com.zalvono.dsmail.model.login.LoginManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CertificateManageActivity_MembersInjector implements MembersInjector<CertificateManageActivity> {
  private final Provider<LoginManager> mLoginManagerProvider;

  public CertificateManageActivity_MembersInjector(
      Provider<LoginManager> mLoginManagerProvider) {
    this.mLoginManagerProvider = mLoginManagerProvider;
  }

  public static MembersInjector<CertificateManageActivity> create(
      Provider<LoginManager> mLoginManagerProvider) {
    return new CertificateManageActivity_MembersInjector(mLoginManagerProvider);
  }

  @Override
  public void injectMembers(CertificateManageActivity instance) {
    // get() is called again on each injection, so injecting a second time overwrites the field
    // with whatever the provider returns at that point.
    injectMLoginManager(instance, mLoginManagerProvider.get());
  }

  public static void injectMLoginManager(
      CertificateManageActivity instance, LoginManager mLoginManager) {
    instance.mLoginManager = mLoginManager;
  }
}
