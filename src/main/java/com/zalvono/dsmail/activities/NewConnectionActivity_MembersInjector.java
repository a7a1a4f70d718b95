/*
 * Supplies a NewConnectionActivity with a SwitchLoginHelper and a LoginManager. Each comes from
 * its own Provider, held since construction. injectMembers resolves both and passes each object to
 * the static setter for that field. The helper's provider carries the same name as the LoginHelper
 * providers in the other injectors, but here it yields a SwitchLoginHelper.
 */
package com.zalvono.dsmail.activities;

import com.zalvono.dsmail.model.login.LoginManager;
import com.zalvono.dsmail.model.login.SwitchLoginHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NewConnectionActivity_MembersInjector implements MembersInjector<NewConnectionActivity> {
  private final Provider<SwitchLoginHelper> mLoginHelperProvider;

  private final Provider<LoginManager> mLoginManagerProvider;

  public NewConnectionActivity_MembersInjector(Provider<SwitchLoginHelper> mLoginHelperProvider,
      Provider<LoginManager> mLoginManagerProvider) {
    this.mLoginHelperProvider = mLoginHelperProvider;
    this.mLoginManagerProvider = mLoginManagerProvider;
  }

  public static MembersInjector<NewConnectionActivity> create(
      Provider<SwitchLoginHelper> mLoginHelperProvider,
      Provider<LoginManager> mLoginManagerProvider) {
    return new NewConnectionActivity_MembersInjector(mLoginHelperProvider, mLoginManagerProvider);
  }

  @Override
  public void injectMembers(NewConnectionActivity instance) {
    // The helper is set before the manager, and neither setter reads the other field. The order
    // matters only if a provider's get() has side effects or throws: a throwing manager provider
    // leaves the helper already written.
    injectMLoginHelper(instance, mLoginHelperProvider.get());
    injectMLoginManager(instance, mLoginManagerProvider.get());
  }

  public static void injectMLoginHelper(NewConnectionActivity instance,
      SwitchLoginHelper mLoginHelper) {
    instance.mLoginHelper = mLoginHelper;
  }

  public static void injectMLoginManager(NewConnectionActivity instance,
      LoginManager mLoginManager) {
    instance.mLoginManager = mLoginManager;
  }
}
