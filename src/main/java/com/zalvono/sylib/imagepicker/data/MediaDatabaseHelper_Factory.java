/*
 * Dagger factory that builds a new MediaDatabaseHelper on every get call, taking the Context from
 * the supplied provider at that moment; create wraps a provider in such a factory.
 */
package com.zalvono.sylib.imagepicker.data;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MediaDatabaseHelper_Factory implements Factory<MediaDatabaseHelper> {
  private final Provider<Context> contextProvider;

  public MediaDatabaseHelper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MediaDatabaseHelper get() {
    return new MediaDatabaseHelper(contextProvider.get());
  }

  public static Factory<MediaDatabaseHelper> create(Provider<Context> contextProvider) {
    return new MediaDatabaseHelper_Factory(contextProvider);
  }
}
