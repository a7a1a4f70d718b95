/*
 * Tutorial screen for auto reply that supplies its icon, title and description to the base
 * tutorial fragment. On a button click it tells the parent fragment when the user chose to try,
 * then marks the tutorial as not to be shown again in either case.
 */
package com.zalvono.dsmail.fragments

import android.content.Context
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.runtime.PreferenceUtilities

class AutoReplyTutorialFragment : BaseTutorialFragment() {

    interface Callback {
        fun onTryAutoReply()
    }

    private lateinit var callback: Callback

    override val iconResId = R.drawable.img_auto_reply_promotion

    override val titleResId = R.string.auto_reply

    override val descriptionResId = R.string.auto_reply_promotion_description

    override fun onButtonClick(tryNow: Boolean) {
        if (tryNow) {
            callback.onTryAutoReply()
        }
        PreferenceUtilities.setNotShowAutoReplyTutorial()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment must implement Callback; attaching anywhere else throws, so callback
        // is set before any click.
        if (parentFragment !is Callback) {
            throw RuntimeException("$parentFragment must implement ${Callback::class.java}")
        }
        callback = parentFragment as Callback
    }
}
