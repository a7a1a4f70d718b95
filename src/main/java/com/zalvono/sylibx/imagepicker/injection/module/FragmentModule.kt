/*
 * Provides the injected Context from the bound Fragment; requireContext throws if the fragment is
 * not attached.
 */
package com.zalvono.sylibx.imagepicker.injection.module

import android.content.Context
import androidx.fragment.app.Fragment
import dagger.Module
import dagger.Provides

@Module
class FragmentModule {
    @Provides
    fun provideContext(fragment: Fragment): Context {
        return fragment.requireContext()
    }
}
