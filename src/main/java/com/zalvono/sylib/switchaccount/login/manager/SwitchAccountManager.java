/*
 * Adapts RecoverConnectionManager's flow events to a single CallBack and adds an account-switch
 * step when someone is already logged in. The constructor registers this object as the flow
 * callback and passes the CallBack for the other two slots. When authentication succeeds and a
 * login is current, the CallBack first runs its pre-switch task. That task's proceed saves cookies
 * and then reports the success, while its cancel only cancels the original flow. With no current
 * login, the success is reported straight away.
 */
package com.zalvono.sylib.switchaccount.login.manager;

import android.content.Context;

import com.zalvono.sylib.switchaccount.login.data.LoginData;
import com.zalvono.sylib.switchaccount.login.ui.interfaces.FlowController;
import com.zalvono.sylib.syapi.webapi.vos.ApiVo;
import com.zalvono.sylib.syapi.webapi.vos.response.LoginResponseVo;

import java.util.Map;

public class SwitchAccountManager extends RecoverConnectionManager implements RecoverConnectionManager.FlowCallBack {

    /**
     * Receives every forwarded event; it is assigned only in the constructor.
     */
    private CallBack mCallBack;

    public SwitchAccountManager(CallBack callback, Context context) {
        super(context);
        mCallBack = callback;
        setCallBacks(this, callback, callback);
    }

    @Override
    public void onQueryAllSuccess(Map<String, ApiVo> apiInfo, FlowController controller) {
        mCallBack.onHandleQueryAllSuccess(apiInfo, controller);
    }

    @Override
    public void onAuthSuccess(final LoginResponseVo.SidVo sid, final LoginData loginData, final FlowController controller) {
        if (isCurrentLogin()) {
            mCallBack.doTaskBeforeSwitchAccount(new FlowController() {
                @Override
                public void proceed() {
                    onDoTaskBeforeSwitchAccountFinish(controller, loginData, sid);
                }

                @Override
                public void cancel() {
                    controller.cancel();
                }
            });
        } else {
            mCallBack.onHandleAuthSuccess(sid, loginData, controller);
        }
    }

    private void onDoTaskBeforeSwitchAccountFinish(final FlowController controller, final LoginData loginData, final LoginResponseVo.SidVo sid) {
        saveCookiesIntoAppCookieJar();
        // The wrapper passes proceed through unchanged, but its cancel also triggers the
        // current-is-left dialog, because the cookies were already saved by the line above.
        mCallBack.onHandleAuthSuccess(sid, loginData, new FlowController() {
            @Override
            public void proceed() {
                controller.proceed();
            }

            @Override
            public void cancel() {
                controller.cancel();
                mCallBack.doShowCurrentIsLeavedAlertDialog();
            }
        });
    }

    /**
     * A login counts as current when the CallBack returns non-null login data; the method is
     * package-private.
     */
    boolean isCurrentLogin() {
        return mCallBack.getCurrentLoginData() != null;
    }

    public interface CallBack extends DataCallBack, StatusCallBack {

        LoginData getCurrentLoginData();

        void doTaskBeforeSwitchAccount(FlowController controller);

        void onHandleAuthSuccess(LoginResponseVo.SidVo sid, LoginData loginData, FlowController controller);

        void onHandleQueryAllSuccess(Map<String, ApiVo> apiInfo, FlowController controller);

        void doShowCurrentIsLeavedAlertDialog();

    }
}
