/*
 * Fills in a BigImageFragment's presenter and pagerAdapter fields from Dagger providers.
 * injectMembers reads each provider once per call and writes through the static setters. Because
 * the setters assign the fields directly, those fields cannot be private and must be visible
 * within this package.
 */
package com.zalvono.sylibx.imagepicker.fragment;

import com.zalvono.sylibx.imagepicker.adapter.BigImagePagerAdapter;
import com.zalvono.sylibx.imagepicker.contract.ImageContract;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BigImageFragment_MembersInjector implements MembersInjector<BigImageFragment> {
  /**
   * The presenter is typed to the View interface rather than to the fragment class, so any binding
   * for Presenter<ImageContract.View> satisfies it.
   */
  private final Provider<ImageContract.Presenter<ImageContract.View>> presenterProvider;

  private final Provider<BigImagePagerAdapter> pagerAdapterProvider;

  public BigImageFragment_MembersInjector(
      Provider<ImageContract.Presenter<ImageContract.View>> presenterProvider,
      Provider<BigImagePagerAdapter> pagerAdapterProvider) {
    this.presenterProvider = presenterProvider;
    this.pagerAdapterProvider = pagerAdapterProvider;
  }

  public static MembersInjector<BigImageFragment> create(
      Provider<ImageContract.Presenter<ImageContract.View>> presenterProvider,
      Provider<BigImagePagerAdapter> pagerAdapterProvider) {
    return new BigImageFragment_MembersInjector(presenterProvider, pagerAdapterProvider);
  }

  @Override
  public void injectMembers(BigImageFragment instance) {
    // The presenter is set before the pager adapter, and neither setter checks for null.
    injectPresenter(instance, presenterProvider.get());
    injectPagerAdapter(instance, pagerAdapterProvider.get());
  }

  public static void injectPresenter(BigImageFragment instance,
      ImageContract.Presenter<ImageContract.View> presenter) {
    instance.presenter = presenter;
  }

  public static void injectPagerAdapter(BigImageFragment instance,
      BigImagePagerAdapter pagerAdapter) {
    instance.pagerAdapter = pagerAdapter;
  }
}
