/*
 * Shows a screen where the user picks a signature type (mobile, web or none), edits the mobile
 * signature text and views the web signatures of each sender account. Choosing the web type
 * requests the SMTP account list once. After a successful request, or after the user accepts
 * cached data, setupWebSignature picks an account and showWebSignature pushes its signatures into
 * two WebViews through JavascriptHandler once each page's CompletableSubject has completed. The
 * chosen radio id, the load flag and the sender address are kept in the saved-state bundle, and
 * the checked type is written to SignatureUtils on dismiss. View-bound state is dropped in
 * onDestroyView, and mIsViewCreated guards callbacks that arrive later.
 */
package com.zalvono.dsmail.fragments

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.FragmentManageSignatureBinding
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.model.data.DataUtilities
import com.zalvono.dsmail.model.data.SettingSmtp
import com.zalvono.dsmail.model.editor.JavascriptHandler
import com.zalvono.dsmail.model.editor.WebViewHelper
import com.zalvono.dsmail.model.runtime.AccountManager
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.providers.SignatureUtils
import com.zalvono.dsmail.providers.SignatureUtils.SignatureType
import com.zalvono.dsmail.util.ViewUtilities
import com.zalvono.dsmail.util.alert.AlertUtil
import com.zalvono.dsmail.util.request.SettingRequestHelper
import com.zalvono.sylib.syapi.webapi.work.handler.SimpleWorkStatusHandler
import com.zalvono.sylib.util.NetworkUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.CompletableSubject
import javax.inject.Inject

class ManageSignatureFragment : BaseDialogFragment() {
    companion object {
        private const val KEY_LOADED_ONCE = "loaded_once"
        private const val KEY_CHOSEN_TYPE_RES = "chosen_type_res"
        private const val KEY_CHOSEN_ADDRESS = "chosen_address"
        /**
         * Marks that no type has been applied yet; onViewCreated resets to it so the first id
         * checked by initTypeRadio is not skipped as a repeat.
         */
        private const val UNKNOWN_CHOSEN_TYPE_ID = -1
        /**
         * Delay in milliseconds before the offline dialog is posted from chooseWeb.
         */
        private const val DELAY_SHOW_ALERT_DIALOG : Long = 100

        fun newInstance() = ManageSignatureFragment()
    }

    @Inject
    lateinit var mAccountManager: AccountManager

    @Inject
    lateinit var mContext: Context

    private var _viewBinding: FragmentManageSignatureBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView has cleared _viewBinding.
     */
    private val viewBinding get() = _viewBinding!!

    private val toolbar get() = viewBinding.toolbar
    private val signatureType get() = viewBinding.signatureType
    private val progressOverLay get() = viewBinding.progressOverlay.root

    // region mobile
    private val mobileLayoutBinding get() = viewBinding.mobileLayout
    private val mobileLayout get() = mobileLayoutBinding.root
    private val tvMobileSignature get() = mobileLayoutBinding.mobileSignature
    // endregion

    // region web
    private val webLayoutBinding get() = viewBinding.webLayout

    private val webLayout get() = webLayoutBinding.root
    private val tvSenderAddressTitle get() = webLayoutBinding.senderAddressTitle
    private val tvSenderAddress get() = webLayoutBinding.senderAddress
    private val webSignature get() = webLayoutBinding.webSignature
    private val dividerBelowWebSignature get() = webLayoutBinding.dividerBelowSignature.root
    private val signatureTitle get() = webLayoutBinding.newMailSignatureTitle
    private val webSignatureForReply get() = webLayoutBinding.webSignatureForReply
    private val dividerBelowWebSignatureForReply get() = webLayoutBinding.dividerBelowSignatureForReply.root
    private val signatureForReplyTitle get() = webLayoutBinding.replyMailSignatureTitle

    private var mDisposableReplaceWebSignature: Disposable? = null
    private var mDisposableReplaceWebSignatureForReply: Disposable? = null
    // endregion

    private var mIsViewCreated = false
    /**
     * Last radio id whose layout was applied; the checked-change listener compares against it to
     * skip repeats, and the offline dialog re-checks the old value.
     */
    private var mChosenTypeResId: Int = UNKNOWN_CHOSEN_TYPE_ID
    /**
     * One handler per signature WebView, filled in initContent and cleared in onDestroyView;
     * subscribeWebViewLoaded uses getValue, which throws for a WebView missing from the map.
     */
    private val mJavascriptHandlerMap = mutableMapOf<WebView, JavascriptHandler>()

