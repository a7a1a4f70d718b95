/*
 * Lets Dagger create a NotLoginExceptionHelper by passing it the FragmentActivity that the
 * Provider returns.
 */
package com.zalvono.dsmail.model.login;

import androidx.fragment.app.FragmentActivity;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotLoginExceptionHelper_Factory implements Factory<NotLoginExceptionHelper> {
  private final Provider<FragmentActivity> activityProvider;

  public NotLoginExceptionHelper_Factory(Provider<FragmentActivity> activityProvider) {
    this.activityProvider = activityProvider;
  }

  @Override
  public NotLoginExceptionHelper get() {
    // Every get() makes a new helper and asks the Provider for an activity again.
    return newInstance(activityProvider.get());
  }

  public static NotLoginExceptionHelper_Factory create(
      Provider<FragmentActivity> activityProvider) {
    return new NotLoginExceptionHelper_Factory(activityProvider);
  }

  /**
   * The static method lets a caller that already has an activity build the helper without a
   * Provider.
   */
  public static NotLoginExceptionHelper newInstance(FragmentActivity activity) {
    return new NotLoginExceptionHelper(activity);
  }
}
