/*
 * Recovers a saved connection from stored cookies, falling back to the base class's recovery. When
 * cookie data exists for the record's address, account and protocol, the login data takes the
 * stored origin URL, the app cookie jar is initialized, and the callback is asked to run its query
 * step. Its proceed loads the stored cookies into the jar and hands the stored session data to the
 * auth step. Cancel at either step reports onCancel; with no cookie data, the record goes through
 * the superclass path.
 */
package com.zalvono.sylib.switchaccount.login.manager;

import android.content.Context;

import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord;
import com.zalvono.sylibx.switchaccount.core.manager.other.model.CookieData;
import com.zalvono.sylib.switchaccount.login.data.LoginData;
import com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.FlowController;
import com.zalvono.sylib.syapi.webapi.vos.response.LoginResponseVo;

public class MultipleLoginRecoverConnectionManager extends RecoverConnectionManager {

    private CookieManager mCookieManager;
    private CallBack mCallBack;

    public interface CallBack extends RecoverConnectionManager.CallBack {
        void onQueryAllWithConnection(LoginData loginData, FlowController flowController);

        void onAuthWithConnection(LoginResponseVo.SidVo sidVo, LoginData loginData, FlowController flowController);
    }

    public MultipleLoginRecoverConnectionManager(CallBack callBack,
                                                 Context context) {
        super(callBack, context);
        mCookieManager = CookieManager.getInstance(context);
        mCallBack = callBack;
    }

    @Override
    public void recoverConnection(HistoryRecord historyRecord) {

        // Only the fields needed to look up cookies are copied; the base URL is set later, and
        // only when cookies are found.
        LoginData loginData = new LoginData.Builder()
                .account(historyRecord.getAccount())
                .password(historyRecord.getPassword())
                .userInputAddress(historyRecord.getUserInputAddress())
                .isHttps(historyRecord.isHttps())
                .build();

        CookieData cookieData = mCookieManager.getCookieData(loginData);
        if (cookieData != null) {

            loginData.setBaseUrl(cookieData.getOriginUrl());
            initAppCookieJar();
            onQueryAllWithConnection(loginData, cookieData);
        } else {
            super.recoverConnection(historyRecord);
        }
    }

    private void onQueryAllWithConnection(final LoginData loginData, final CookieData cookieData) {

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

        // Cookies are placed in the jar before the auth callback runs.
        saveCookiesIntoAppCookieJar(cookieData);

        // The auth step's proceed has nothing left to do, since the stored session data is passed
        // along instead of a fresh login.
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
