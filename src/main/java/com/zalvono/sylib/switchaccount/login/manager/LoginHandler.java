/*
 * Turns LOGIN messages into ReLoginCallBack.onReLogin calls on the handler's thread. The callback
 * is held only weakly, so queued messages don't keep it alive, and once it is collected, messages
 * are dropped.
 */
package com.zalvono.sylib.switchaccount.login.manager;

import android.os.Handler;
import android.os.Message;

import com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.ReLoginCallBack;

import java.lang.ref.WeakReference;

public class LoginHandler extends Handler {
    public static final int LOGIN = 1;
    private WeakReference<ReLoginCallBack> mReLoginCallBackWeakReference;

    public LoginHandler(ReLoginCallBack reLoginCallBack) {
        mReLoginCallBackWeakReference = new WeakReference<>(reLoginCallBack);
    }

    @Override
    public void handleMessage(Message msg) {
        final ReLoginCallBack reLoginCallBack = mReLoginCallBackWeakReference.get();
        if (reLoginCallBack == null) {
            return;
        }
        switch (msg.what) {
            case LOGIN:
                reLoginCallBack.onReLogin();
                break;
            default:
                break;
        }
    }

    /**
     * Wraps what in a pooled Message from Message.obtain; this int overload sits beside Handler's
     * own sendMessage(Message).
     */
    public void sendMessage(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        sendMessage(msg);
    }


}
