/*
 * Builds the object graph for the image picker's fragments. A Builder takes a Fragment, and the
 * component stores it together with a FragmentModule. Each subcomponent built from the component
 * injects a BigImageFragment or an ImageGridFragment. Nothing is cached, so every get method makes
 * a new object on each call: one ImageGridFragment injection creates two MediaDatabaseHelper
 * instances, one for the presenter and one for the adapter. The fragment must be bound before
 * build(), and subcomponents read the outer component's fragment and module through
 * DaggerFragmentComponent.this.
 */
package com.zalvono.sylib.imagepicker.injection.component;

import android.content.Context;
import androidx.fragment.app.Fragment;

import com.zalvono.sylib.imagepicker.adapter.BigImagePagerAdapter;
import com.zalvono.sylib.imagepicker.adapter.ImageGridAdapter;
import com.zalvono.sylib.imagepicker.adapter.ImageGridAdapter_Factory;
import com.zalvono.sylib.imagepicker.adapter.ImageGridAdapter_MembersInjector;
import com.zalvono.sylib.imagepicker.contract.ImageContract;
import com.zalvono.sylib.imagepicker.data.MediaDatabaseHelper;
import com.zalvono.sylib.imagepicker.fragment.BigImageFragment;
import com.zalvono.sylib.imagepicker.fragment.BigImageFragment_MembersInjector;
import com.zalvono.sylib.imagepicker.fragment.ImageGridFragment;
import com.zalvono.sylib.imagepicker.fragment.ImageGridFragment_MembersInjector;
import com.zalvono.sylib.imagepicker.injection.module.FragmentModule;
import com.zalvono.sylib.imagepicker.injection.module.FragmentModule_ProvideContextFactory;
import com.zalvono.sylib.imagepicker.injection.module.ImageMvpViewModule;
import com.zalvono.sylib.imagepicker.injection.module.ImageMvpViewModule_ProviderFactory;
import com.zalvono.sylib.imagepicker.presenter.ImagePresenter;
import com.zalvono.sylib.imagepicker.presenter.ImagePresenter_Factory;

import dagger.internal.Preconditions;

public final class DaggerFragmentComponent implements FragmentComponent {
  /**
   * The fragment bound through Builder.fragment. Every subcomponent of this instance shares it as
   * the source of Context and as the argument for the pager adapter and grid adapter.
   */
  private Fragment fragment;

  private FragmentModule fragmentModule;

  private DaggerFragmentComponent(Builder builder) {
    initialize(builder);
  }

