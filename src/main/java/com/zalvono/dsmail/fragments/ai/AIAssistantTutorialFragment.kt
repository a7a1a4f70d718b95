/*
 * Fills the base tutorial's icon, title and description for the AI assistant and reacts to its
 * button. It requires its parent fragment to implement Callback, so choosing to try the feature is
 * forwarded there.
 */
package com.zalvono.dsmail.fragments.ai

import android.content.Context
import android.os.Bundle
import android.view.View
import com.zalvono.dsmail.R
import com.zalvono.dsmail.fragments.BaseTutorialFragment
import com.zalvono.dsmail.model.runtime.PreferenceUtilities

class AIAssistantTutorialFragment : BaseTutorialFragment() {

    interface Callback {
        fun onTryAIClick()
    }

    override val iconResId: Int
        get() = R.drawable.bt_ai_writer_gradient
    override val titleResId: Int
        get() = R.string.ai_assistant
    override val descriptionResId: Int
        get() = R.string.ai_assistant_description

    private lateinit var callback: Callback

    override fun onButtonClick(tryNow: Boolean) {
        if (tryNow) callback.onTryAIClick()
        // Runs whether or not the user chose to try now, so either button stops the tutorial from
        // showing again.
        PreferenceUtilities.setNotShowAIAssistantTutorial()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setSpecificWidthHeightOnIconView(32f, 32f)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (parentFragment !is Callback) throw RuntimeException("$parentFragment must implement ${Callback::class.java}")
        callback = parentFragment as Callback
    }
}
