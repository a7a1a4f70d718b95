/*
 * Root Dagger component in singleton scope whose bindings come from ApplicationModule; it declares
 * no injection or accessor methods.
 */
package com.zalvono.dsmail.injection.component;

import com.zalvono.dsmail.injection.module.ApplicationModule;

import dagger.Component;

import javax.inject.Singleton;

@Component(modules = ApplicationModule.class)
@Singleton
public interface ApplicationComponent {
}
