/*
 * Bridges a work status callback into a suspended coroutine. Whichever of the result or exception
 * callbacks fires resumes the continuation, so a caller awaiting a message preview gets either the
 * preview or null.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.model.data.message.MessagePreview
import com.zalvono.sylib.syapi.webapi.work.handler.SimpleWorkStatusHandler
import kotlinx.coroutines.CancellableContinuation

class FetchMessagePreviewWorkStatusHandler(
    private val continuation: CancellableContinuation<MessagePreview?>
) :
    SimpleWorkStatusHandler<MessagePreview>() {
    public override fun onPostResult(result: MessagePreview) {
        // The cancellation handler is null, so nothing extra runs if the coroutine was already
        // cancelled.
        continuation.resume(result, null)
    }

    // A failed fetch resumes with no preview instead of an exception
    public override fun onPostException(exception: Exception) {
        continuation.resume(null, null)
    }
}
