/*
 * Shows a dialog that can't be cancelled, offering to set up a mail signature. Either button
 * records through SignatureUtils that the promotion should not appear again, then dismisses it.
 * The setting button first opens ManageSignatureFragment. The companion isShowing flag is true
 * from dialog creation until the fragment is destroyed.
 */
package com.zalvono.dsmail.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalvono.dsmail.databinding.FragmentSignaturePromoteBinding
import com.zalvono.dsmail.providers.SignatureUtils

/**
 * Signature promote
 */
class SignaturePromoteFragment : BaseDialogFragment() {
    private fun onClickSetting() {
        // With no fragment manager the dialog is only dismissed.
        fragmentManager?.let {
            ManageSignatureFragment.newInstance().showNow(it, null)
        }

        doDismiss()
    }

    private fun onClickCancel() {
        doDismiss()
    }

    private fun doDismiss() {
        // Without a context nothing is recorded, so the promotion may appear again.
        context?.let { SignatureUtils.setNotShowPromoteDialog(it) }
        dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = FragmentSignaturePromoteBinding.inflate(inflater, container, false)

        binding.btnSetting.setOnClickListener { onClickSetting() }
        binding.btnCancel.setOnClickListener { onClickCancel() }

        return binding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Back presses and outside touches don't close the dialog, so it closes only through the
        // two buttons.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        // The fragment's own flag is also set, so DialogFragment does not make the dialog
        // cancelable again when it applies this flag.
        isCancelable = false

        isShowing = true

        return dialog
    }

    override fun onDestroy() {
        isShowing = false
        super.onDestroy()
    }

    companion object {
        /**
         * Shared by all instances in the process rather than held per fragment.
         */
        var isShowing = false

        fun newInstance(): SignaturePromoteFragment {
            return SignaturePromoteFragment()
        }
    }
}
