/*
 * Puts a NameIconView under a mask and a progress bar in one inflated layout. showLoad shows or
 * hides the mask and the bar together. setEmail passes its arguments unchanged to the inner view,
 * using the lifecycle scope as the coroutine scope, so avatar loading and disposal follow
 * NameIconView's rules.
 */
package com.zalvono.dsmail.widget.nameicon

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.lifecycle.LifecycleCoroutineScope
import com.zalvono.dsmail.databinding.NameIconWithProgressBinding
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.model.contact.AbstractSynoContactManager
import com.zalvono.dsmail.model.data.address.EmailAddress

class NameIconWithProgressView : FrameLayout {
    private val viewBinding: NameIconWithProgressBinding

    private val nameIconView: NameIconView get() = viewBinding.cvName

    private val mask: View get() = viewBinding.mask

    private val progressBar: ProgressBar get() = viewBinding.progress

    constructor(context: Context) : super(context) {
        viewBinding = NameIconWithProgressBinding.inflate(LayoutInflater.from(context), this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        viewBinding = NameIconWithProgressBinding.inflate(LayoutInflater.from(context), this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        viewBinding = NameIconWithProgressBinding.inflate(LayoutInflater.from(context), this)
    }

    fun showLoad(showLoading: Boolean) {
        // Mask and progress bar always share one visibility, so the avatar is covered exactly
        // while loading is shown.
        mask.setVisibleOrGone(showLoading)
        progressBar.setVisibleOrGone(showLoading)
    }

    fun setEmail(email: EmailAddress?, synoContactManager: AbstractSynoContactManager?, lifecycleScope: LifecycleCoroutineScope?) {
        // LifecycleCoroutineScope is a CoroutineScope, so it is passed as the inner view's scope
        // without conversion.
        nameIconView.setEmail(email, synoContactManager, lifecycleScope)
    }
}