    /**
     * Assigned in setupWebSignature and read by onClickSender to build the sender choices.
     */
    private lateinit var mSmtpList: List<SettingSmtp.AccountInfo>
    /**
     * Set after a successful SMTP request; restored from KEY_LOADED_ONCE so chooseWeb does not
     * request again after recreation.
     */
    private var mSmtpLoadSuccessOnce = false

    /**
     * Completed by WebViewHelper for the matching WebView; signature content is set only after
     * that completion.
     */
    private var mSubjectWebSignatureLoaded = CompletableSubject.create()
    private var mSubjectWebSignatureForReplyLoaded = CompletableSubject.create()

    /**
     * Read once, when the fragment instance is created.
     */
    private val isSupportMultipleSignature = MailPlusServerInfoManager.isSupportMultipleSignature

    /**
     * Opens an input dialog prefilled with the current text; OK updates both the visible TextView
     * and the stored mobile signature, and Cancel changes nothing.
     */
    private fun onClickMobileSignature() {
        AlertUtil.provideBuilder(mContext).setTitle(R.string.str_content)
            .setView(R.layout.dialog_enter_signature)
            .setPositiveButton(R.string.str_ok) { dialog, _ ->
                val alertDialog = dialog as? Dialog ?: return@setPositiveButton
                val et: TextView = alertDialog.findViewById(R.id.syet_signature)
                val signature = et.text.toString()
                // save and update view
                tvMobileSignature.text = signature
                SignatureUtils.setMobileSignature(signature)
            }
            .setNegativeButton(R.string.str_cancel, null)
            .create()
            .also {
                // The dialog's input view is only reachable once the dialog is shown, so the
                // prefill runs in the show listener.
                it.setOnShowListener { _ ->
                    it.findViewById<TextView>(R.id.syet_signature)?.apply {
                        text = tvMobileSignature.text
                    }
                }
            }.show()
    }

    private fun onClickSender() {
        // With fewer than two accounts there is nothing to choose between.
        if (mSmtpList.size < 2) {
            return
        }
        val senderAddressList = mSmtpList.map { it.rfc822Token.address }
        // Gives -1 when no entry matches the shown address, so no item is preselected.
        val index = senderAddressList.indexOf(tvSenderAddress.text)
        // Returns without a dialog when the fragment has no activity.
        AlertUtil.provideBuilder(activity ?: return).setTitle(R.string.choose_sender_address)
            .setSingleChoiceItems(senderAddressList.toTypedArray(), index) { dialog, which ->
            // close the dialog
            dialog.dismiss()
            // which indexes mSmtpList directly because map keeps the list order.
            showWebSignature(mSmtpList[which])
        }.create().show()
    }

