/*
 * Creates ImagePresenter objects that each wrap a MediaDatabaseHelper. get() takes a helper from
 * its Provider every time and passes it to the static newInstance. The fragment subcomponent
 * instead calls the presenter constructor directly with a helper it has just made.
 */
package com.zalvono.sylibx.imagepicker.presenter;

import com.zalvono.sylibx.imagepicker.data.MediaDatabaseHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("unused")
public final class ImagePresenter_Factory implements Factory<ImagePresenter> {
  private final Provider<MediaDatabaseHelper> mediaDatabaseHelperProvider;

  public ImagePresenter_Factory(Provider<MediaDatabaseHelper> mediaDatabaseHelperProvider) {
    this.mediaDatabaseHelperProvider = mediaDatabaseHelperProvider;
  }

  @Override
  public ImagePresenter get() {
    // Each call builds a new presenter rather than reusing an earlier one.
    return newInstance(mediaDatabaseHelperProvider.get());
  }

  public static ImagePresenter_Factory create(
      Provider<MediaDatabaseHelper> mediaDatabaseHelperProvider) {
    return new ImagePresenter_Factory(mediaDatabaseHelperProvider);
  }

  public static ImagePresenter newInstance(MediaDatabaseHelper mediaDatabaseHelper) {
    return new ImagePresenter(mediaDatabaseHelper);
  }
}
