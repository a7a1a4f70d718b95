/*
 * Sets an ImageGridFragment's presenter and adapter fields from Dagger providers, using one get()
 * per provider each time injectMembers runs. The static setters let a caller inject a single field
 * with a value it already holds.
 */
package com.zalvono.sylibx.imagepicker.fragment;

import com.zalvono.sylibx.imagepicker.adapter.ImageGridAdapter;
import com.zalvono.sylibx.imagepicker.contract.ImageContract;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ImageGridFragment_MembersInjector implements MembersInjector<ImageGridFragment> {
  private final Provider<ImageContract.Presenter<ImageContract.View>> presenterProvider;

  /**
   * The value this provider returns is stored directly. When the provider is backed by
   * ImageGridAdapter_Factory, that adapter already has its fragment and helper injected before it
   * reaches the fragment.
   */
  private final Provider<ImageGridAdapter> adapterProvider;

  public ImageGridFragment_MembersInjector(
      Provider<ImageContract.Presenter<ImageContract.View>> presenterProvider,
      Provider<ImageGridAdapter> adapterProvider) {
    this.presenterProvider = presenterProvider;
    this.adapterProvider = adapterProvider;
  }

  public static MembersInjector<ImageGridFragment> create(
      Provider<ImageContract.Presenter<ImageContract.View>> presenterProvider,
      Provider<ImageGridAdapter> adapterProvider) {
    return new ImageGridFragment_MembersInjector(presenterProvider, adapterProvider);
  }

  @Override
  public void injectMembers(ImageGridFragment instance) {
    // Both assignments happen after the fragment object exists, so its constructor cannot rely on
    // presenter or adapter.
    injectPresenter(instance, presenterProvider.get());
    injectAdapter(instance, adapterProvider.get());
  }

  public static void injectPresenter(ImageGridFragment instance,
      ImageContract.Presenter<ImageContract.View> presenter) {
    instance.presenter = presenter;
  }

  public static void injectAdapter(ImageGridFragment instance, ImageGridAdapter adapter) {
    instance.adapter = adapter;
  }
}
