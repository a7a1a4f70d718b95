/*
 * Base class for drawer fragments. On attach it takes the host activity as its Callbacks and as
 * its ActivityViewComponentProvider, then registers itself as a listener on the provider's drawer
 * layout. On detach it removes that listener. If the host implements neither interface, only a
 * warning is logged and the references stay null.
 */
package com.zalvono.dsmail.fragments

import android.content.Context
import android.util.Log
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.zalvono.dsmail.activities.controller.ActivityViewComponentProvider

/**
 * All fragment of drawer can use this class for common functions.
 */
abstract class BaseDrawerFragment : BaseFragment(), DrawerLayout.DrawerListener {

    /**
     * A callback interface that all activities containing drawer items must
     * implements.
     */
    interface Callbacks {
        fun onOpenConnections()
        fun onOpenSetting()
        fun onCloseDrawer()
    }

    protected var mCallbacks: Callbacks? = null

    private var mActivityViewComponentProvider: ActivityViewComponentProvider? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Once the callbacks are set, a repeated attach skips everything below, so the drawer
        // listener is not added a second time.
        if (mCallbacks != null) return

        if (context is Callbacks) {
            mCallbacks = context
        } else {
            Log.w(LOG_TAG,
                "$context must implements ${Callbacks::class.java.simpleName}")
        }

        if (context is ActivityViewComponentProvider) {
            mActivityViewComponentProvider = context
        } else {
            Log.w(LOG_TAG,
                "$context must implements ActivityViewComponentProvider")
        }

        mActivityViewComponentProvider?.drawerLayout?.get()?.addDrawerListener(this)
    }

    override fun onDetach() {
        // Unregisters before the references are dropped, so the drawer stops calling back into a
        // detached fragment.
        mActivityViewComponentProvider?.drawerLayout?.get()?.removeDrawerListener(this)

        mCallbacks = null

        super.onDetach()
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

    }

    override fun onDrawerStateChanged(newState: Int) {}

    companion object {
        private const val LOG_TAG = "BaseDrawerFragment"
    }
}
