/*
 * Dagger Factory for NotificationPreferenceHelper. Each get() call builds a new helper from
 * whatever Context the provider returns at that moment, so no instance is cached here. The static
 * create method only wraps a context provider in this factory.
 */
package com.zalvono.dsmail.model.preference;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationPreferenceHelper_Factory implements Factory<NotificationPreferenceHelper> {
  private final Provider<Context> contextProvider;

  public NotificationPreferenceHelper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationPreferenceHelper get() {
    return new NotificationPreferenceHelper(contextProvider.get());
  }

  public static Factory<NotificationPreferenceHelper> create(Provider<Context> contextProvider) {
    return new NotificationPreferenceHelper_Factory(contextProvider);
  }
}
