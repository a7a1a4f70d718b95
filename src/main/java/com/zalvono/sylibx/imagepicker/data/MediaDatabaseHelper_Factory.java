/*
 * Creates a MediaDatabaseHelper from a Context fetched from the provider on each get(). The static
 * newInstance builds one directly from a Context the caller already has.
 */
package com.zalvono.sylibx.imagepicker.data;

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
    // A new helper is constructed on every call, and nothing is cached here.
    return newInstance(contextProvider.get());
  }

  public static MediaDatabaseHelper_Factory create(Provider<Context> contextProvider) {
    return new MediaDatabaseHelper_Factory(contextProvider);
  }

  public static MediaDatabaseHelper newInstance(Context context) {
    return new MediaDatabaseHelper(context);
  }
}
