/*
 * Declares the singleton-scoped Dagger component that injects App, with
 * AndroidSupportInjectionModule supplying injectors for support-library Android classes.
 */
package com.zalvono.dsmail.injection.component

import com.zalvono.dsmail.App
import dagger.Component
import dagger.android.AndroidInjector
import dagger.android.support.AndroidSupportInjectionModule
import javax.inject.Singleton

@Singleton
@Component(modules = [AndroidSupportInjectionModule::class])
interface ApplicationInjector : AndroidInjector<App>
