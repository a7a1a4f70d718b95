/*
 * Produces an AI summary of a mail thread by decrypting PGP messages when needed, flattening them
 * into a text transcript, requesting a summary, and storing the result locally, remotely and as
 * the thread's summary time. generateSummary drives the whole path: decrypt, check for usable
 * text, format in arrival order, call the repository, then either report an error string or save
 * and return the summary. Decryption turns the callback-based PgpManager into a suspend call, and
 * its inner callback shows a passphrase dialog whose cancel resumes with null and aborts the list.
 * The generateJob field is the state shared by generateSummary and stopGenerateSummary.
 */
package com.zalvono.dsmail.model.ai

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.multiplemessage.SummaryType
import com.zalvono.dsmail.model.ai.data.AIResultDisplayInfo
import com.zalvono.dsmail.model.ai.data.AISummary
import com.zalvono.dsmail.model.data.message.Message
import com.zalvono.dsmail.model.pgp.MyPGPKtUtil
import com.zalvono.dsmail.model.pgp.PgpManager
import com.zalvono.dsmail.model.pgp.data.PgpDecryptVerifyRequest
import com.zalvono.dsmail.model.pgp.data.PgpDecryptVerifyResponse
import com.zalvono.dsmail.net.exception.AIException
import com.zalvono.dsmail.net.interpreters.MailPlusExceptionInterpreter
import com.zalvono.dsmail.providers.thread.ThreadUtils
import com.zalvono.dsmail.repository.AIRepository
import com.zalvono.dsmail.util.ConversationModeUtil
import com.zalvono.dsmail.util.IntentActionHelper
import com.zalvono.dsmail.util.Utilities
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.apache.http.concurrent.FutureCallback
import org.bouncycastle.openpgp.PGPSecretKey
import org.jsoup.Jsoup

/**
 * The context and pgpManager fields are filled by field injection and must be set before any
 * method that uses them runs.
 */
class AISummaryHelper @Inject constructor() {

    @Inject
    lateinit var context: Context

    @Inject
    lateinit var pgpManager: PgpManager

    /**
     * Holds the current generation, so a new request or stopGenerateSummary can cancel it; at most
     * one generation per helper is tracked.
     */
    private var generateJob: Job? = null

    fun LifecycleOwner.getRemoteAISummary(
        threadId: Long,
        onSuccess: () -> Unit
    ) {
        // Runs in the owner's lifecycle scope, so it is cancelled with the owner; a failed fetch
        // is silent because onSuccess is simply not called.
        lifecycleScope.launch {
            val isConversationMode = ConversationModeUtil.isCurrentUseConversationMode
            val aiSummaryResult = AIRepository.getRemoteAISummary(threadId, isConversationMode)
            if (aiSummaryResult.isSuccess) {
                onSuccess()
            }
        }
    }

