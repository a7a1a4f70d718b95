/*
 * Receives Xiaomi push callbacks and forwards pass-through message content and successful
 * registration ids to the shared push callbacks. Notification arrival, notification clicks and
 * command results are only logged. A registration result with a non-zero result code is reported
 * as an error, whatever the command. A zero code forwards the first command argument as the token,
 * but only when the command is register.
 */
package com.zalvono.sylibx.pushutil.china.internal.xiaomi

import android.content.Context
import com.zalvono.sylibx.pushutil.common.PushDebugLogger
import com.zalvono.sylibx.pushutil.common.internal.PushCallbackUtil
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver

class XiaomiMessageReceiver : PushMessageReceiver() {

    companion object {
        private const val TAG = "XiaomiMessageReceiver"
    }

    override fun onReceivePassThroughMessage(context: Context, message: MiPushMessage) {
        PushDebugLogger.log(TAG, "onReceivePassThroughMessage -> message = $message")
        val content = message.content
        // Null content is reported as an error and never delivered as a message.
        if (content == null) {
            PushCallbackUtil.onErrorMessage(TAG, "onReceivePassThroughMessage error: content is null.")
        } else {
            PushDebugLogger.log(TAG, "content: $content")
            PushCallbackUtil.onReceiveMessage(content)
        }
    }

    override fun onNotificationMessageClicked(context: Context, message: MiPushMessage) {
        PushDebugLogger.log(TAG, "onNotificationMessageClicked -> message = $message")
    }

    override fun onNotificationMessageArrived(context: Context, message: MiPushMessage) {
        PushDebugLogger.log(TAG, "onNotificationMessageArrived -> message = $message")
    }

    override fun onCommandResult(context: Context, message: MiPushCommandMessage) {
        PushDebugLogger.log(TAG, "onCommandResult is called. $message")
    }

    override fun onReceiveRegisterResult(context: Context, message: MiPushCommandMessage) {
        PushDebugLogger.log(TAG, "onReceiveRegisterResult -> message = $message")
        val command: String = message.command
        val resultCode = message.resultCode
        // Any non-zero code counts as a failure and nothing is forwarded, even for the register
        // command.
        if (resultCode != 0L) {
            PushCallbackUtil.onErrorMessage(TAG, "command: $command failed: with error code $resultCode")
        } else if ("register" == command) {
            val commandArguments = message.commandArguments
            if (commandArguments == null || commandArguments.isEmpty()) {
                PushCallbackUtil.onErrorMessage(TAG, "message commandArguments of register result is null or empty.")
            } else {
                // Only the first argument is used as the registration id; for example, arguments
                // ["abc", "x"] forward "abc".
                val regId = commandArguments[0]
                PushDebugLogger.log(TAG, "regId: $regId")
                PushCallbackUtil.onReceiveRegisterToken(context, regId)
            }
        }
    }
}
