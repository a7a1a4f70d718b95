/*
 * Receives callbacks from the XG push SDK and logs each result. Only two callbacks feed the rest
 * of the app. A successful registration hands its token to TaskIntentService for storage and
 * pairing, and a text message with non-empty custom content is enqueued there as a received
 * payload. The tag and unregister callbacks only log, and the shown and clicked callbacks do
 * nothing.
 */
package com.zalvono.dsmail.services;

import android.content.Context;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

@SuppressWarnings("ALL")
public class XingeMessageReceiver extends XGPushBaseReceiver {
    public static final String LogTag = "TPushReceiver";

    public XingeMessageReceiver() {
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult message) {
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        String text = "收到消息:" + message.toString();
        String customContent = message.getCustomContent();
        // Only the custom content is forwarded. A message whose custom content is null or empty is
        // logged but never reaches TaskIntentService.
        if (customContent != null && customContent.length() != 0) {
            TaskIntentService.executeMessageReceivedIntent(context, customContent);
        }
        Log.d(LogTag, text);
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
    }

    @Override
    public void onUnregisterResult(Context context, int errror) {
        // A null context skips the log line entirely.
        if (context == null) {
            return;
        }

        String text = "";
        if (errror == 0) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errror;
        }
        Log.d(LogTag, text);
    }

    @Override
    public void onSetTagResult(Context context, int errror, String tagName) {
        if (context == null) {
            return;
        }

        String text = "";
        if (errror == 0) {
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errror;
        }
        Log.d(LogTag, text);
    }

    @Override
    public void onDeleteTagResult(Context context, int errror, String tagName) {
        if (context == null) {
            return;
        }

        String text = "";
        if (errror == 0) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errror;
        }

        Log.d(LogTag, text);
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        // A null context or null result returns before logging, so no token is forwarded.
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // An error code of 0 marks success. Any other value is only logged with the code, and no
        // token is forwarded.
        if (errorCode == 0) {
            text = message + "注册成功";
            TaskIntentService.executeXingeRegisterIntent(context, message.getToken());
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }
        Log.d(LogTag, text);
    }
}
