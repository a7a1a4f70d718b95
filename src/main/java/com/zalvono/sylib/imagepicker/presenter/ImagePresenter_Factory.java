/*
 * Creates ImagePresenter instances. get() builds a new presenter from the helper the Provider
 * supplies on each call. newImagePresenter calls the constructor directly for callers that already
 * hold a MediaDatabaseHelper, as DaggerFragmentComponent does. This class can reach the
 * package-private constructor because it sits in the same package.
 */
package com.zalvono.sylib.imagepicker.presenter;

import com.zalvono.sylib.imagepicker.data.MediaDatabaseHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ImagePresenter_Factory implements Factory<ImagePresenter> {
  private final Provider<MediaDatabaseHelper> mediaDatabaseHelperProvider;

  public ImagePresenter_Factory(Provider<MediaDatabaseHelper> mediaDatabaseHelperProvider) {
    this.mediaDatabaseHelperProvider = mediaDatabaseHelperProvider;
  }

  @Override
  public ImagePresenter get() {
    return new ImagePresenter(mediaDatabaseHelperProvider.get());
  }

  public static Factory<ImagePresenter> create(
      Provider<MediaDatabaseHelper> mediaDatabaseHelperProvider) {
    return new ImagePresenter_Factory(mediaDatabaseHelperProvider);
  }

  /** Proxies {@link ImagePresenter#ImagePresenter(MediaDatabaseHelper)}. */
  public static ImagePresenter newImagePresenter(MediaDatabaseHelper mediaDatabaseHelper) {
    return new ImagePresenter(mediaDatabaseHelper);
  }
}