    fun LifecycleOwner.generateSummary(
        messageList: Collection<Message>,
        summaryType: SummaryType,
        onSuccess: (AISummary) -> Unit,
        onFail: (String) -> Unit
    ) {
        // Cancelling first means that, of two quick calls, only the newer run is kept and the
        // older one stops at its next suspension point.
        generateJob?.cancel()
        generateJob = lifecycleScope.launch {
            // Keep the operation running for at least MIN_ENSURE_EXECUTION_MILLIS so the user notices it.
            val result: Result<AIResultDisplayInfo> =
                Utilities.ensureMinExecutionTime(MIN_ENSURE_EXECUTION_MILLIS) {

                    // step 1: decrypt messages
                    val decryptedMessageList = tryToDecryptMessageList(messageList)
                        ?: return@ensureMinExecutionTime Result.failure(
                            AIException(R.string.ai_summary_decrypt_error)
                        )

                    // step 2: are we able to summary?
                    if (decryptedMessageList.withAnyValidSummaryInput().not()) {
                        // A thread whose messages all have blank text, such as a message with only
                        // whitespace as its body, fails here without calling the repository.
                        return@ensureMinExecutionTime Result.failure(
                            AIException(R.string.ai_summary_empty_input_error)
                        )
                    }

                    // step 3: convert message list to plain text
                    val threadContents = getMessageDataString(decryptedMessageList.sortedBy { it.arrivalTime })

                    // step 4: generate AI summary
                    AIRepository.generateSummary(
                        messagesData = threadContents,
                        summaryType = summaryType
                    )
                }

            // A null value means failure; a Throwable that is not an Exception becomes null after
            // the cast and maps to the generic system error.
            val aiResultDisplayInfo = result.getOrNull()
            if (aiResultDisplayInfo == null) {
                val exception = result.exceptionOrNull() as? Exception
                val error = parseErrorMessage(exception)
                onFail(error)
            } else {
                // first() cannot throw here, because success required withAnyValidSummaryInput to
                // find at least one message.
                val threadId = messageList.first().threadId
                val aiSummary = AISummary(
                    aIResultDisplayInfo = aiResultDisplayInfo,
                    summaryType = summaryType,
                    threadId = threadId
                )

                val isConversationMode = ConversationModeUtil.isCurrentUseConversationMode
                // The remote, local and thread-time stores all receive the same generatedSecond,
                // so needToFetchRemoteAISummary later finds them equal and skips a fetch.
                AIRepository.setRemoteAISummary(
                    aiSummary = aiSummary,
                    conversationMode = isConversationMode
                )

                AIRepository.setLocalAISummary(aiSummary)
                ThreadUtils.updateAISummaryTime(context, threadId, aiSummary.generatedSecond)
                onSuccess(aiSummary)
            }
        }
    }

    /**
     * After this method:
     * - return: messageList with all messages decrypted (if needed)
     * - return null: need to decrypt at least one message, but the passphrase has been cancelled
     */
    internal suspend fun tryToDecryptMessageList(messageList: Collection<Message>): Collection<Message>? {
        // Messages are changed in place, because pgpText is overwritten, and the same instances
        // are returned. An early null return leaves the messages already processed changed.
        val withDecryptMessages = mutableListOf<Message>()
        messageList.forEach { message ->
            val messagePlain = Message.getMessagePlainSafely(message)
            val decryptVerifyRequest = PgpDecryptVerifyRequest(messagePlain)
            // Messages that need no decryption keep whatever pgpText they already had.
            if (decryptVerifyRequest.isWithDecrypt) {
                val decryptedText = pgpManager.decryptVerifyMessage(decryptVerifyRequest)
                    ?: return null
                message.body.pgpText = decryptedText
            }
            withDecryptMessages.add(message)
        }
        return withDecryptMessages
    }

    // return: decrypted text, or null if decrypt request is canceled
    private suspend fun PgpManager.decryptVerifyMessage(
        pgpDecryptVerifyRequest: PgpDecryptVerifyRequest
    ): String? = suspendCancellableCoroutine { continuation ->
        decryptVerifyMessage(
            pgpDecryptVerifyRequest,
            DecryptVerifyCallback { decryptedText ->
                if (continuation.isActive) {
                    // The isActive check avoids resuming twice or resuming after cancellation,
                    // since the callback can report more than once.
                    continuation.resume(decryptedText)
                }
            }
        )
    }

    /**
     * pgpText takes priority over plain. For example, pgpText "  " with plain "hi" counts as
     * blank, so that message adds no valid input.
     */
    internal fun Collection<Message>.withAnyValidSummaryInput(): Boolean = any { message ->
        val messageText = message.body.pgpText ?: message.body.plain
        !messageText.isNullOrBlank()
    }

    /**
     * Each message becomes a block with a 1-based MessageIndex that ends in "=====". An empty cc
     * list gives the line "Cc: " with nothing after it.
     */
    internal fun getMessageDataString(messageList: Collection<Message>): String = buildString {
        messageList
            .forEachIndexed { index, message ->
                appendLine("MessageIndex: ${index + 1}")
                appendLine("From: ${message.from.address}")
                appendLine("To: ${message.to.joinToString(", ") { it.address }}")
                appendLine("Cc: ${message.cc.joinToString(", ") { it.address }}")
                appendLine("Subject: ${message.subject}")
                appendLine("Body: `${message.body.pgpText ?: message.body.plain.orEmpty()}`")
                appendLine("=====")
            }
    }

