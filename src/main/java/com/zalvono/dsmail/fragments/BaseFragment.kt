/*
 * Base class for plain app fragments. It builds injection components on first use and calls
 * setupFragmentComponent from onCreate so subclasses can inject. Unlike the dialog base classes,
 * it applies no window insets.
 */
package com.zalvono.dsmail.fragments

import android.os.Bundle
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import com.zalvono.dsmail.App
import com.zalvono.dsmail.activities.IfBaseActivity
import com.zalvono.dsmail.injection.component.DaggerFragmentComponent
import com.zalvono.dsmail.injection.component.FragmentComponent
import com.zalvono.dsmail.injection.component.UserFragmentComponent

open class BaseFragment : Fragment() {

    /**
     * Cached after the first read. It throws IllegalStateException when the host is missing or is
     * not an IfBaseActivity.
     */
    val fragmentComponent: FragmentComponent by lazy {
        val activity = checkNotNull(activity as? IfBaseActivity)

        DaggerFragmentComponent
            .builder()
            .activityComponent(activity.activityComponent)
            .build()
    }

    val userFragmentComponent: UserFragmentComponent by lazy {
        App.getInstance().userComponent.generateUserFragmentComponentBuilder()
            .fragment(this)
            .build()
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupFragmentComponent()
    }

    protected open fun setupFragmentComponent() {}
}