    // region life cycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogWhenLargeTheme_Base)
    }

    override fun setupFragmentComponent() {
        super.setupFragmentComponent()
        // Fills mAccountManager and mContext; they are read later in the view lifecycle.
        userFragmentComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return FragmentManageSignatureBinding.inflate(inflater, container, false).let {
            _viewBinding = it
            viewBinding.root
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The reset chosen id lets the type restored below be applied, and initContent must run
        // first because showWebSignature needs its subjects and handlers.
        mIsViewCreated = true
        mChosenTypeResId = UNKNOWN_CHOSEN_TYPE_ID
        setupClickListener()
        setupToolbar()
        initContent()
        // On recreation the saved type is re-checked; if the list had loaded, the saved sender is
        // shown again without a new request.
        savedInstanceState?.run {
            mSmtpLoadSuccessOnce = getBoolean(KEY_LOADED_ONCE)
            val typeResId = getInt(KEY_CHOSEN_TYPE_RES)
            initTypeRadio(typeResId)
            // smtp list already loaded: restore the chosen sender address
            if (mSmtpLoadSuccessOnce) {
                setupWebSignature(getString(KEY_CHOSEN_ADDRESS))
            }
        } ?: initTypeRadio()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.apply {
            putBoolean(KEY_LOADED_ONCE, mSmtpLoadSuccessOnce)
            putInt(KEY_CHOSEN_TYPE_RES, mChosenTypeResId)
            // The address is saved only when it came from a loaded list; otherwise the view text
            // is not a chosen sender.
            if (mSmtpLoadSuccessOnce) {
                putString(KEY_CHOSEN_ADDRESS, tvSenderAddress.text.toString())
            }
        }
        super.onSaveInstanceState(outState)
    }

    private fun setupClickListener() {
        tvMobileSignature.setOnClickListener { onClickMobileSignature() }
        tvSenderAddressTitle.setOnClickListener { onClickSender() }
        tvSenderAddress.setOnClickListener { onClickSender() }
    }

    private fun setupToolbar() {
        // Large screens get no back arrow; on other screens the arrow dismisses the fragment.
        if (ViewUtilities.isLargeScreen(resources)) {
            toolbar.navigationIcon = null
        } else {
            toolbar.setNavigationIcon(R.drawable.bt_back)
            toolbar.setNavigationOnClickListener { this.dismiss() }
        }
    }

    private fun initContent() {
        tvMobileSignature.text = SignatureUtils.queryMobileSignature()
        // Each new view gets its own subjects, completed by its own page loads.
        mSubjectWebSignatureLoaded = CompletableSubject.create()
        mSubjectWebSignatureForReplyLoaded = CompletableSubject.create()
        WebViewHelper.initWebViewViewer(webSignature, mSubjectWebSignatureLoaded)
        WebViewHelper.initWebViewViewer(webSignatureForReply, mSubjectWebSignatureForReplyLoaded)
        listOf(webSignature, webSignatureForReply).forEach { webView ->
            mJavascriptHandlerMap[webView] = JavascriptHandler(webView)
        }
    }

    private fun initTypeRadio(chosenType: Int? = null) {
        // The listener is set before check so the check below runs it, e.g. a restored type_web id
        // leads to chooseWeb.
        signatureType.setOnCheckedChangeListener { _, checkedId: Int ->
            if (mChosenTypeResId == checkedId) {
                return@setOnCheckedChangeListener
            }
            when (checkedId) {
                // NO_ID, reported when no button is checked, is handled as the mobile choice.
                R.id.type_mobile, View.NO_ID -> chooseMobile()
                R.id.type_web -> chooseWeb()
                R.id.type_none -> chooseNone()
            }
        }

        // Without a restored id, the stored SignatureType decides which button to check.
        val checkedId = chosenType ?: when (SignatureUtils.querySignatureType()) {
            SignatureType.MOBILE -> R.id.type_mobile
            SignatureType.WEB -> R.id.type_web
            SignatureType.NONE -> R.id.type_none
        }
        signatureType.check(checkedId)
    }
    // endregion

    private fun chooseMobile() {
        mobileLayout.visibility = View.VISIBLE
        webLayout.visibility = View.GONE
        mChosenTypeResId = R.id.type_mobile
    }

    /**
     * previousType is kept so a failed load can put the radio group back on it.
     */
    private fun chooseWeb() {
        mobileLayout.visibility = View.GONE
        webLayout.visibility = View.VISIBLE
        val previousType = mChosenTypeResId
        mChosenTypeResId = R.id.type_web
        // Once the list has loaded, only the layout switch is needed because the content is
        // already in place.
        if (!mSmtpLoadSuccessOnce) {
            if (NetworkUtils.isNetworkConnected(requireContext())) {
                requestSmtp(previousType)
            }
            else {
                // show the dialog after a short delay
                Handler().postDelayed({ showSmtpLoadFailedDialog(previousType) }, DELAY_SHOW_ALERT_DIALOG)
            }
        }
    }

    private fun requestSmtp(previousType: Int) {
        val handler = object : SimpleWorkStatusHandler<Unit>() {
            override fun onPre() {
                progressOverLay.visibility = View.VISIBLE
                super.onPre()
            }

            override fun onPostException(ex: Exception) {
                super.onPostException(ex)
                showSmtpLoadFailedDialog(previousType)
            }

            // setupWebSignature then reads the account list from mAccountManager.
            override fun onPostResult(result: Unit) {
                super.onPostResult(result)
                mSmtpLoadSuccessOnce = true
                setupWebSignature()
            }

            override fun onPostFinally() {
                // The binding is null after onDestroyView, so the overlay is touched only while
                // the view exists.
                if (mIsViewCreated) {
                    progressOverLay.visibility = View.GONE
                }
                super.onPostFinally()
            }
        }
        SettingRequestHelper.requestToListSmtp(handler)
    }

    private fun showSmtpLoadFailedDialog(previousType: Int) {
        // The call may arrive delayed or after detach, when no dialog should be shown.
        if (!isAdded) {
            return
        }

        val hasWebSignatureData = mAccountManager.hasWebSignatureData()
        val alertMessage = if (hasWebSignatureData) R.string.signature_use_cache else R.string.signature_no_content
        AlertUtil.provideBuilder(mContext).setMessage(alertMessage)
            .setTitle(R.string.no_internet)
            .setPositiveButton(R.string.str_ok) { dialog, _ ->
                dialog.dismiss()
                // Without cached data the radio group goes back to previousType, which runs the
                // listener and switches layouts; with cache the cached accounts are shown, while
                // mSmtpLoadSuccessOnce stays false so the next web choice requests again.
                when {
                    // restore the previous signature setting
                    !hasWebSignatureData -> signatureType.check(previousType)
                    // use the cached signature data
                    else -> setupWebSignature()
                }
            }
            .create()
            .apply {
                // The dialog cannot be dismissed by back or outside touch, so the OK branch always
                // decides what happens next.
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                show()
            }
    }

    /**
     * A null address, or one not in the list, falls back to the default SMTP account.
     */
    private fun setupWebSignature(address: String? = null) {
        mSmtpList = mAccountManager.smtpAccountList
        val smtpAccount = address
            ?.let { senderAddress: String ->
                mSmtpList.find { it.rfc822Token.address == senderAddress }
                    ?: mAccountManager.smtpDefaultAccount
            }
            ?: mAccountManager.smtpDefaultAccount
        showWebSignature(smtpAccount)
    }

    private fun showWebSignature(smtpAccount: SettingSmtp.AccountInfo) {
        // Called from dialogs and request callbacks that may finish after the view is gone.
        if (!isAdded || !mIsViewCreated) {
            return
        }
        tvSenderAddress.text = smtpAccount.rfc822Token.address
        // new mail signature
        val signature = smtpAccount.signature ?: ""
        // The new-mail WebView is hidden only when the signature has no content and the server
        // lacks multiple-signature support.
        val hasSignatureContent = DataUtilities.isSignatureWithContent(signature)
        signatureTitle.setVisibleOrGone(isSupportMultipleSignature)
        setOf(webSignature, dividerBelowWebSignature).forEach { view ->
            view.visibility = if (hasSignatureContent || isSupportMultipleSignature) View.VISIBLE else View.GONE
        }
        if (webSignature.visibility == View.VISIBLE) {
            // Disposing the earlier subscription stops an older account's content from being
            // applied after a newer one when the sender changes quickly.
            mDisposableReplaceWebSignature?.dispose()
            mDisposableReplaceWebSignature = subscribeWebViewLoaded(webSignature, signature,
                    mSubjectWebSignatureLoaded)
        }
        // reply mail signature
        if (isSupportMultipleSignature) {
            val signatureForReply = smtpAccount.signatureForReply ?: ""
            setOf(webSignatureForReply, dividerBelowWebSignatureForReply, signatureForReplyTitle).forEach { view ->
                view.visibility = View.VISIBLE
            }
            mDisposableReplaceWebSignatureForReply?.dispose()
            mDisposableReplaceWebSignatureForReply = subscribeWebViewLoaded(webSignatureForReply, signatureForReply,
                    mSubjectWebSignatureForReplyLoaded)
        }
    }

    private fun subscribeWebViewLoaded(webView: WebView, content: String, subjectWebViewLoaded: CompletableSubject): Disposable {
        // A CompletableSubject that has already completed completes new subscribers at once, so
        // switching accounts after the page has loaded still sets content, posted to the main
        // thread.
        return subjectWebViewLoaded.observeOn(AndroidSchedulers.mainThread()).subscribe {
            val handler = mJavascriptHandlerMap.getValue(webView)
            handler.evaluateJavaScription(
                    JavascriptHandler.API.SET_CONTENT,
                    content.ifEmpty { mContext.getString(R.string.no_signature) },
                    "false")
        }
    }

    private fun chooseNone() {
        mobileLayout.visibility = View.GONE
        webLayout.visibility = View.GONE
        mChosenTypeResId = R.id.type_none
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The checked type is saved before the base class handles the dismissal.
        saveSignatureType()
        super.onDismiss(dialog)
    }

    private fun saveSignatureType() {
        // Without a view there is no radio group to read.
        if (!mIsViewCreated) {
            return
        }
        val type = when (signatureType.checkedRadioButtonId) {
            R.id.type_mobile -> SignatureType.MOBILE
            R.id.type_web -> SignatureType.WEB
            R.id.type_none -> SignatureType.NONE
            else -> null
        }
        type?.let { SignatureUtils.setSignatureType(it) }
    }

    override fun onDestroyView() {
        // Cleared first so late request and dialog callbacks skip view access, then the
        // subscriptions, handlers and binding are released.
        mIsViewCreated = false
        mDisposableReplaceWebSignature?.dispose()
        mDisposableReplaceWebSignature = null
        mDisposableReplaceWebSignatureForReply?.dispose()
        mDisposableReplaceWebSignatureForReply = null
        mJavascriptHandlerMap.clear()
        _viewBinding = null
        super.onDestroyView()
    }

}