  public static FragmentComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Asks FragmentModule for the fragment's Context on every call. If the module returns null, for
   * example from a fragment not attached to a host, this throws NullPointerException with the
   * given message.
   */
  private Context getContext() {
    return Preconditions.checkNotNull(
        FragmentModule_ProvideContextFactory.proxyProvideContext(fragmentModule, fragment),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private void initialize(final Builder builder) {
    this.fragmentModule = builder.fragmentModule;
    this.fragment = builder.fragment;
  }

  @Override
  public ImageMvpViewSubComponent.Builder generateImageMvpViewSubComponentBuilder() {
    return new ImageMvpViewSubComponentBuilder();
  }

  private static final class Builder implements FragmentComponent.Builder {
    private FragmentModule fragmentModule;

    private Fragment fragment;

    @Override
    public FragmentComponent build() {
      // A missing module is filled in with a default, because FragmentModule needs no constructor
      // arguments.
      if (fragmentModule == null) {
        this.fragmentModule = new FragmentModule();
      }
      // The fragment has no default, so build() throws IllegalStateException if fragment(...) was
      // never called.
      if (fragment == null) {
        throw new IllegalStateException(
            Fragment.class.getCanonicalName() + " must be set");
      }
      return new DaggerFragmentComponent(this);
    }

    @Override
    public Builder fragment(Fragment fragment) {
      // Rejects null at once, so a null fragment fails here rather than at build().
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }
  }

  /**
   * Subcomponent holding its own ImageMvpViewModule. It reaches the outer component's fragment and
   * Context through DaggerFragmentComponent.this.
   */
  private final class ImageMvpViewSubComponentImpl implements ImageMvpViewSubComponent {
    private ImageMvpViewModule imageMvpViewModule;

    private ImageMvpViewSubComponentImpl(ImageMvpViewSubComponentBuilder builder) {
      initialize(builder);
    }

    private MediaDatabaseHelper getMediaDatabaseHelper() {
      return new MediaDatabaseHelper(DaggerFragmentComponent.this.getContext());
    }

    private ImagePresenter getImagePresenter() {
      return ImagePresenter_Factory.newImagePresenter(getMediaDatabaseHelper());
    }

    /**
     * Builds a new ImagePresenter over a new MediaDatabaseHelper and passes it through the module,
     * which returns it as the contract's Presenter. A null result throws NullPointerException.
     */
    private ImageContract.Presenter getPresenter() {
      return Preconditions.checkNotNull(
          ImageMvpViewModule_ProviderFactory.proxyProvider(imageMvpViewModule, getImagePresenter()),
          "Cannot return null from a non-@Nullable @Provides method");
    }

    private BigImagePagerAdapter getBigImagePagerAdapter() {
      return new BigImagePagerAdapter(DaggerFragmentComponent.this.fragment);
    }

    /**
     * Creates the grid adapter with its no-argument factory, then sets its fields. The adapter
     * receives the fragment and database helper by member injection, not through its constructor.
     */
    private ImageGridAdapter getImageGridAdapter() {
      return injectImageGridAdapter(
          ImageGridAdapter_Factory.newImageGridAdapter());
    }

    private void initialize(final ImageMvpViewSubComponentBuilder builder) {
      this.imageMvpViewModule = builder.imageMvpViewModule;
    }

    @Override
    public void inject(BigImageFragment mFragment) {
      injectBigImageFragment(mFragment);
    }

    @Override
    public void inject(ImageGridFragment mFragment) {
      injectImageGridFragment(mFragment);
    }

    private BigImageFragment injectBigImageFragment(BigImageFragment instance) {
      BigImageFragment_MembersInjector.injectMPresenter(instance, getPresenter());
      BigImageFragment_MembersInjector.injectMPagerAdapter(
          instance, getBigImagePagerAdapter());
      return instance;
    }

    private ImageGridAdapter injectImageGridAdapter(ImageGridAdapter instance) {
      ImageGridAdapter_MembersInjector.injectMFragment(instance, DaggerFragmentComponent.this.fragment);
      ImageGridAdapter_MembersInjector.injectMMediaDatabaseHelper(instance, getMediaDatabaseHelper());
      return instance;
    }

    /**
     * Sets the fields in this order: context, presenter, adapter. Each value is newly built, so
     * the presenter and the adapter hold separate MediaDatabaseHelper instances.
     */
    private ImageGridFragment injectImageGridFragment(ImageGridFragment instance) {
      ImageGridFragment_MembersInjector.injectMContext(instance, DaggerFragmentComponent.this.getContext());
      ImageGridFragment_MembersInjector.injectMPresenter(instance, getPresenter());
      ImageGridFragment_MembersInjector.injectMAdapter(instance, getImageGridAdapter());
      return instance;
    }
  }

  private final class ImageMvpViewSubComponentBuilder implements ImageMvpViewSubComponent.Builder {
    private ImageMvpViewModule imageMvpViewModule;

    @Override
    public ImageMvpViewSubComponent build() {
      // Same default as the outer builder: ImageMvpViewModule needs no arguments, so one is
      // created when none was set.
      if (imageMvpViewModule == null) {
        this.imageMvpViewModule = new ImageMvpViewModule();
      }
      return new ImageMvpViewSubComponentImpl(this);
    }
  }
}
