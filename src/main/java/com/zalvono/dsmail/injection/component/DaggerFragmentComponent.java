/*
 * Implements FragmentComponent with direct calls. The builder collects a fragment and an
 * ActivityComponent, checks that both are present, and creates FragmentComponentImpl with a new
 * FragmentModule. Each inject overload fills a fragment's fields through that fragment's members
 * injector. Every Context is taken from FragmentModule's provideContext applied to the bound
 * fragment. Nothing is cached, so every field receives a freshly provided object on each
 * injection.
 */
package com.zalvono.dsmail.injection.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.zalvono.dsmail.fragments.ManageSwipeActionFragment;
import com.zalvono.dsmail.fragments.ManageSwipeActionFragment_MembersInjector;
import com.zalvono.dsmail.fragments.NotificationMethodFragment;
import com.zalvono.dsmail.fragments.NotificationMethodFragment_MembersInjector;
import com.zalvono.dsmail.fragments.ShowImageFragment;
import com.zalvono.dsmail.fragments.ShowImageFragment_ImagePagerAdapter_Factory;
import com.zalvono.dsmail.fragments.ShowImageFragment_ImagePagerAdapter_MembersInjector;
import com.zalvono.dsmail.fragments.ShowImageFragment_MembersInjector;
import com.zalvono.dsmail.injection.module.FragmentModule;
import com.zalvono.dsmail.injection.module.FragmentModule_ProvideContextFactory;
import com.zalvono.dsmail.model.preference.NotificationPreferenceHelper;

import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerFragmentComponent {
  private DaggerFragmentComponent() {
  }

  public static FragmentComponent.Builder builder() {
    return new Builder();
  }

  private static final class Builder implements FragmentComponent.Builder {
    private Fragment fragment;

    private ActivityComponent activityComponent;

    @Override
    public Builder fragment(Fragment fragment) {
      // Preconditions.checkNotNull throws NullPointerException right away, so a null argument
      // fails at the setter rather than later.
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public Builder activityComponent(ActivityComponent activityComponent) {
      this.activityComponent = Preconditions.checkNotNull(activityComponent);
      return this;
    }

    @Override
    public FragmentComponent build() {
      // Both inputs are mandatory: if either setter was never called, checkBuilderRequirement
      // throws IllegalStateException naming the missing class.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      Preconditions.checkBuilderRequirement(activityComponent, ActivityComponent.class);
      // A new FragmentModule is made for each component because the builder offers no way to pass
      // one in.
      return new FragmentComponentImpl(new FragmentModule(), activityComponent, fragment);
    }
  }

  private static final class FragmentComponentImpl implements FragmentComponent {
    private final FragmentModule fragmentModule;

    private final Fragment fragment;

    private final FragmentComponentImpl fragmentComponentImpl = this;

    private FragmentComponentImpl(FragmentModule fragmentModuleParam,
        ActivityComponent activityComponentParam, Fragment fragmentParam) {
      this.fragmentModule = fragmentModuleParam;
      this.fragment = fragmentParam;
    }

    /**
     * This is called again for every field that needs a Context, so each field gets the result of
     * its own provideContext call on the bound fragment.
     */
    private Context context() {
      return FragmentModule_ProvideContextFactory.provideContext(fragmentModule, FragmentComponentImpl.this.fragment);
    }

    @Override
    public void inject(ShowImageFragment target) {
      injectShowImageFragment(target);
    }

    @Override
    public void inject(ManageSwipeActionFragment target) {
      injectManageSwipeActionFragment(target);
    }

    @Override
    public void inject(NotificationMethodFragment target) {
      injectNotificationMethodFragment(target);
    }

    /**
     * Not cached either: each call builds a new helper on the fragment's context.
     */
    private NotificationPreferenceHelper notificationPreferenceHelper() {
      return new NotificationPreferenceHelper(context());
    }

    private ShowImageFragment.ImagePagerAdapter imagePagerAdapter() {
      // Creates the adapter through its factory, then runs member injection on it, so its fields
      // are set before the fragment receives it.
      return injectImagePagerAdapter(ShowImageFragment_ImagePagerAdapter_Factory.newInstance());
    }

    private ShowImageFragment.ImagePagerAdapter injectImagePagerAdapter(
        ShowImageFragment.ImagePagerAdapter instance) {
      ShowImageFragment_ImagePagerAdapter_MembersInjector.injectMContext(instance, context());
      // This call takes only the instance, which matches an injected method with no parameters;
      // Dagger runs such methods after fields, so mContext is already set when it runs.
      ShowImageFragment_ImagePagerAdapter_MembersInjector.injectCalculateScreenHeight(instance);
      return instance;
    }

    private ShowImageFragment injectShowImageFragment(ShowImageFragment instance) {
      // The adapter is built and injected, with its own Context, before the fragment's Context is
      // set; the two Context values come from separate provideContext calls.
      ShowImageFragment_MembersInjector.injectMAdapter(instance, imagePagerAdapter());
      ShowImageFragment_MembersInjector.injectMContext(instance, context());
      return instance;
    }

    private ManageSwipeActionFragment injectManageSwipeActionFragment(
        ManageSwipeActionFragment instance) {
      ManageSwipeActionFragment_MembersInjector.injectMContext(instance, context());
      return instance;
    }

    private NotificationMethodFragment injectNotificationMethodFragment(
        NotificationMethodFragment instance) {
      NotificationMethodFragment_MembersInjector.injectMContext(instance, context());
      // The helper is new on every injection and is built from yet another provideContext call.
      NotificationMethodFragment_MembersInjector.injectMNotificationPreferenceHelper(instance, notificationPreferenceHelper());
      return instance;
    }
  }
}
