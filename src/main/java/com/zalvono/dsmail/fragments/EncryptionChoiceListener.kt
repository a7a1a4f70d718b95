/*
 * Handles taps in a multi-choice dialog by toggling the composer's encryption or signature flag.
 */
package com.zalvono.dsmail.fragments

import android.content.DialogInterface

class EncryptionChoiceListener(
        private val settingArray: Array<CharSequence>,
        private val fragment: ComposerFragment
) : DialogInterface.OnMultiChoiceClickListener {

    override fun onClick(di: DialogInterface, which: Int, isChecked: Boolean) {
        if (which in 0 until settingArray.size) {
            // Only indices 0 and 1 act. isChecked is ignored, so each tap flips the current state.
            when (which) {
                0 -> fragment.mStatus.toggleEnableEncryption()
                1 -> fragment.mStatus.toggleEnableSignature()
            }
        }
    }
}
