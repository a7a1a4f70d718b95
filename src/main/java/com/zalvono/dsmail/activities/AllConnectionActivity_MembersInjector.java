/*
 * Sets the SwitchLoginHelper field of an AllConnectionActivity that already exists, using a value
 * from a Dagger Provider, so the activity gets this dependency by field assignment rather than
 * through its constructor.
 */
package com.zalvono.dsmail.activities;

import com.zalvono.dsmail.model.login.SwitchLoginHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AllConnectionActivity_MembersInjector implements MembersInjector<AllConnectionActivity> {
  /**
   * The provider is kept instead of a resolved value, so get() runs once on each injectMembers
   * call.
   */
  private final Provider<SwitchLoginHelper> mSwitchLoginHelperProvider;

  public AllConnectionActivity_MembersInjector(
      Provider<SwitchLoginHelper> mSwitchLoginHelperProvider) {
    this.mSwitchLoginHelperProvider = mSwitchLoginHelperProvider;
  }

  public static MembersInjector<AllConnectionActivity> create(
      Provider<SwitchLoginHelper> mSwitchLoginHelperProvider) {
    return new AllConnectionActivity_MembersInjector(mSwitchLoginHelperProvider);
  }

  @Override
  public void injectMembers(AllConnectionActivity instance) {
    // Whatever get() returns, including null, is written without any check.
    injectMSwitchLoginHelper(instance, mSwitchLoginHelperProvider.get());
  }

  public static void injectMSwitchLoginHelper(
      AllConnectionActivity instance, SwitchLoginHelper mSwitchLoginHelper) {
    instance.mSwitchLoginHelper = mSwitchLoginHelper;
  }
}
