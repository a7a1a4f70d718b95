/*
 * Runs a login that can replace the current account. RecoverConnectionManager runs the query, auth
 * and re-login steps and calls back into this class as its FlowCallBack. This class adds the
 * switch logic and forwards each step to a CallBack. In the CallBack forms the app implements
 * CallBack; in the handler form a private HandlerCallBack turns the steps into LoginHandler,
 * SwitchHandler and MultipleLoginHandler calls on the main thread. When a current login exists,
 * the pre-switch task must proceed before cookies are saved and auth success is reported.
 * HandlerCallBack's target login data and account-left flag are state shared between the flow and
 * these callbacks.
 */
package com.zalvono.sylibx.switchaccount.core.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.google.gson.Gson;
import com.zalvono.sylibx.login.interfaces.LoginHandler;
import com.zalvono.sylibx.login.model.AuthVo;
import com.zalvono.sylibx.switchaccount.core.history.LoginCommon;
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord;
import com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.MultipleLoginHandler;
import com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.SwitchHandler;
import com.zalvono.sylibx.switchaccount.core.manager.other.model.CookieData;
import com.zalvono.sylibx.switchaccount.core.manager.other.model.LoginData;
import com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.FlowController;
import com.zalvono.sylibx.switchaccount.core.ui.interfaces.ActivityCallBack;
import com.zalvono.sylibx.switchaccount.webapi.throwable.WebApiErrorCode;
import com.zalvono.sylibx.switchaccount.webapi.throwable.WebApiException;
import com.zalvono.sylib.syapi.webapi.vos.ApiVo;
import com.zalvono.sylib.syapi.webapi.vos.response.LoginResponseVo;

import java.net.CookieHandler;
import java.util.Map;

import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;

/**
 * As its own FlowCallBack, the manager receives every query-all, re-login and auth step before
 * mCallBack does.
 */
public class SwitchAccountManager extends RecoverConnectionManager implements RecoverConnectionManager.FlowCallBack {

    /**
     * In the handler form this is the same object as mHandlerCallBack.
     */
    private CallBack mCallBack;

    /**
     * Set only by the handler form of the constructor: the login is then reported to these
     * handlers instead of a CallBack.
     */
    private HandlerCallBack mHandlerCallBack;

    public SwitchAccountManager(CallBack callback, Context context) {
        super(context);
        mCallBack = callback;
        // The manager is passed as the flow callback, and callback as both the data and the status
        // callback, since CallBack extends both.
        setCallBacks(this, callback, callback);
    }

    public SwitchAccountManager(CallBack callback, Context context, CoroutineScope coroutineScope) {
        // Same as the constructor above, but the base class is also given the coroutine scope.
        super(context, coroutineScope);
        mCallBack = callback;
        setCallBacks(this, callback, callback);
    }

    /**
     * Handler form: reports the login of a sylibx.login LoginData to loginHandler, runs
     * switchHandler's task before the current account is left, and with isMultipleLogin reuses a
     * connection whose cookies are stored (reported to multipleLoginHandler). With
     * saveDataIntoHistory the connection is added to the history once auth succeeds.
     */
    public SwitchAccountManager(Context context, CoroutineScope coroutineScope, ClearableCookieJar clearableCookieJar,
                                LoginHandler loginHandler, ActivityCallBack activityCallBack, CookieHandler cookieHandler,
                                SwitchHandler switchHandler, MultipleLoginHandler multipleLoginHandler,
                                boolean saveDataIntoHistory, boolean isMultipleLogin) {
        super(context, coroutineScope);
        mHandlerCallBack = new HandlerCallBack(clearableCookieJar, loginHandler, activityCallBack, cookieHandler,
                switchHandler, multipleLoginHandler, saveDataIntoHistory, isMultipleLogin);
        // Both fields hold one HandlerCallBack, so a non-null mHandlerCallBack marks the handler
        // form everywhere else in this class.
        mCallBack = mHandlerCallBack;
        setCallBacks(this, mHandlerCallBack, mHandlerCallBack);
    }

