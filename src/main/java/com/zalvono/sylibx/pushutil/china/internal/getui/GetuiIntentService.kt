/*
 * Receives Getui SDK callbacks and forwards two of them to the shared push callbacks. Transparent
 * message payloads are decoded as UTF-8 text and passed on as messages. The client id is passed on
 * as the registration token. A null message, payload or id is reported as an error instead. Online
 * state, command results, notification arrival and click, and service pid callbacks are accepted
 * and ignored.
 */
package com.zalvono.sylibx.pushutil.china.internal.getui

import android.content.Context
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.zalvono.sylibx.pushutil.common.PushDebugLogger
import com.zalvono.sylibx.pushutil.common.internal.PushCallbackUtil

internal class GetuiIntentService : GTIntentService() {
    override fun onReceiveMessageData(context: Context, msg: GTTransmitMessage?) {
        PushDebugLogger.log(LOG_TAG, "onReceiveMessageData -> msg = $msg")
        if (msg == null) {
            PushCallbackUtil.onErrorMessage(LOG_TAG, "onReceiveMessageData error: msg is null.")
            return
        }
        // A missing payload makes content null through the safe call. The bytes are decoded as
        // UTF-8, so malformed sequences become replacement characters and do not cause an error.
        val content: String? = msg.payload?.toString(charset = Charsets.UTF_8)
        if (content == null) {
            PushCallbackUtil.onErrorMessage(LOG_TAG, "onReceiveMessageData error: content is null.")
        } else {
            PushDebugLogger.log(LOG_TAG, "content: $content")
            PushCallbackUtil.onReceiveMessage(content)
        }
    }

    override fun onReceiveClientId(context: Context, clientId: String?) {
        PushDebugLogger.log(LOG_TAG, "onReceiveClientId -> clientId = $clientId")
        if (clientId == null) {
            PushCallbackUtil.onErrorMessage(LOG_TAG, "onReceiveClientId error: clientId is null.")
        } else {
            // The Getui client id serves as this provider's registration token and is passed along
            // with the receiving context.
            PushCallbackUtil.onReceiveRegisterToken(context, clientId)
        }
    }

    override fun onReceiveOnlineState(context: Context, online: Boolean) {
        // empty
    }

    override fun onReceiveCommandResult(context: Context, cmdMessage: GTCmdMessage?) {
        // empty
    }

    override fun onNotificationMessageArrived(context: Context, msg: GTNotificationMessage?) {
        // empty
    }

    override fun onNotificationMessageClicked(context: Context, msg: GTNotificationMessage?) {
        // empty
    }

    override fun onReceiveServicePid(context: Context, pid: Int) {
        // empty
    }

    companion object {
        private const val LOG_TAG = "GetuiIntentService"
    }
}
