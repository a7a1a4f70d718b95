/*
 * Builds the ApplicationInjector that sets the App's Android injector field. It takes no modules,
 * so builder().build() and create() produce equivalent injectors.
 */
package com.zalvono.dsmail.injection.component;

import com.google.common.collect.ImmutableMap;
import com.zalvono.dsmail.App;

import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerApplicationInjector {
  private DaggerApplicationInjector() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static ApplicationInjector create() {
    return new Builder().build();
  }

  public static final class Builder {
    private Builder() {
    }

    public ApplicationInjector build() {
      return new ApplicationInjectorImpl();
    }
  }

  private static final class ApplicationInjectorImpl implements ApplicationInjector {
    private final ApplicationInjectorImpl applicationInjectorImpl = this;

    private ApplicationInjectorImpl(
    ) {


    }

    /**
     * Each call returns a new dispatching injector built from two empty maps, so no injector
     * factory is registered for any class.
     */
    private DispatchingAndroidInjector<Object> dispatchingAndroidInjectorOfObject(
    ) {
      return DispatchingAndroidInjector_Factory.newInstance(ImmutableMap.of(), ImmutableMap.of());
    }

    @Override
    public void inject(App app) {
      injectApp(app);
    }

    /**
     * Hands the App to DaggerApplication's members injector, which stores a fresh dispatching
     * injector in it, then returns the same instance.
     */
    private App injectApp(App instance) {
      DaggerApplication_MembersInjector.injectAndroidInjector(instance, dispatchingAndroidInjectorOfObject());
      return instance;
    }
  }
}