    public SwitchAccountManager(Context context, CoroutineScope coroutineScope, ClearableCookieJar clearableCookieJar,
                                LoginHandler loginHandler) {
        // Without a switch handler isCurrentLogin() is false, so no pre-switch task runs; history
        // saving and multiple login are off.
        this(context, coroutineScope, clearableCookieJar, loginHandler, null, null, null, null, false, false);
    }

    /**
     * Starts the login of loginData (handler form only).
     */
    public void recoverConnection(com.zalvono.sylibx.login.model.LoginData loginData) {
        // The target is stored before any step runs because toTargetLoginData, onQueryAllSuccess,
        // onReLogin and onFail all read it.
        mHandlerCallBack.mTargetLoginData = loginData;
        mHandlerCallBack.mIsCurrentLeaved = false;
        // The record takes the service that LoginCommon gives for this app's package name.
        HistoryRecord record = new HistoryRecord(loginData.getUserInputAddress(), loginData.getAccount(),
                loginData.getPassword(), loginData.isHttps(),
                LoginCommon.getSynoService(getMContext().getPackageName()));
        try {
            // The stored session is reused only when multiple login is on, a handler for it exists
            // and cookies are stored for the record; otherwise the normal auth below runs.
            if (mHandlerCallBack.mIsMultipleLogin && mHandlerCallBack.mMultipleLoginHandler != null) {
                CookieData cookieData = CookieManager.getInstance(getMContext()).getCookieData(record);
                if (cookieData != null) {
                    recoverWithConnection(record, cookieData);
                    return;
                }
            }
            if (mHandlerCallBack.mSaveDataIntoHistory) {
                createNewConnection(record);
            } else {
                // This calls the HistoryRecord overload, not this method again.
                recoverConnection(record);
            }
        } catch (RuntimeException e) {
            // An empty address or account is refused before any request.
            mHandlerCallBack.onFail(e, false);
        }
    }

    /**
     * The app's cookie jar is replaced, for example after the app's cookie handler was reset.
     */
    public void resetAppCookieJar(ClearableCookieJar clearableCookieJar) {
        // In the CallBack forms there is no handler to update, but initAppCookieJar still runs.
        if (mHandlerCallBack != null) {
            mHandlerCallBack.mClearableCookieJar = clearableCookieJar;
        }
        initAppCookieJar();
    }

    /**
     * True once the current account has been left for a switch whose login has not succeeded.
     */
    public boolean isCurrentLeaved() {
        // Always false in the CallBack forms.
        return mHandlerCallBack != null && mHandlerCallBack.mIsCurrentLeaved;
    }

    /**
     * Multiple login: the stored session of the record is used without a new auth.
     */
    private void recoverWithConnection(final HistoryRecord record, final CookieData cookieData) {
        final LoginData loginData = LoginData.Companion.fromRecord(record);
        // The base URL comes from the cookie's origin URL, and toTargetLoginData copies it onto
        // the target.
        loginData.setBaseUrl(cookieData.getOriginUrl());
        initAppCookieJar();
        final com.zalvono.sylibx.login.model.LoginData target = mHandlerCallBack.toTargetLoginData(loginData);
        mHandlerCallBack.runOnMain(() -> {
            try {
                // If validation throws, the login ends as a failure before any cookie is saved or
                // any switch is reported.
                mHandlerCallBack.mMultipleLoginHandler.validateQueryAllWithConnection(target);
            } catch (Exception e) {
                mHandlerCallBack.mLoginHandler.onLoginFail(e, target);
                return;
            }
            FlowController finish = new FlowController() {
                @Override
                public void proceed() {
                    // Order: the stored cookies go into the app's jar, onSwitched clears the
                    // account-left flag and tells the switch handler, and success is reported last
                    // with the session converted to an AuthVo.
                    saveCookiesIntoAppCookieJar(cookieData);
                    mHandlerCallBack.onSwitched(target);
                    mHandlerCallBack.mMultipleLoginHandler.onLoginSuccessWithConnection(
                            HandlerCallBack.toAuthVo(cookieData.getSidVo()), target);
                }

                @Override
                public void cancel() {
                    mHandlerCallBack.onCancel();
                }
            };
            // In the handler form this is true only with a switch handler, whose task then decides
            // whether finish proceeds; otherwise finish runs at once.
            if (isCurrentLogin()) {
                mHandlerCallBack.doTaskBeforeSwitchAccount(finish);
            } else {
                finish.proceed();
            }
        });
    }

