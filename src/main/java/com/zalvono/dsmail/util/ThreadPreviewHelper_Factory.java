/*
 * Dagger factory that builds a new ThreadPreviewHelper from the Context its provider supplies,
 * once per get call, with no caching. newInstance lets the constructor be called directly with a
 * Context, and create wraps the provider.
 */
package com.zalvono.dsmail.util;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ThreadPreviewHelper_Factory implements Factory<ThreadPreviewHelper> {
  private final Provider<Context> contextProvider;

  public ThreadPreviewHelper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ThreadPreviewHelper get() {
    return newInstance(contextProvider.get());
  }

  public static ThreadPreviewHelper_Factory create(Provider<Context> contextProvider) {
    return new ThreadPreviewHelper_Factory(contextProvider);
  }

  public static ThreadPreviewHelper newInstance(Context context) {
    return new ThreadPreviewHelper(context);
  }
}
