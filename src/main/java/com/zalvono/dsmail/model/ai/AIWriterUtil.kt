/*
 * Decides how the AI writer should start. validateAndGetAIWriterInitMode checks connectivity
 * first, then whether usable AI input exists. Only in reply mode with no input does it ask the
 * user, through a list dialog. The dialog's callbacks are bridged into the suspending call by a
 * cancellable continuation, so the caller resumes once an item is picked or the dialog closes. A
 * null result means there is no network or no choice was made.
 */
package com.zalvono.dsmail.model.ai

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.IconTextAdapter
import com.zalvono.dsmail.util.alert.AlertUtil
import com.zalvono.sylib.util.NetworkUtils
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

object AIWriterUtil {

    /**
     * Validates network and AI input, showing a dialog for mode selection if needed.
     * Returns the selected [AIWriterInitMode], or null if there is no network or the user cancels.
     */
    suspend fun validateAndGetAIWriterInitMode(
        activity: Activity,
        hasValidAIInput: Boolean,
        isReplyMode: Boolean
    ): AIWriterInitMode? {
        // Without a connection the user only sees an alert, and the caller gets null rather than a
        // mode.
        if (!NetworkUtils.isNetworkConnected(activity)) {
            showNoNetworkDialog(activity)
            return null
        }

        // Existing input skips the menu entirely, whether or not this is reply mode.
        if (hasValidAIInput) {
            return AIWriterInitMode.AI_ASSISTANT_FULL
        }

        return handleEmptyAIInput(
            isReplyMode = isReplyMode,
            activity = activity
        )
    }

    private suspend fun handleEmptyAIInput(
        isReplyMode: Boolean,
        activity: Activity
    ): AIWriterInitMode? {
        return if (isReplyMode) {
            selectAIModeFromDialog(activity)
        } else {
            AIWriterInitMode.AI_ASSISTANT_PROMPT
        }
    }

    private suspend fun selectAIModeFromDialog(
        activity: Activity
    ): AIWriterInitMode? {
        return suspendCancellableCoroutine { continuation ->
            showSelectAIModeDialog(activity) { selectedOption ->
                val selectedAIMode = when (selectedOption) {
                    AIMenuOption.ENTER_PROMPT -> AIWriterInitMode.AI_ASSISTANT_PROMPT
                    AIMenuOption.SMART_REPLY -> AIWriterInitMode.DIRECTLY_SMART_REPLY
                    // Dismissing the dialog without picking an item maps to null, so the caller
                    // treats it as a cancel.
                    null -> null
                }

                // The dismiss listener also fires after an item click; only resume once.
                if (continuation.isActive) {
                    continuation.resume(selectedAIMode)
                }
            }
        }
    }

    private fun showNoNetworkDialog(activity: Activity) {
        AlertUtil.showAlert(
            context = activity,
            messageId = R.string.no_network_connection,
        )
    }

    private fun showSelectAIModeDialog(context: Context, onAIOptionSelected: (AIMenuOption?) -> Unit) {
        // One array backs both the adapter rows and the click lookup, so the clicked position
        // `which` always indexes the matching option.
        val aiMenuOptions = AIMenuOption.entries.toTypedArray()

        val iconPairs = aiMenuOptions.map { option ->
            option.titleResId to option.iconResId
        }

        val iconArrayAdapter = IconTextAdapter(context)
        iconArrayAdapter.addResIdPairList(iconPairs)

        val dialog = AlertDialog.Builder(context)
            .setTitle(R.string.ai_assistant)
            .setAdapter(iconArrayAdapter) { _, which ->
                val selectedOption = aiMenuOptions[which]
                onAIOptionSelected(selectedOption)
            }
            .setOnDismissListener {
                onAIOptionSelected(null)
            }
            .create()

        dialog.show()
    }
}
