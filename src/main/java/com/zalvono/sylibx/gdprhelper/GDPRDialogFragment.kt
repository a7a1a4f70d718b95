/*
 * Builds the non-cancelable agreement dialog, whose texts, links and buttons depend on
 * GDPRHelper.appType. Agreeing stores the agreement through GDPRHelper.onAgreedInDialog and
 * dismisses the dialog. It then calls back the host activity, if that activity implements
 * GDPRHelper.Callbacks, with the Bundle given to newInstance. Skipping, offered only outside
 * China, shows a toast and finishes the activity.
 */
package com.zalvono.sylibx.gdprhelper

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment

/**
 * The agreement dialog of [GDPRHelper.checkAgreement]. It cannot be cancelled: the user either
 * agrees, or (outside China) skips, which closes the activity since the app needs the agreement.
 */
internal class GDPRDialogFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Together with setCanceledOnTouchOutside in onCreateDialog, neither back nor an outside
        // tap can close the dialog without a choice.
        isCancelable = false
        setStyle(STYLE_NO_TITLE, R.style.Theme_GDPR_Dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_gdpr_layout, container, false)
        // appType is lateinit, so reading it before GDPRHelper.init throws.
        val appType = GDPRHelper.appType

        view.findViewById<TextView>(R.id.intro_title).setText(R.string.lib_gdpr_tos_title)
        view.findViewById<TextView>(R.id.intro_content).apply {
            setText(if (appType.isChina) R.string.lib_gdpr_tos_content_cn else R.string.lib_gdpr_tos_content)
            // Tapping the content opens the EULA (when shown) or else the privacy statement.
            setOnClickListener { openLink(if (appType.isToShowEula) eulaUrlRes(appType) else privacyUrlRes(appType)) }
        }
        // The ?. lets a layout without a description view still work.
        view.findViewById<TextView>(R.id.description)?.setText(
                if (appType.isChina) R.string.lib_gdpr_udc_option_cn_desc else R.string.lib_gdpr_udc_option_desc)

        val agree = view.findViewById<TextView>(R.id.gdpr_agree)
        val skip = view.findViewById<TextView>(R.id.gdpr_skip)
        if (appType.isChina) {
            // China: agreeing includes the usage data collection; "not agree for now" accepts the
            // terms only.
            agree.setText(R.string.lib_gdpr_tos_btn_cn_udc_accept)
            agree.setOnClickListener { onAgree(true) }
            skip.setText(R.string.lib_gdpr_tos_btn_not_agree_for_now)
            skip.setOnClickListener { onAgree(false) }
        } else {
            agree.setText(R.string.lib_gdpr_tos_btn_accept)
            // Outside China the user is not asked about usage data; the configured default is used
            // instead.
            agree.setOnClickListener { onAgree(GDPRHelper.udcDefault) }
            skip.setText(R.string.lib_gdpr_tos_btn_skip)
            skip.setOnClickListener { onSkip() }
        }
        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            super.onCreateDialog(savedInstanceState).apply { setCanceledOnTouchOutside(false) }

    private fun onAgree(isAgreeUdc: Boolean) {
        val activity = requireActivity()
        // Stored and emitted to observers before dismissing, so the callback receives the same
        // info the observers got.
        val info = GDPRHelper.onAgreedInDialog(activity, isAgreeUdc)
        // Allows state loss, so dismissing does not throw if the activity's state was already
        // saved.
        dismissAllowingStateLoss()
        (activity as? GDPRHelper.Callbacks)?.onGDPRAgreed(true, info, arguments?.getBundle(KEY_ARGS))
    }

    private fun onSkip() {
        val activity = requireActivity()
        Toast.makeText(activity, R.string.lib_gdpr_must_accept_to_use_app, Toast.LENGTH_SHORT).show()
        dismissAllowingStateLoss()
        activity.finish()
    }

    private fun openLink(urlRes: Int) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(urlRes)))
        // Opens the link only if some app handles ACTION_VIEW for it; otherwise the tap does
        // nothing.
        if (intent.resolveActivity(requireContext().packageManager) != null) {
            startActivity(intent)
        }
    }

    private fun eulaUrlRes(appType: AppType) = if (appType.isChina) R.string.eula_url_china else R.string.eula_url_global

    private fun privacyUrlRes(appType: AppType) = if (appType.isChina) R.string.privacy_url_china else R.string.privacy_url_global

    companion object {
        private const val KEY_ARGS = "args"

        fun newInstance(args: Bundle?): GDPRDialogFragment = GDPRDialogFragment().apply {
            // The caller's Bundle is nested under KEY_ARGS, so arguments is non-null even when
            // args is null; onAgree reads it back.
            arguments = Bundle().apply { putBundle(KEY_ARGS, args) }
        }
    }
}
