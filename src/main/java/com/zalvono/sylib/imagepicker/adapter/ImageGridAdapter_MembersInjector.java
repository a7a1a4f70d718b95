/*
 * Sets the fragment and database helper fields of an existing ImageGridAdapter. injectMembers
 * pulls one value from each provider and assigns both fields. The static inject methods each
 * assign one field from a value already in hand, which is how ImageGridAdapter_Factory fills a
 * freshly built adapter. Direct field access works because this class shares the adapter's package
 * and those fields have package visibility.
 */
package com.zalvono.sylib.imagepicker.adapter;

import androidx.fragment.app.Fragment;

import com.zalvono.sylib.imagepicker.data.MediaDatabaseHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ImageGridAdapter_MembersInjector implements MembersInjector<ImageGridAdapter> {
  private final Provider<Fragment> mFragmentProvider;

  private final Provider<MediaDatabaseHelper> mMediaDatabaseHelperProvider;

  public ImageGridAdapter_MembersInjector(
      Provider<Fragment> mFragmentProvider,
      Provider<MediaDatabaseHelper> mMediaDatabaseHelperProvider) {
    this.mFragmentProvider = mFragmentProvider;
    this.mMediaDatabaseHelperProvider = mMediaDatabaseHelperProvider;
  }

  public static MembersInjector<ImageGridAdapter> create(
      Provider<Fragment> mFragmentProvider,
      Provider<MediaDatabaseHelper> mMediaDatabaseHelperProvider) {
    return new ImageGridAdapter_MembersInjector(mFragmentProvider, mMediaDatabaseHelperProvider);
  }

  @Override
  public void injectMembers(ImageGridAdapter instance) {
    // Each call asks the providers again, so repeated injection may assign new instances.
    instance.mFragment = mFragmentProvider.get();
    instance.mMediaDatabaseHelper = mMediaDatabaseHelperProvider.get();
  }

  public static void injectMFragment(ImageGridAdapter instance, Fragment mFragment) {
    instance.mFragment = mFragment;
  }

  public static void injectMMediaDatabaseHelper(ImageGridAdapter instance, MediaDatabaseHelper mMediaDatabaseHelper) {
    instance.mMediaDatabaseHelper = mMediaDatabaseHelper;
  }
}
