/*
 * Single-choice variant of the label picker, where a tap acts at once instead of waiting for Done.
 * When display options show checks, the tapped label is reported to the callbacks and the dialog
 * closes; otherwise the tap opens the label for editing.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.adapters.ChooseLabelAdapter
import com.zalvono.dsmail.model.data.label.Label

class ChooseSingleLabelFragment : ChooseLabelFragment<ChooseSingleLabelFragment.Callbacks>() {

    interface Callbacks {
        fun onChooseLabel(label: Label)
    }

    override fun setupFragmentComponent() {
        userFragmentComponent.inject(this)
    }

    override fun onClickDone() {
        // do nothing
    }

    override fun onClickLabel(data: ChooseLabelAdapter.ItemInfo) {
        val labelNode = data.labelNode
        if (displayOptions.isToShowCheck()) {
            // The callback is posted so it runs after dismiss() on a later pass of the handler;
            // when callbacks is null, no label is reported.
            handler.post {
                callbacks?.onChooseLabel(labelNode.nodeInfo)
            }
            dismiss()
        } else {
            onEditLabel(labelNode)
        }
    }

    /**
     * Supplies the Callbacks interface type to the generic base class.
     */
    override val callbackClass: Class<Callbacks>
        get() {
        return Callbacks::class.java
    }
}
