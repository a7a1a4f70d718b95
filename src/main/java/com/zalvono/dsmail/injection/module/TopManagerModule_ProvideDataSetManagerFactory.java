/*
 * Adapts TopManagerModule.provideDataSetManager to a Factory. The module returns the
 * DataSetManager built in its constructor, the same object it passed to
 * StatusManager.initInstance.
 */
package com.zalvono.dsmail.injection.module;

import com.zalvono.dsmail.model.runtime.DataSetManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TopManagerModule_ProvideDataSetManagerFactory
    implements Factory<DataSetManager> {
  private final TopManagerModule module;

  public TopManagerModule_ProvideDataSetManagerFactory(TopManagerModule module) {
    this.module = module;
  }

  @Override
  public DataSetManager get() {
    return provideDataSetManager(module);
  }

  public static TopManagerModule_ProvideDataSetManagerFactory create(TopManagerModule module) {
    return new TopManagerModule_ProvideDataSetManagerFactory(module);
  }

  public static DataSetManager provideDataSetManager(TopManagerModule instance) {
    // Rejects a null manager with a NullPointerException through Dagger's provides check.
    return Preconditions.checkNotNullFromProvides(instance.provideDataSetManager());
  }
}
