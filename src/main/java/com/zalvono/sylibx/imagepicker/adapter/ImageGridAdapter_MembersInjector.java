/*
 * Assigns an ImageGridAdapter's fragment and mediaDatabaseHelper fields from Dagger providers.
 * injectMembers fetches one value from each provider and writes it through the static helpers.
 * Other code, such as ImageGridAdapter_Factory, calls those helpers directly with values it
 * already holds.
 */
package com.zalvono.sylibx.imagepicker.adapter;

import androidx.fragment.app.Fragment;

import com.zalvono.sylibx.imagepicker.data.MediaDatabaseHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ImageGridAdapter_MembersInjector implements MembersInjector<ImageGridAdapter> {
  private final Provider<Fragment> fragmentProvider;

  private final Provider<MediaDatabaseHelper> mediaDatabaseHelperProvider;

  public ImageGridAdapter_MembersInjector(Provider<Fragment> fragmentProvider,
      Provider<MediaDatabaseHelper> mediaDatabaseHelperProvider) {
    this.fragmentProvider = fragmentProvider;
    this.mediaDatabaseHelperProvider = mediaDatabaseHelperProvider;
  }

  public static MembersInjector<ImageGridAdapter> create(Provider<Fragment> fragmentProvider,
      Provider<MediaDatabaseHelper> mediaDatabaseHelperProvider) {
    return new ImageGridAdapter_MembersInjector(fragmentProvider, mediaDatabaseHelperProvider);
  }

  @Override
  public void injectMembers(ImageGridAdapter instance) {
    // The Fragment is assigned before the helper. Both are plain field writes with no null check,
    // so a null returned by a provider is stored as is.
    injectFragment(instance, fragmentProvider.get());
    injectMediaDatabaseHelper(instance, mediaDatabaseHelperProvider.get());
  }

  public static void injectFragment(ImageGridAdapter instance, Fragment fragment) {
    instance.fragment = fragment;
  }

  public static void injectMediaDatabaseHelper(ImageGridAdapter instance,
      MediaDatabaseHelper mediaDatabaseHelper) {
    instance.mediaDatabaseHelper = mediaDatabaseHelper;
  }
}
