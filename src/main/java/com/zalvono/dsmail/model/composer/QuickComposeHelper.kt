/*
 * Turns a quick-compose layout's data into an outgoing message and hands it to a background task
 * that either sends it or saves it as a draft. composeQuickComposeContent puts the body and the
 * sender's signature into the shared HtmlController. compose then builds an AttachmentManager and
 * a ComposeHelper over that controller and fills in the message content asynchronously. Only after
 * that does it start a SendDraftTask or SaveDraftTask on a new single-thread executor. Two
 * observers are given false when sticker data arrives and when a later content update finishes.
 */
package com.zalvono.dsmail.model.composer

import android.content.Context
import com.zalvono.dsmail.App
import com.zalvono.dsmail.model.attachment.AttachmentManager
import com.zalvono.dsmail.model.data.CompositionType
import com.zalvono.dsmail.model.data.SettingSmtp
import com.zalvono.dsmail.model.data.address.EmailAddress
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.message.ComposingMessage
import com.zalvono.dsmail.model.data.message.DisplayMessageInfo
import com.zalvono.dsmail.model.editor.HtmlController
import com.zalvono.dsmail.model.runtime.AccountManager
import com.zalvono.dsmail.providers.SignatureUtils
import com.zalvono.dsmail.providers.mailbox.MailboxUtils
import com.zalvono.dsmail.widget.composer.QuickComposeLayout
import com.zalvono.dsmail.widget.sticker.StickerHelper
import io.reactivex.Observer
import java.util.concurrent.Executors
import kotlinx.coroutines.asCoroutineDispatcher

class QuickComposeHelper(private val dataSourceInfo: DataSourceInfo, private val accountManager: AccountManager, private val stickerHelper: StickerHelper, private val htmlController: HtmlController) {
    private val context: Context = App.getContext()

    fun composeQuickComposeContent(composeData: QuickComposeLayout.ComposeData, isForSend: Boolean, scheduleSecond: Int, observerStickerIsUsing: Observer<Boolean>, observerWebViewIsUsing: Observer<Boolean>) {
        val compositionInfo = composeData.compositionInfo
        val originMessage = composeData.originMessage
        val displayMessageInfo = DisplayMessageInfo.generateInstanceForComposition(compositionInfo, originMessage)

        // The body text is prepended before the signature is set; a null body leaves the editor
        // content unchanged.
        compositionInfo.body?.let {
            htmlController.prependText(it)
        }

        // DisplayMessageInfo picks the sender from the SMTP account list, and that account's
        // signature is the one applied, so the sender must be decided before setSignature.
        val fromAccount = displayMessageInfo.decideFromAccount(accountManager.smtpAccountList)
        val signature = SignatureUtils.getSignature(fromAccount, true)
        htmlController.setSignature(signature)

        compose(displayMessageInfo, fromAccount, compositionInfo.mode, isForSend, scheduleSecond, observerStickerIsUsing, observerWebViewIsUsing)
    }

    private fun compose(displayMessageInfo: DisplayMessageInfo, fromAccount: SettingSmtp.AccountInfo, compositionType: CompositionType, isForSend: Boolean, scheduleSecond: Int, observerStickerIsUsing: Observer<Boolean>, observerWebViewIsUsing: Observer<Boolean>) {
        val attachmentManager = AttachmentManager()
        val stickerListObservable = stickerHelper.observableOnAllStickerList
        // Empty sticker lists are skipped, so the attachment manager and the sticker observer
        // react only to a list that has entries.
        val observableFilter = stickerListObservable
                .filter { it.isNotEmpty() }
        val subscribeDisposable = observableFilter.subscribe {
            attachmentManager.setAllStickerList(it)
            observerStickerIsUsing.onNext(false)
        }

        val composeHelper = ComposeHelper(htmlController, attachmentManager)
        var composingMessage = getComposingMessageWithoutContent(displayMessageInfo, fromAccount, compositionType)
        // These callbacks are passed to the draft task, and each one goes through the same
        // ComposeHelper, so uploads and link-attachment edits act on this editor and attachment
        // manager.
        val composeUpdateProvider = object : ComposeUpdateProvider {
            override fun uploadFiles(composingMessage: ComposingMessage) {
                composeHelper.uploadFiles(composingMessage)
                // The sticker subscription is disposed once uploads start, so later sticker list
                // emissions no longer reach this attachment manager.
                subscribeDisposable.dispose()
            }

            override fun insertLinkAttachmentDiv() = composeHelper.insertLinkAttachmentDiv()
            override fun adjustLinkAttachmentBeforeSend(onCompleteCallback: (isSuccess: Boolean) -> Unit) {
                composeHelper.adjustLinkAttachmentBeforeSend(onCompleteCallback)
            }

            override fun updateComposingMessage(composingMessage: ComposingMessage, onCompleteCallback: (composingMessage: ComposingMessage) -> Unit) {
                // The web-view observer gets false before the task's own callback receives the
                // updated message.
                composeHelper.updateComposingMessage(composingMessage) { updatedComposingMessage ->
                    observerWebViewIsUsing.onNext(false)
                    onCompleteCallback(updatedComposingMessage)
                }
            }
        }
        // The task is built only after this content update completes, so it carries the message
        // with the editor content; composingMessage is replaced by the updated copy.
        composeHelper.updateComposingMessage(composingMessage) { updatedComposingMessage ->
            composingMessage = updatedComposingMessage
            // When isForSend is true the message is sent, with scheduleSecond passed along;
            // otherwise it is saved as a draft.
            val autoDraftTask = if (isForSend) {
                SendDraftTask.generateForQuickCompose(composingMessage, scheduleSecond, composeUpdateProvider)
            } else {
                SaveDraftTask.generateForQuickCompose(composingMessage, composeUpdateProvider)
            }

            // Each call makes a new single-thread executor and uses it as the coroutine dispatcher
            // for the task.
            Executors.newSingleThreadExecutor().run {
                autoDraftTask.execute(asCoroutineDispatcher())
            }
        }
    }

    /**
     * Builds only the header part of the message: the type, display info, a sender address parsed
     * from the account's RFC 822 token, and the copy-to mailbox, marked by whether the focused
     * mailbox is shared.
     */
    private fun getComposingMessageWithoutContent(displayMessageInfo: DisplayMessageInfo, fromAccount: SettingSmtp.AccountInfo, compositionType: CompositionType): ComposingMessage {
        val focusOnMailbox = dataSourceInfo.focusOnMailbox
        val isShareMailbox = MailboxUtils.isShareMailbox(context, focusOnMailbox)

        return ComposingMessage(compositionType, displayMessageInfo).apply {
            from = EmailAddress.fromRfc822Token(fromAccount.rfc822Token)
            setCopyToMailboxId(isShareMailbox, focusOnMailbox)
        }
    }
}
