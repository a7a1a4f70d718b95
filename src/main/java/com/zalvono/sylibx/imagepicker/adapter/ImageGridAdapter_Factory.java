/*
 * Supplies ImageGridAdapter instances for Dagger through a no-argument constructor followed by
 * field injection of a Fragment and a MediaDatabaseHelper. Each get() asks both providers again,
 * so whether those values are shared between adapters depends on how the providers are scoped.
 */
package com.zalvono.sylibx.imagepicker.adapter;

import androidx.fragment.app.Fragment;

import com.zalvono.sylibx.imagepicker.data.MediaDatabaseHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ImageGridAdapter_Factory implements Factory<ImageGridAdapter> {
  private final Provider<Fragment> fragmentProvider;

  private final Provider<MediaDatabaseHelper> mediaDatabaseHelperProvider;

  public ImageGridAdapter_Factory(Provider<Fragment> fragmentProvider,
      Provider<MediaDatabaseHelper> mediaDatabaseHelperProvider) {
    this.fragmentProvider = fragmentProvider;
    this.mediaDatabaseHelperProvider = mediaDatabaseHelperProvider;
  }

  @Override
  public ImageGridAdapter get() {
    ImageGridAdapter instance = newInstance();
    // The fields are set only after construction, so the adapter's constructor cannot use fragment
    // or mediaDatabaseHelper because neither has been assigned by this point.
    ImageGridAdapter_MembersInjector.injectFragment(instance, fragmentProvider.get());
    ImageGridAdapter_MembersInjector.injectMediaDatabaseHelper(instance, mediaDatabaseHelperProvider.get());
    return instance;
  }

  public static ImageGridAdapter_Factory create(Provider<Fragment> fragmentProvider,
      Provider<MediaDatabaseHelper> mediaDatabaseHelperProvider) {
    return new ImageGridAdapter_Factory(fragmentProvider, mediaDatabaseHelperProvider);
  }

  public static ImageGridAdapter newInstance() {
    return new ImageGridAdapter();
  }
}
