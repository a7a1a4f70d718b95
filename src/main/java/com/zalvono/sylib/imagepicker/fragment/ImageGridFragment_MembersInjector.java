/*
 * Injects the fragment's context, presenter and grid adapter fields from providers. Each
 * injectMembers call takes one fresh value from each provider, in the order context, presenter,
 * adapter. The static inject methods set a single field each and assign the fragment's
 * package-private fields directly, which works because both classes share a package.
 */
package com.zalvono.sylib.imagepicker.fragment;

import android.content.Context;

import com.zalvono.sylib.imagepicker.adapter.ImageGridAdapter;
import com.zalvono.sylib.imagepicker.contract.ImageContract;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ImageGridFragment_MembersInjector implements MembersInjector<ImageGridFragment> {
  private final Provider<Context> mContextProvider;

  private final Provider<ImageContract.Presenter> mPresenterProvider;

  private final Provider<ImageGridAdapter> mAdapterProvider;

  public ImageGridFragment_MembersInjector(
      Provider<Context> mContextProvider,
      Provider<ImageContract.Presenter> mPresenterProvider,
      Provider<ImageGridAdapter> mAdapterProvider) {
    this.mContextProvider = mContextProvider;
    this.mPresenterProvider = mPresenterProvider;
    this.mAdapterProvider = mAdapterProvider;
  }

  /**
   * Wraps the three providers without calling them; values are fetched only when injectMembers
   * runs.
   */
  public static MembersInjector<ImageGridFragment> create(
      Provider<Context> mContextProvider,
      Provider<ImageContract.Presenter> mPresenterProvider,
      Provider<ImageGridAdapter> mAdapterProvider) {
    return new ImageGridFragment_MembersInjector(mContextProvider, mPresenterProvider, mAdapterProvider);
  }

  @Override
  public void injectMembers(ImageGridFragment instance) {
    // A provider failure here leaves later fields unset, since assignment happens in sequence.
    injectMContext(instance, mContextProvider.get());
    injectMPresenter(instance, mPresenterProvider.get());
    injectMAdapter(instance, mAdapterProvider.get());
  }

  public static void injectMContext(ImageGridFragment instance, Context mContext) {
    instance.mContext = mContext;
  }

  public static void injectMPresenter(ImageGridFragment instance, ImageContract.Presenter mPresenter) {
    instance.mPresenter = mPresenter;
  }

  public static void injectMAdapter(ImageGridFragment instance, ImageGridAdapter mAdapter) {
    instance.mAdapter = mAdapter;
  }
}
