/*
 * Builds ImageGridAdapter for dependency injection. get creates the adapter with its no-argument
 * constructor, then sets the fragment and database helper fields through
 * ImageGridAdapter_MembersInjector. Each get call yields a new adapter and asks both providers
 * again.
 */
package com.zalvono.sylib.imagepicker.adapter;

import androidx.fragment.app.Fragment;

import com.zalvono.sylib.imagepicker.data.MediaDatabaseHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ImageGridAdapter_Factory implements Factory<ImageGridAdapter> {
  private final Provider<Fragment> mFragmentProvider;

  private final Provider<MediaDatabaseHelper> mMediaDatabaseHelperProvider;

  public ImageGridAdapter_Factory(
      Provider<Fragment> mFragmentProvider,
      Provider<MediaDatabaseHelper> mMediaDatabaseHelperProvider) {
    this.mFragmentProvider = mFragmentProvider;
    this.mMediaDatabaseHelperProvider = mMediaDatabaseHelperProvider;
  }

  @Override
  public ImageGridAdapter get() {
    ImageGridAdapter instance = newImageGridAdapter();
    ImageGridAdapter_MembersInjector.injectMFragment(instance, mFragmentProvider.get());
    ImageGridAdapter_MembersInjector.injectMMediaDatabaseHelper(
        instance, mMediaDatabaseHelperProvider.get());
    return instance;
  }

  public static Factory<ImageGridAdapter> create(
      Provider<Fragment> mFragmentProvider,
      Provider<MediaDatabaseHelper> mMediaDatabaseHelperProvider) {
    return new ImageGridAdapter_Factory(mFragmentProvider, mMediaDatabaseHelperProvider);
  }

  /**
   * Gives an adapter with an empty list and selection whose injected fields stay null until set,
   * so it must not bind cells before injection.
   */
  public static ImageGridAdapter newImageGridAdapter() {
    return new ImageGridAdapter();
  }
}