    /**
     * An AIException carries its own string resource. Any other exception is passed to the general
     * exception interpreter.
     */
    internal fun parseErrorMessage(exception: Exception?): String = when (exception) {
        null -> context.getString(R.string.error_system)
        is AIException -> context.getString(exception.messageResId)
        else -> MailPlusExceptionInterpreter(context).interpreteException(exception)
    }

    fun stopGenerateSummary() {
        // Setting the field to null after cancelling makes a repeated stop do nothing.
        generateJob?.cancel()
        generateJob = null
    }

    fun LifecycleOwner.deleteAISummary(
        threadId: Long
    ) {
        // Local deletion and the reset of the summary time to 0 happen at once, before the remote
        // delete is launched. A time of 0 makes needToFetchRemoteAISummary return false.
        AIRepository.deleteLocalAISummary(threadId)
        ThreadUtils.updateAISummaryTime(context, threadId, 0)
        lifecycleScope.launch {
            val isConversationMode = ConversationModeUtil.isCurrentUseConversationMode
            AIRepository.deleteRemoteAISummary(threadId, isConversationMode)
        }
    }

    fun copyAISummary(
        threadId: Long
    ) {
        // Jsoup parsing strips the HTML markup from the summary content. If there is no local
        // summary, nothing is copied and no hint is shown.
        AIRepository.getLocalAISummary(threadId)?.let { aiSummary ->
            IntentActionHelper.copyToClipBoard(
                context = context,
                text = Jsoup.parse(aiSummary.content).text(),
                successMsgId = R.string.ai_summary_copied_hint
            )
        }
    }

    /**
     * Examples: a generated time of 0 or less gives false; 500 with no local summary gives true;
     * 500 with a local generatedSecond of 480 gives true; 500 with 500 gives false.
     */
    fun needToFetchRemoteAISummary(
        threadId: Long,
        aiSummaryGeneratedTime: Long
    ) = if (aiSummaryGeneratedTime <= 0) {
        false
    } else {
        val localAISummary = AIRepository.getLocalAISummary(threadId)
        if (localAISummary == null) {
            true
        } else {
            aiSummaryGeneratedTime != localAISummary.generatedSecond
        }
    }

    companion object {
        /**
         * Set to 1.2 seconds, so even a quick failure is reported only after this delay.
         */
        private const val MIN_ENSURE_EXECUTION_MILLIS = 1_200L
    }

    /**
     * Declared inner so it can use the helper's injected context for the passphrase dialog.
     */
    inner class DecryptVerifyCallback(
        private val onDecryptTextGet: (String?) -> Unit
    ) : PgpManager.DecryptVerifyCallback {

        override fun onRequestPassPhrase(
            userInfo: String,
            pgpSecretKey: PGPSecretKey,
            futureCallback: FutureCallback<CharArray>
        ) {
            // An entered passphrase completes futureCallback, and decryption then reports through
            // onFinish. A cancel reports null directly.
            MyPGPKtUtil.showEnterPassPhaseDialog(
                context = context,
                userInfo = userInfo,
                onEnterPassphrase = { passPhrase ->
                    futureCallback.completed(passPhrase)
                },
                onCancel = {
                    onDecryptTextGet(null)
                }
            )
        }

        override fun onFinish(response: PgpDecryptVerifyResponse) {
            // An unencrypted response or a failed decryption also gives null, which
            // tryToDecryptMessageList treats like a cancel, failing the whole list with the
            // decrypt error.
            val decryptedText = if (response.isWithEncryption() && response.isDecryptionSuccess()) {
                response.decryptedText
            } else {
                null
            }
            onDecryptTextGet(decryptedText)
        }
    }
}
