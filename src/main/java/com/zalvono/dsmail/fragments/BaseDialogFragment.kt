/*
 * Base dialog fragment that builds its injection components lazily and applies window insets to
 * its content view. Subclasses do their injection by overriding setupFragmentComponent, which
 * onCreate calls after super.onCreate.
 */
package com.zalvono.dsmail.fragments

import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatDialogFragment
import com.zalvono.dsmail.App
import com.zalvono.dsmail.activities.IfBaseActivity
import com.zalvono.dsmail.injection.component.DaggerFragmentComponent
import com.zalvono.dsmail.injection.component.FragmentComponent
import com.zalvono.dsmail.injection.component.UserFragmentComponent
import com.zalvono.dsmail.util.MailInsetsHelper

open class BaseDialogFragment : AppCompatDialogFragment() {

    /**
     * Built on first read, then cached. checkNotNull throws IllegalStateException if there is no
     * host activity or the host is not an IfBaseActivity, so read this only while attached.
     */
    val fragmentComponent: FragmentComponent by lazy {
        val activity = checkNotNull(activity as? IfBaseActivity)

        DaggerFragmentComponent
            .builder()
            .fragment(this)
            .activityComponent(activity.activityComponent)
            .build()
    }

    val userFragmentComponent: UserFragmentComponent by lazy {
        // Comes from the application's user component, so it does not need an attached activity.
        App.getInstance().userComponent.generateUserFragmentComponentBuilder()
            .fragment(this)
            .build()
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupFragmentComponent()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(MailInsetsHelper) { view.applyWindowInsetsOnDialogFragmentIfNeeded() }
    }

    protected open fun setupFragmentComponent() {}
}