    @Override
    public void onQueryAllSuccess(Map<String, ? extends ApiVo> apiInfo, FlowController controller) {
        // In the handler form this reads mTargetLoginData, so recoverConnection(LoginData) must
        // have set it first.
        if (mHandlerCallBack != null) {
            // A history record carries no OTP code or trust choice: those of the login data go with the auth.
            mLoginData.setOtpCode(mHandlerCallBack.mTargetLoginData.getOtpCode());
            mLoginData.setTrustDevice(mHandlerCallBack.mTargetLoginData.isTrustDevice());
        }
        mCallBack.onHandleQueryAllSuccess(apiInfo, controller);
    }

    @Override
    public void onReLogin() {
        if (mHandlerCallBack != null) {
            // OTPHandler put the typed code and trust choice on mLoginData; onQueryAllSuccess takes them from the target.
            mHandlerCallBack.mTargetLoginData.setOtpCode(mLoginData.getOtpCode());
            mHandlerCallBack.mTargetLoginData.setTrustDevice(mLoginData.isTrustDevice());
        }
        // The target is updated before the base class handles the re-login, so the new code is
        // already in it when onQueryAllSuccess copies it back.
        super.onReLogin();
    }

    @Override
    public void onAuthSuccess(final LoginResponseVo.SidVo sid, final LoginData loginData, final FlowController controller) {
        // With a current login the pre-switch task runs first, and cancelling it cancels the flow.
        // Without one, auth success goes straight to the callback and the cookies are not saved
        // here.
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
        // Cookies are saved only after the pre-switch task has proceeded, so the current account
        // is not replaced before that.
        saveCookiesIntoAppCookieJar();
        mCallBack.onHandleAuthSuccess(sid, loginData, new FlowController() {
            @Override
            public void proceed() {
                controller.proceed();
            }

            @Override
            public void cancel() {
                // At this point the current account has already been left, so after the flow is
                // cancelled the callback is asked to show that state.
                controller.cancel();
                mCallBack.doShowCurrentIsLeavedAlertDialog();
            }
        });
    }

    boolean isCurrentLogin() {
        // The handler form leaves the decision to the switch handler's own pre-switch task.
        if (mHandlerCallBack != null) {
            // Example: a handler built through the four-argument constructor has no switch
            // handler, so this returns false and onAuthSuccess reports success without a
            // pre-switch task.
            return mHandlerCallBack.mSwitchHandler != null;
        }
        // In the CallBack forms a current login is any non-null data from the app's callback.
        return mCallBack.getCurrentLoginData() != null;
    }

    /**
     * Turns the CallBack steps into calls of the app's login, switch and multiple-login handlers,
     * on the main thread.
     */
    private static class HandlerCallBack implements CallBack {
        private final LoginHandler mLoginHandler;
        private final ActivityCallBack mActivityCallBack;
        private final CookieHandler mCookieHandler;
        private final SwitchHandler mSwitchHandler;
        private final MultipleLoginHandler mMultipleLoginHandler;
        private final boolean mSaveDataIntoHistory;
        private final boolean mIsMultipleLogin;
        /**
         * Bound to the main looper; runOnMain posts work here when called from another thread.
         */
        private final Handler mMainHandler = new Handler(Looper.getMainLooper());
        private ClearableCookieJar mClearableCookieJar;
        /**
         * The login data reported to every handler. recoverConnection sets it, or
         * toTargetLoginData builds it from the engine's data, and the base URL is updated on it.
         */
        private com.zalvono.sylibx.login.model.LoginData mTargetLoginData;
        /**
         * Set true when the switch handler's pre-switch task proceeds, and false again when
         * recoverConnection(LoginData) starts or onSwitched runs.
         */
        private boolean mIsCurrentLeaved;

