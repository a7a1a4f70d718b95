/*
 * Wires the image picker's fragments to their collaborators. A builder takes the host Fragment and
 * rejects a missing one, and the component keeps that fragment with a new FragmentModule. Each
 * subcomponent made from it gets a fresh ImageMvpViewModule, and its inject methods fill the
 * fields of BigImageFragment or ImageGridFragment. Nothing is cached. Every getter builds a new
 * MediaDatabaseHelper, ImagePresenter or adapter, and each of them takes its Context or fragment
 * from this component's stored fragment.
 */
package com.zalvono.sylibx.imagepicker.injection.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.zalvono.sylibx.imagepicker.adapter.BigImagePagerAdapter;
import com.zalvono.sylibx.imagepicker.adapter.ImageGridAdapter;
import com.zalvono.sylibx.imagepicker.adapter.ImageGridAdapter_Factory;
import com.zalvono.sylibx.imagepicker.adapter.ImageGridAdapter_MembersInjector;
import com.zalvono.sylibx.imagepicker.contract.ImageContract;
import com.zalvono.sylibx.imagepicker.data.MediaDatabaseHelper;
import com.zalvono.sylibx.imagepicker.fragment.BigImageFragment;
import com.zalvono.sylibx.imagepicker.fragment.BigImageFragment_MembersInjector;
import com.zalvono.sylibx.imagepicker.fragment.ImageGridFragment;
import com.zalvono.sylibx.imagepicker.fragment.ImageGridFragment_MembersInjector;
import com.zalvono.sylibx.imagepicker.injection.module.FragmentModule;
import com.zalvono.sylibx.imagepicker.injection.module.FragmentModule_ProvideContextFactory;
import com.zalvono.sylibx.imagepicker.injection.module.ImageMvpViewModule;
import com.zalvono.sylibx.imagepicker.injection.module.ImageMvpViewModule_ProviderFactory;
import com.zalvono.sylibx.imagepicker.presenter.ImagePresenter;

import dagger.internal.Preconditions;

@SuppressWarnings("unused")
public final class DaggerFragmentComponent implements FragmentComponent {
  /**
   * Set once in the constructor and read by every subcomponent through the outer instance, so all
   * of them see the same module and fragment.
   */
  private final FragmentModule fragmentModule;

  private final Fragment fragment;

  private DaggerFragmentComponent(FragmentModule fragmentModuleParam, Fragment fragmentParam) {
    this.fragment = fragmentParam;
    this.fragmentModule = fragmentModuleParam;

  }

  /**
   * Callers must call fragment(...) before build(), or build() throws.
   */
  public static com.zalvono.sylibx.imagepicker.injection.component.FragmentComponent.Builder builder() {
    return new com.zalvono.sylibx.imagepicker.injection.component.DaggerFragmentComponent.Builder();
  }

  /**
   * Resolved anew on each call, not stored. A null from the module's provideContext becomes a
   * NullPointerException instead of a null Context.
   */
  private Context getContext() {
    return FragmentModule_ProvideContextFactory.provideContext(fragmentModule, fragment);
  }

  @Override
  public ImageMvpViewSubComponent.Builder generateImageMvpViewSubComponentBuilder() {
    // Each call returns a new builder, so subcomponents share only the outer fragment and module,
    // never each other's objects.
    return new ImageMvpViewSubComponentBuilder();
  }

  private final class ImageMvpViewSubComponentImpl implements ImageMvpViewSubComponent {
    private final ImageMvpViewModule imageMvpViewModule;

    private ImageMvpViewSubComponentImpl(ImageMvpViewModule imageMvpViewModuleParam) {
      this.imageMvpViewModule = imageMvpViewModuleParam;

    }

    /**
     * A new helper on every call. Injecting one ImageGridFragment makes two: one inside the
     * presenter and one in the adapter.
     */
    private MediaDatabaseHelper getMediaDatabaseHelper() {
      return new MediaDatabaseHelper(DaggerFragmentComponent.this.getContext());
    }

    private ImagePresenter getImagePresenter() {
      return new ImagePresenter(getMediaDatabaseHelper());
    }

    /**
     * The raw ImagePresenter passes through the module's provider method, and a null result there
     * throws.
     */
    private ImageContract.Presenter<ImageContract.View> getPresenterOfView() {
      return ImageMvpViewModule_ProviderFactory.provider(imageMvpViewModule, getImagePresenter());
    }

    private BigImagePagerAdapter getBigImagePagerAdapter() {
      return new BigImagePagerAdapter(DaggerFragmentComponent.this.fragment);
    }

    /**
     * Built with the no-argument factory first, then field-injected before it is handed out.
     */
    private ImageGridAdapter getImageGridAdapter() {
      return injectImageGridAdapter(ImageGridAdapter_Factory.newInstance());
    }

    @Override
    public void inject(BigImageFragment target) {
      injectBigImageFragment(target);
    }

    @Override
    public void inject(ImageGridFragment target) {
      injectImageGridFragment(target);
    }

    /**
     * The presenter is set before the pager adapter. Each call creates both objects afresh.
     */
    private BigImageFragment injectBigImageFragment(BigImageFragment instance) {
      BigImageFragment_MembersInjector.injectPresenter(instance, getPresenterOfView());
      BigImageFragment_MembersInjector.injectPagerAdapter(instance, getBigImagePagerAdapter());
      return instance;
    }

    private ImageGridAdapter injectImageGridAdapter(ImageGridAdapter instance) {
      ImageGridAdapter_MembersInjector.injectFragment(instance, DaggerFragmentComponent.this.fragment);
      ImageGridAdapter_MembersInjector.injectMediaDatabaseHelper(instance, getMediaDatabaseHelper());
      return instance;
    }

    /**
     * The presenter and the adapter each get their own new MediaDatabaseHelper.
     */
    private ImageGridFragment injectImageGridFragment(ImageGridFragment instance) {
      ImageGridFragment_MembersInjector.injectPresenter(instance, getPresenterOfView());
      ImageGridFragment_MembersInjector.injectAdapter(instance, getImageGridAdapter());
      return instance;
    }
  }

  private final class ImageMvpViewSubComponentBuilder implements ImageMvpViewSubComponent.Builder {
    @Override
    public ImageMvpViewSubComponent build() {
      // Each subcomponent owns a newly created module.
      return new ImageMvpViewSubComponentImpl(new ImageMvpViewModule());
    }
  }

  private static final class Builder implements FragmentComponent.Builder{
    private Fragment fragment;

    @Override
    public com.zalvono.sylibx.imagepicker.injection.component.DaggerFragmentComponent.Builder fragment(
        Fragment fragmentParam) {
      // A null fragment throws here, at once, rather than at build time.
      this.fragment = Preconditions.checkNotNull(fragmentParam);
      return this;
    }

    @Override
    public FragmentComponent build() {
      // Throws if fragment(...) was never called.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new DaggerFragmentComponent(new FragmentModule(), fragment);
    }
  }
}
