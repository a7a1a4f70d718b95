/*
 * Fills three manager fields of an InitializationWork through Dagger's MembersInjector. The
 * injector keeps one Provider per dependency. injectMembers asks each provider for an instance and
 * hands it to a static setter that writes the field directly. The static setters can also be
 * called on their own to set a single field.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.model.runtime.LoginManager;
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager;
import com.zalvono.dsmail.model.runtime.NewMailSourceConfigManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InitializationWork_MembersInjector implements MembersInjector<InitializationWork> {
  private final Provider<LoginManager> mLoginManagerProvider;
  private final Provider<MailPlusServerInfoManager> mMailPlusServerInfoManagerProvider;
  private final Provider<NewMailSourceConfigManager> mNewMailSourceConfigManagerProvider;

  public InitializationWork_MembersInjector(
      Provider<LoginManager> mLoginManagerProvider,
      Provider<MailPlusServerInfoManager> mMailPlusServerInfoManagerProvider,
      Provider<NewMailSourceConfigManager> mNewMailSourceConfigManagerProvider) {
    this.mLoginManagerProvider = mLoginManagerProvider;
    this.mMailPlusServerInfoManagerProvider = mMailPlusServerInfoManagerProvider;
    this.mNewMailSourceConfigManagerProvider = mNewMailSourceConfigManagerProvider;
  }

  /**
   * Static factory that only forwards the three providers to the constructor.
   */
  public static MembersInjector<InitializationWork> create(
      Provider<LoginManager> mLoginManagerProvider,
      Provider<MailPlusServerInfoManager> mMailPlusServerInfoManagerProvider,
      Provider<NewMailSourceConfigManager> mNewMailSourceConfigManagerProvider) {
    return new InitializationWork_MembersInjector(
        mLoginManagerProvider, mMailPlusServerInfoManagerProvider, mNewMailSourceConfigManagerProvider);
  }

  @Override
  public void injectMembers(InitializationWork instance) {
	// Each call asks every provider again, so whether a fresh or a shared instance is written
	// depends on how the provider is bound. The fields are set in this order: login, server info,
	// then source config.
	injectMLoginManager(instance, mLoginManagerProvider.get());
	injectMMailPlusServerInfoManager(instance, mMailPlusServerInfoManagerProvider.get());
	injectMNewMailSourceConfigManager(instance, mNewMailSourceConfigManagerProvider.get());
  }

  public static void injectMLoginManager(InitializationWork instance, LoginManager loginManager) {
	// Assigns the field directly, so the field in InitializationWork must be reachable from this
	// package, not private.
	instance.mLoginManager = loginManager;
  }

  public static void injectMMailPlusServerInfoManager(InitializationWork instance, MailPlusServerInfoManager mailPlusServerInfoManager) {
	instance.mMailPlusServerInfoManager = mailPlusServerInfoManager;
  }

  public static void injectMNewMailSourceConfigManager(InitializationWork instance, NewMailSourceConfigManager newMailSourceConfigManager) {
	instance.mNewMailSourceConfigManager = newMailSourceConfigManager;
  }
}