        HandlerCallBack(ClearableCookieJar clearableCookieJar, LoginHandler loginHandler, ActivityCallBack activityCallBack,
                        CookieHandler cookieHandler, SwitchHandler switchHandler, MultipleLoginHandler multipleLoginHandler,
                        boolean saveDataIntoHistory, boolean isMultipleLogin) {
            mClearableCookieJar = clearableCookieJar;
            mLoginHandler = loginHandler;
            mActivityCallBack = activityCallBack;
            mCookieHandler = cookieHandler;
            mSwitchHandler = switchHandler;
            mMultipleLoginHandler = multipleLoginHandler;
            mSaveDataIntoHistory = saveDataIntoHistory;
            mIsMultipleLogin = isMultipleLogin;
        }

        /**
         * On the main thread the runnable finishes before this returns; from any other thread it
         * runs later.
         */
        void runOnMain(Runnable runnable) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                mMainHandler.post(runnable);
            }
        }

        static AuthVo toAuthVo(LoginResponseVo.SidVo sidVo) {
            Gson gson = new Gson();
            // The Gson round trip copies each field whose JSON name matches one in AuthVo; AuthVo
            // fields with no match keep their defaults.
            return gson.fromJson(gson.toJson(sidVo), AuthVo.class);
        }

        /**
         * The user's own data (OTP code, device name) is kept; the address that answered is taken
         * from the engine.
         */
        com.zalvono.sylibx.login.model.LoginData toTargetLoginData(LoginData loginData) {
            // An existing target keeps the user's data; only a non-null base URL from the engine
            // overwrites its own.
            com.zalvono.sylibx.login.model.LoginData target = mTargetLoginData;
            if (target == null) {
                target = new com.zalvono.sylibx.login.model.LoginData(loginData.getUserInputAddress(),
                        loginData.getAccount(), loginData.isHttps(), loginData.isTrustDevice(),
                        loginData.getPassword(), null, loginData.getOtpCode(), null);
                // The target is built once and cached, so later steps report the same object.
                mTargetLoginData = target;
            }
            if (loginData.getBaseUrl() != null) {
                target.setBaseUrl(loginData.getBaseUrl());
            }
            return target;
        }

        void onSwitched(com.zalvono.sylibx.login.model.LoginData target) {
            mIsCurrentLeaved = false;
            if (mSwitchHandler != null) {
                mSwitchHandler.onSwitchAccountFinish(target);
            }
        }

        @Override
        public LoginData getCurrentLoginData() {
            // Always null, which is why isCurrentLogin() checks the switch handler in the handler
            // form.
            return null;
        }

        @Override
        public void doTaskBeforeSwitchAccount(final FlowController controller) {
            // Only reached when isCurrentLogin() found a non-null mSwitchHandler. The flag is set
            // before proceed, so isCurrentLeaved() is true while the auth is completed, until
            // onSwitched clears it.
            runOnMain(() -> mSwitchHandler.onBeforeSwitchAccount(() -> {
                mIsCurrentLeaved = true;
                controller.proceed();
                return Unit.INSTANCE;
            }));
        }

        @Override
        public void onHandleAuthSuccess(final LoginResponseVo.SidVo sid, final LoginData loginData, final FlowController controller) {
            // The target is resolved on the calling thread. On the main thread the flow proceeds
            // first, then the switch is recorded, then success is reported.
            final com.zalvono.sylibx.login.model.LoginData target = toTargetLoginData(loginData);
            runOnMain(() -> {
                controller.proceed();
                onSwitched(target);
                mLoginHandler.onLoginSuccess(toAuthVo(sid), target);
            });
        }

        @Override
        public void onHandleQueryAllSuccess(final Map<String, ? extends ApiVo> apiInfo, final FlowController controller) {
            runOnMain(() -> {
                com.zalvono.sylibx.login.model.LoginData target = mTargetLoginData;
                try {
                    @SuppressWarnings("unchecked")
                    Map<String, ApiVo> allAPIs = (Map<String, ApiVo>) apiInfo;
                    // The cast only narrows the wildcard type; the map itself is passed on
                    // unchanged.
                    mLoginHandler.validateQueryAll(allAPIs, target);
                } catch (Exception e) {
                    // A server the app cannot use ends the login as a failure.
                    mLoginHandler.onLoginFail(e, target);
                    return;
                }
                // Reached only when validation passed; after a failure the controller neither
                // proceeds nor cancels.
                controller.proceed();
            });
        }

        @Override
        public void doShowCurrentIsLeavedAlertDialog() {
            // The handlers ask isCurrentLeaved() themselves.
        }

        @Override
        public void onCancel() {
            // The login handler hears of the cancel on the main thread.
            runOnMain(mLoginHandler::onLoginCancel);
        }

        @Override
        public void onFail(final Throwable throwable, boolean isUsingQuickConnect) {
            // Handlers take an Exception, so a Throwable that is not an Exception is wrapped in a
            // RuntimeException.
            final Exception exception = throwable instanceof Exception ? (Exception) throwable : new RuntimeException(throwable);
            runOnMain(() -> {
                // An OTP-required or invalid-OTP error goes to onOtpError, but only when a target
                // exists; every other error, and any error with no target, goes to onLoginFail.
                if (exception instanceof WebApiException && mTargetLoginData != null) {
                    WebApiErrorCode errorCode = ((WebApiException) exception).getWebApiErrorCode();
                    if (errorCode == WebApiErrorCode.WEBAPI_AUTH_ERR_OTP_REQUIRE
                            || errorCode == WebApiErrorCode.WEBAPI_AUTH_ERR_OTP_INVALID) {
                        mLoginHandler.onOtpError((WebApiException) exception, mTargetLoginData, false);
                        return;
                    }
                }
                mLoginHandler.onLoginFail(exception, mTargetLoginData);
            });
        }

        @Override
        public ActivityCallBack getActivityCallBack() {
            return mActivityCallBack;
        }

        @Override
        public CookieHandler getCookieHandler() {
            return mCookieHandler;
        }

        @Override
        public ClearableCookieJar getClearableCookieJar() {
            // This returns the current field, so a jar set by resetAppCookieJar is returned from
            // then on.
            return mClearableCookieJar;
        }
    }

    /**
     * The steps a login reports. It extends the data and status callbacks, so one object can serve
     * all three roles passed to setCallBacks.
     */
    public interface CallBack extends DataCallBack, StatusCallBack {

        /**
         * Non-null means an account is logged in, so onAuthSuccess runs doTaskBeforeSwitchAccount
         * before the switch.
         */
        LoginData getCurrentLoginData();

        /**
         * The switch continues only when the controller proceeds; cancel stops the flow.
         */
        void doTaskBeforeSwitchAccount(FlowController controller);

        /**
         * Must proceed or cancel the given controller to continue or end the flow.
         */
        void onHandleAuthSuccess(LoginResponseVo.SidVo sid, LoginData loginData, FlowController controller);

        /**
         * Must proceed the controller for the flow to go on; a failure can be reported instead.
         */
        void onHandleQueryAllSuccess(Map<String, ? extends ApiVo> apiInfo, FlowController controller);

        /**
         * Called when the flow is cancelled after the current account has been left.
         */
        void doShowCurrentIsLeavedAlertDialog();

    }
}
