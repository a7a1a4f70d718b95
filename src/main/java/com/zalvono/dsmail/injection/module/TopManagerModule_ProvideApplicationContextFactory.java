package com.zalvono.dsmail.injection.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Each get() asks the module for the application context again; nothing is cached here. Throws if it
 * returns null.
 */
public final class TopManagerModule_ProvideApplicationContextFactory implements Factory<Context> {
  private final TopManagerModule module;

  public TopManagerModule_ProvideApplicationContextFactory(TopManagerModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideApplicationContext(module);
  }

  public static TopManagerModule_ProvideApplicationContextFactory create(TopManagerModule module) {
    return new TopManagerModule_ProvideApplicationContextFactory(module);
  }

  public static Context provideApplicationContext(TopManagerModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideApplicationContext());
  }
}
