/*
 * Recovers a session from a history record by reusing stored cookie data when there is some, and
 * otherwise hands the record to the parent's recovery. With cookies, it rebuilds the login data,
 * sets its base URL from the cookie origin, prepares the app cookie jar, and asks the callback to
 * query first. Proceeding from the query leads to authentication. If an account is currently
 * logged in, the callback's pre-switch tasks run before the stored cookies are saved and the
 * callback authenticates with the stored sid. Every cancel reports onCancel to the callback.
 */
package com.zalvono.sylib.switchaccount.login.manager;

import android.content.Context;

import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord;
import com.zalvono.sylibx.switchaccount.core.manager.other.model.CookieData;
import com.zalvono.sylib.switchaccount.login.data.LoginData;
import com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.FlowController;
import com.zalvono.sylib.syapi.webapi.vos.response.LoginResponseVo;

public class MultipleLoginSwitchAccountManager extends SwitchAccountManager {
    /**
     * Kept as the subtype so the two connection steps can be called; the same object is also
     * handed to the parent constructor.
     */
    private CallBack mCallBack;
    private CookieManager mCookieManager;

    public interface CallBack extends SwitchAccountManager.CallBack {
        void onQueryAllWithConnection(LoginData loginData, FlowController flowController);

        void onAuthWithConnection(LoginResponseVo.SidVo sidVo, LoginData loginData, FlowController flowController);
    }

    public MultipleLoginSwitchAccountManager(CallBack callBack, Context context) {
        super(callBack, context);
        this.mCallBack = callBack;
        mCookieManager = CookieManager.getInstance(context);
    }

    @Override
    public void recoverConnection(HistoryRecord historyRecord) {
        LoginData loginData = new LoginData.Builder()
                .account(historyRecord.getAccount())
                .password(historyRecord.getPassword())
                .userInputAddress(historyRecord.getUserInputAddress())
                .isHttps(historyRecord.isHttps())
                .build();
        // The lookup is keyed by the login data just built from the record; null means nothing is
        // stored, so recovery falls back to the parent path.
        CookieData cookieData = mCookieManager.getCookieData(loginData);
        if (cookieData != null) {
            // The base URL comes from the cookie's origin URL rather than being left as the
            // builder produced it from the user input address.
            loginData.setBaseUrl(cookieData.getOriginUrl());
            // The jar is set up here, but the stored cookies go into it only at the authentication
            // step, after the query and any pre-switch tasks have proceeded.
            initAppCookieJar();
            onQueryAllWithConnection(loginData, cookieData);
        } else {
            super.recoverConnection(historyRecord);
        }
    }

    private void onQueryAllWithConnection(LoginData loginData, CookieData cookieData) {
        mCallBack.onQueryAllWithConnection(loginData, new FlowController() {
            @Override
            public void proceed() {
                onAuthWithConnection(loginData, cookieData);
            }

            @Override
            public void cancel() {
                mCallBack.onCancel();
            }
        });
    }

    private void onAuthWithConnection(LoginData loginData, CookieData cookieData) {
        // When an account is already active, the pre-switch tasks must finish before the cookies
        // are written, so saving waits on that controller's proceed.
        if (isCurrentLogin()) {
            mCallBack.doTaskBeforeSwitchAccount(new FlowController() {
                @Override
                public void proceed() {
                    onDoTaskBeforeSwitchAccountWithConnectionFinish(cookieData, loginData);
                }

                @Override
                public void cancel() {
                    mCallBack.onCancel();
                }
            });
        } else {
            saveCookiesIntoAppCookieJar(cookieData);
            // Only cancel has an effect on this controller; proceed takes no action.
            mCallBack.onAuthWithConnection(cookieData.getSidVo(), loginData, new FlowController() {
                @Override
                public void proceed() {

                }

                @Override
                public void cancel() {
                    mCallBack.onCancel();
                }
            });
        }
    }

    private void onDoTaskBeforeSwitchAccountWithConnectionFinish(CookieData cookieData, LoginData loginData) {
        saveCookiesIntoAppCookieJar(cookieData);
        mCallBack.onAuthWithConnection(cookieData.getSidVo(), loginData, new FlowController() {
            @Override
            public void proceed() {

            }

            @Override
            public void cancel() {
                mCallBack.onCancel();
                // This cancel comes after the pre-switch tasks have already run, so besides
                // onCancel the callback also shows its alert dialog.
                mCallBack.doShowCurrentIsLeavedAlertDialog();
            }
        });
    }
}
