/*
 * Re-establishes a login session to a server from a stored HistoryRecord by chaining background
 * AsyncTasks: a query-all request finds a base URL and its API map, then either a check-link
 * request that reuses stored cookies or an encryption-plus-auth request yields a SidVo. Each
 * task's onPostExecute passes control back on the main thread. At each step the app's FlowCallBack
 * receives a FlowController: proceed() continues the chain, and cancel() reports onCancel and
 * calls release(). Requests keep their cookies in a library-owned PersistentCookieJar, which is
 * copied into the app's jar on success. Errors go to StatusCallBack.onFail unless an OTP dialog
 * handles them and retries through the handler.
 */
package com.zalvono.sylib.switchaccount.login.manager;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.zalvono.sylib.data.SynoURL;
import com.zalvono.sylib.switchaccount.R;
import com.zalvono.sylibx.switchaccount.core.history.LoginCommon;
import com.zalvono.sylibx.switchaccount.core.history.helper.LoginDataHelper;
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord;
import com.zalvono.sylib.switchaccount.login.data.AsyncTaskResult;
import com.zalvono.sylibx.switchaccount.core.manager.other.model.CookieData;
import com.zalvono.sylib.switchaccount.login.data.LoginData;
import com.zalvono.sylib.switchaccount.login.network.EncryptedSharedPrefsCookiePersistor;
import com.zalvono.sylibx.switchaccount.core.ui.interfaces.ActivityCallBack;
import com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.FlowController;
import com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.ReLoginCallBack;
import com.zalvono.sylib.switchaccount.login.util.PackageUtil;
import com.zalvono.sylib.syapi.webapi.data.ConnectData;
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiLoginException;
import com.zalvono.sylib.syapi.webapi.vos.ApiVo;
import com.zalvono.sylib.syapi.webapi.vos.response.ApiResponseVo;
import com.zalvono.sylib.syapi.webapi.vos.response.LoginResponseVo;
import com.zalvono.sylib.syhttp3.SyHttpClient;
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;
import com.zalvono.sylib.syhttp3.util.CgiEncryption;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;

/**
 * Recover connection from a HistoryRecord.
 */
public class RecoverConnectionManager implements ReLoginCallBack {
    /**
     * Created in the constructor with this manager; the OTP dialog's OK button sends it message 1.
     */
    private LoginHandler mHandler;

    /**
     * All three are assigned together by setCallBacks. establishConnection checks only the flow
     * and status ones, yet initAppCookieJar reads mDataCallBack, so it must be set as well.
     */
    private FlowCallBack mFlowCallBack;
    private StatusCallBack mStatusCallBack;
    private DataCallBack mDataCallBack;

    /**
     * Rebuilt on every establishConnection by initSyHttpClient with mLibCookieJar as its cookie
     * jar, so every request of the flow reads and writes cookies there.
     */
    private SyHttpClient mSyHttpClient;
    /**
     * Null until the app calls proceed() after query all, and nulled again by release(). While it
     * is null, doCheckLinkOrAuthTask and doAuthTask return without doing anything.
     */
    private LoginConnectManager mLoginConnectManager;
    /**
     * Handles are kept so that starting a step again cancels the copy still running, and so
     * release() can cancel all three.
     */
    private AsyncTask<Void,Void,?> mQueryAllTask;
    private AsyncTask<Void,Void,?> mAuthTask;
    private AsyncTask<Void,Void,?> mCheckLinkTask;
    private Context mContext;
    private CookieJar mAppCookieJar;                    // The real CookieJar for WebBrowser
    private CookieJar mLibCookieJar;                    // Use PersistentCookieJar specifically

    /**
     * Built from the history record by initLoginData. The base URL is filled in after query all
     * and the OTP fields after the dialog, and this same instance is handed to
     * LoginConnectManager.
     */
    private LoginData mLoginData;
    private HistoryRecord mHistoryRecord;
    /**
     * Set to false by recoverConnection and to true by createNewConnection. It is read only in
     * onAuthSuccess's proceed() to decide whether login data is written to history.
     */
    private boolean mSaveDataIntoHistory;

    public interface LogoutCallBack {
        void onLogoutFinish();
    }

    /**
     * Lets one object fill all three roles; the public constructor registers the same instance as
     * the flow, status and data callback.
     */
    public interface CallBack extends FlowCallBack, StatusCallBack, DataCallBack {}

    /**
     * CallBack that app must implements
     */
    public interface DataCallBack {
        // Either one of them must be provided
        CookieHandler getCookieHandler();                           // For CookieHandler use case
        /**
         * getCookieJar wraps the CookieHandler in a JavaNetCookieJar when it is non-null and uses
         * this jar only when the handler is null.
         */
        ClearableCookieJar getClearableCookieJar();                 // For CookieJar use case

        ActivityCallBack getActivityCallBack();
    }

    /**
     * CallBack that app can implement optionally
     */
    public interface FlowCallBack {
        /**
         * The app must call proceed() or cancel() on the controller. If it calls neither, the flow
         * goes no further and nothing is released.
         */
        void onQueryAllSuccess(Map<String, ApiVo> apiVoMap, FlowController controller);
        void onAuthSuccess(LoginResponseVo.SidVo sidVo, LoginData loginData, FlowController controller);
    }

    public interface StatusCallBack {
        /**
         * isUsingQC tells whether the failing attempt went to a QuickConnect ID host. Validation
         * failures in onQueryAllSuccess and onAuthSuccess pass false.
         */
        void onFail(@Nullable Throwable throwable, boolean isUsingQC);
        void onCancel();
    }

    /**
     * Registers the combined callback object in all three roles.
     */
    public RecoverConnectionManager(CallBack callBacks, Context context) {
        this(context);
        setCallBacks(callBacks, callBacks, callBacks);
    }

    /**
     * initLooper must run before LoginHandler is created, because a Handler needs a Looper on the
     * current thread; on a worker thread without one, Looper.prepare is called first.
     */
    RecoverConnectionManager(Context context) {
        mContext = context;
        initLooper();
        mHandler = new LoginHandler(this);
    }

    void setCallBacks(@NonNull FlowCallBack flowCallBack,
                      @NonNull StatusCallBack statusCallBack,
                      @NonNull DataCallBack dataCallBack) {
        mFlowCallBack = flowCallBack;
        mStatusCallBack = statusCallBack;
        mDataCallBack = dataCallBack;
    }

    /**
     * Re-establish connection without saving it into history
     */
    public void recoverConnection(HistoryRecord historyRecord) {
        mSaveDataIntoHistory = false;
        establishConnection(historyRecord);
    }

    /**
     * Create new connection and save its login data into history.
     */
    public void createNewConnection(HistoryRecord historyRecord) {
        mSaveDataIntoHistory = true;
        establishConnection(historyRecord);
    }

    /**
     * Throws if the flow or status callback is missing. initData also throws a RuntimeException
     * when the record's account or address is empty, and it does so before any task starts.
     */
    private void establishConnection(HistoryRecord historyRecord) {
        if (mFlowCallBack == null || mStatusCallBack == null) {
            throw new RuntimeException("App should set StatusCallBack before recoverConnection");
        }

        // The order matters: the lib jar must exist before initSyHttpClient captures it, and
        // initLoginData must run first because it validates the record.
        initData(historyRecord);
        doQueryAllTask();
    }

    private void initData(HistoryRecord historyRecord) {
        mHistoryRecord = historyRecord;
        initLoginData();

        initLibCookieJar();
        initAppCookieJar();
        initSyHttpClient(mLibCookieJar);
    }

    /**
     * With a one-entry default HTTP port array, a single URL is composed from the first HTTP and
     * first HTTPS port. Otherwise ConnectData supplies the candidates. The defaults {5000, 80}
     * have two entries, so the ConnectData path is taken unless a subclass overrides the array
     * with, say, {8080}, which yields one URL built with 8080 and 5001.
     */
    public List<URL> getPossibleUrlList(HistoryRecord historyRecord) {
        List<URL> urlList = new ArrayList<>();
        final String userInputAddress = historyRecord.getUserInputAddress();
        final boolean isHttps = historyRecord.isHttps();

        // Get possible URL list
        if (getDefaultHttpPortArray().length == 1) {
            urlList.add(
                    SynoURL.composeValidURL(
                            userInputAddress,
                            isHttps,
                            getDefaultHttpPortArray()[0],
                            getDefaultHttpsPortArray()[0]).getURL());
        } else {
            ConnectData connectData = new ConnectData(userInputAddress, isHttps);
            urlList.addAll(connectData.getPossibleUrlList());
        }

        return urlList;
    }

    /**
     * Protected so subclasses can change the ports. A new array is built on each call, so callers
     * cannot alter the defaults.
     */
    protected int[] getDefaultHttpPortArray() {
        int[] deafultHttpPort = {5000, 80};
        return deafultHttpPort;
    }

    protected int[] getDefaultHttpsPortArray() {
        int[] deafultHttpsPort = {5001, 443};
        return deafultHttpsPort;
    }

    /**
     * Returns silently, with no callback, when the record, account, address, client or context is
     * missing. It is also the restart point for onReLogin and reuses the current client and cookie
     * jar.
     */
    private void doQueryAllTask() {
        if (mHistoryRecord == null || TextUtils.isEmpty(mHistoryRecord.getUserInputAddress())
                || TextUtils.isEmpty(mHistoryRecord.getAccount()) || mSyHttpClient == null || mContext == null) {
            return;
        }
        // Prepare parameters of doQueryAllTask
        final String userInputAddress = mHistoryRecord.getUserInputAddress();
        // isUsingQC looks only at the first candidate's host, assuming all candidates are of the
        // same kind.
        final List<URL> urls = getPossibleUrlList(mHistoryRecord);
        // Assume the above urls are ALL for quick connect, or NONE for quick connect
        final boolean isUsingQC = (urls.size() > 0 && RelayUtil.isQuickConnectId(urls.get(0).getHost()));

        // Do query all for either normal connection or Quick Connect
        if (mQueryAllTask != null) {
            // A cancelled AsyncTask does not run onPostExecute, so only the newest query reports
            // back.
            mQueryAllTask.cancel(true);
        }
        mQueryAllTask = new AsyncTask<Void, Void, AsyncTaskResult<Pair<HttpUrl, ApiResponseVo>>>() {
            @Override
            protected AsyncTaskResult<Pair<HttpUrl, ApiResponseVo>> doInBackground(Void... voids) {
                try {
                    // Exceptions thrown by queryAll are wrapped in the result rather than thrown,
                    // so onPostExecute can report them on the main thread with the QC flag.
                    Pair<HttpUrl, ApiResponseVo> pair = LoginConnectManager.queryAll(userInputAddress, urls, mSyHttpClient, mContext);
                    return new AsyncTaskResult<>(pair);
                } catch (Exception e) {
                    return new AsyncTaskResult<>(e);
                }
            }

            @Override
            protected void onPostExecute(AsyncTaskResult<Pair<HttpUrl, ApiResponseVo>> result) {
                if (result.getException() != null) {
                    handleLoginError(result.getException(), isUsingQC);
                } else {
                    Pair<HttpUrl, ApiResponseVo> pair = result.getResult();
                    // A missing pair or a missing URL or response inside it is treated as a
                    // failure, just like an exception.
                    if (pair == null || pair.first == null || pair.second == null) {
                        handleLoginError(new RuntimeException("queryAll() failed: pair == null"), isUsingQC);
                    } else {
                        // Only the response's data map is forwarded, together with the URL that
                        // answered.
                        onQueryAllSuccess(pair.first, pair.second.getData());
                    }
                }
            }
        };
        mQueryAllTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void onQueryAllSuccess(HttpUrl baseUrl, Map<String, ApiVo> allApis) {
        // Recomputed from the host that actually answered, which can differ from the
        // first-candidate guess used for query-all errors.
        final boolean isUsingQC = RelayUtil.isQuickConnectId(baseUrl.host());

        if (mLoginData == null) {
            handleLoginError(new IllegalArgumentException("LoginData is null"), false );
        } else {
            // The chosen base URL is stored before the app is asked, so the later check-link, auth
            // and cookie steps all target this host.
            mLoginData.setBaseUrl(baseUrl);
            mFlowCallBack.onQueryAllSuccess(allApis, new FlowController() {
                // initLoginConnectManager must come first because doCheckLinkOrAuthTask returns
                // early while mLoginConnectManager is null.
                @Override public void proceed() {
                    // Query all success and app decide to proceed
                    initLoginConnectManager(allApis);
                    doCheckLinkOrAuthTask(isUsingQC);
                }

                @Override public void cancel() {
                    // The flow is canceled. Notify app and release resources
                    mStatusCallBack.onCancel();
                    release();
                }
            });
        }
    }

    /**
     * Authentication is skipped only when stored cookie data exists, is valid, and its real URL
     * equals parseRealUrl of the current base URL. For example, cookies saved for one host while
     * query all was answered by another host lead straight to doAuthTask.
     */
    private void doCheckLinkOrAuthTask(boolean isUsingQC) {
        if (mContext == null || mHistoryRecord == null || mLoginData == null
                || mLoginData.getBaseUrl() == null || mLibCookieJar == null || mLoginConnectManager == null) {
            return;
        }

        // Check if we can reuse Cookies and send checkLink()
        CookieData cookieData = CookieManager.getInstance(mContext).getCookieData(mHistoryRecord);
        if (cookieData == null || cookieData.isCookiesInValid()) {
            doAuthTask(isUsingQC);
        } else {
            // Compare Base URLs
            HttpUrl urlQueryAll = CookieManager.parseRealUrl(mLoginData.getBaseUrl());
            if (!cookieData.getRealUrl().equals(urlQueryAll)) {
                doAuthTask(isUsingQC);
            } else {
                // Restore Cookies to Client and send checkLink()
                mLibCookieJar.saveFromResponse(cookieData.getRealUrl(), cookieData.getCookies());

                // Restored cookies are placed in the lib jar first, so the check-link request
                // carries them.
                if (mCheckLinkTask != null) {
                    mCheckLinkTask.cancel(true);
                }
                mCheckLinkTask = new AsyncTask<Void, Void, AsyncTaskResult<Boolean>>() {
                    @Override
                    protected AsyncTaskResult<Boolean> doInBackground(Void... voids) {
                        try {
                            // An IOException comes back as an exception result instead of being
                            // thrown.
                            boolean isSuccess = mLoginConnectManager.doCheckLinkReq();
                            return new AsyncTaskResult<>(isSuccess);
                        } catch (IOException e) {
                            e.printStackTrace();
                            return new AsyncTaskResult<>(e);
                        }
                    }

                    @Override
                    protected void onPostExecute(AsyncTaskResult<Boolean> result) {
                        // An exception or a false check leads to full authentication. Otherwise
                        // the SidVo stored with the cookie data is reused without a new auth
                        // request.
                        if (result.getException() != null || !result.getResult().booleanValue()) {
                            // Redo auth since it has exception or no sid is available
                            doAuthTask(isUsingQC);
                        } else {
                            // No need to re-authenticate since it already has sid
                            onAuthSuccess(cookieData.getSidVo());
                        }
                    }
                };
                mCheckLinkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Execute encryption and auth after we get two APIs: ApiEncryption & ApiAuth
     */
    private void doAuthTask(boolean isUsingQC) {

        // Returns silently when a required field is null, for example after release() has cleared
        // mLoginConnectManager.
        if (mContext == null || mLoginConnectManager == null || mLoginData == null || mHistoryRecord == null) {
            return;
        }

        if (mAuthTask != null) {
            mAuthTask.cancel(true);
        }
        // Errors of the async task are passed back through AsyncTaskResult
        final CookieManager cookieManager = CookieManager.getInstance(mContext);
        // The application context is captured for the PackageUtil calls made off the main thread.
        final Context context = mContext.getApplicationContext();
        mAuthTask = new AsyncTask<Void,Void,AsyncTaskResult<LoginResponseVo.SidVo>>() {
            @Override
            protected AsyncTaskResult<LoginResponseVo.SidVo> doInBackground(Void... voids) {
                LoginResponseVo.SidVo sidVo;
                // Non-ID cookies are restored only when their stored real URL matches the current
                // base. The encryption request then runs before auth because doAuthReq needs its
                // CgiEncryption, and any exception from either is returned as a result.
                try {
                    // Restore stored Cookies other than the ID ones
                    CookieData cookieData = cookieManager.getCookieDataExcludeID(mHistoryRecord);
                    HttpUrl urlQueryAll = CookieManager.parseRealUrl(mLoginData.getBaseUrl());
                    // In case we have Cookies and base URL are matched
                    if (cookieData != null && cookieData.getRealUrl().equals(urlQueryAll)) {
                        mLibCookieJar.saveFromResponse(cookieData.getRealUrl(), cookieData.getCookies());
                    }
                    CgiEncryption encryption = mLoginConnectManager.doEncryptionReq();

                    sidVo = mLoginConnectManager.doAuthReq(encryption, PackageUtil.getAuthSessionName(context),
                            PackageUtil.getAuthDeviceName(context), context);
                } catch (Exception e) {
                    return new AsyncTaskResult<>(e);
                }
                return new AsyncTaskResult<>(sidVo);
            }

            @Override
            protected void onPostExecute(AsyncTaskResult<LoginResponseVo.SidVo> result) {
                if (result.getException() != null) {
                    // Handle webAPI exceptions
                    handleLoginError(result.getException(), isUsingQC);
                } else if (result.getResult() == null) {
                    // A null SidVo without an exception is reported as a failure.
                    handleLoginError(new RuntimeException("doAuthTask() failed: SidVo == null " ), isUsingQC);
                } else {
                    LoginResponseVo.SidVo sidVo = result.getResult();
                    onAuthSuccess(sidVo);
                }
            }
        };

        mAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Cookies are copied into the app jar before the app's onAuthSuccess runs, so the app's jar
     * already holds the session. proceed() saves history only in the createNewConnection case,
     * stores cookie data with the SidVo, and does not call release().
     */
    private void onAuthSuccess(LoginResponseVo.SidVo sidVo) {
        if (mContext == null) {
            handleLoginError(new RuntimeException("mContext is null"), false);
        }
        CookieManager cookieManager =  CookieManager.getInstance(mContext);
        final Context context = mContext.getApplicationContext();
        final String packageName = context.getPackageName();
        // A portal-port SidVo maps to the service looked up by this app's package name; any other
        // maps to DSM. This value is what gets saved with the history entry.
        final LoginCommon.SynoService service = sidVo.isPortalPort() ?
                LoginCommon.getSynoService(packageName) : LoginCommon.SynoService.DSM;

        if (mLoginData == null || mLoginData.getBaseUrl() == null || TextUtils.isEmpty(mLoginData.getAccount())) {
            handleLoginError(new RuntimeException("LoginData is null"), false);
        } else {
            // This is a successful login. Save cookies into the app Cookie Jar
            saveCookiesIntoAppCookieJar();
            mFlowCallBack.onAuthSuccess(sidVo, mLoginData, new FlowController() {
                @Override public void proceed() {
                    // Save data and cookies
                    if (mLoginData != null && mSaveDataIntoHistory) {
                        LoginDataHelper.saveLoginDataToHistory(mLoginData, service, context);
                    }

                    if (mLoginData != null && mLibCookieJar != null) {
                        // The lib jar's cookies are handed to CookieManager together with the
                        // SidVo, which is the data doCheckLinkOrAuthTask later reads through
                        // getCookieData.
                        cookieManager.setCookieData(mLoginData, mLibCookieJar, sidVo);
                    }
                }

                @Override public void cancel() {
                    // The flow is canceled. Notify app and release resources
                    mStatusCallBack.onCancel();
                    release();
                }
            });
        }
    }

    /**
     * Copies the cookies that the lib jar would send to the parsed real URL into the app jar. It
     * throws rather than returning when a jar or the base URL is missing, so it belongs after
     * query all.
     */
    void saveCookiesIntoAppCookieJar(){
        if(mAppCookieJar == null || mLibCookieJar == null){
            throw new RuntimeException("CookieJar is null");
        }
        if(mLoginData == null || mLoginData.getBaseUrl() == null){
            throw new RuntimeException("baseUrl is null");
        }
        HttpUrl realUrl = CookieManager.parseRealUrl(mLoginData.getBaseUrl());
        mAppCookieJar.saveFromResponse(realUrl, mLibCookieJar.loadForRequest(realUrl));
    }

    /**
     * Copies stored CookieData directly under its own real URL. Null cookie data does nothing, and
     * only the app jar is required.
     */
    void saveCookiesIntoAppCookieJar(CookieData cookieData){
        if(mAppCookieJar  == null){
            throw new RuntimeException("mAppCookieJar is null");
        }
        if(cookieData != null) {
            mAppCookieJar.saveFromResponse(cookieData.getRealUrl(), cookieData.getCookies());
        }
    }

    /**
     * Account and address must be non-empty or a RuntimeException is thrown. The password is
     * copied as stored, and the base URL is left unset until query all.
     */
    private void initLoginData() throws RuntimeException {
        if(TextUtils.isEmpty(mHistoryRecord.getAccount()) || TextUtils.isEmpty(mHistoryRecord.getUserInputAddress())){
            throw new RuntimeException("HistoryRecord content is null");
        }
        mLoginData = new LoginData.Builder()
                .account(mHistoryRecord.getAccount())
                .password(mHistoryRecord.getPassword()) // Saved password in the history record
                .userInputAddress(mHistoryRecord.getUserInputAddress())
                .isHttps(mHistoryRecord.isHttps())
                .build();
    }

    /**
     * Builds a new OkHttpClient for each connection, with 30-second connect and read timeouts and
     * the given jar.
     */
    private void initSyHttpClient(CookieJar cookieJar){
        // Just create a new connection
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .cookieJar(cookieJar)
                .build();

        mSyHttpClient = new SyHttpClient(client);
        mSyHttpClient.setVerifyCertificateFingerprint(false);
        mSyHttpClient.setVerifyCertificate(false);
    }

    /**
     * Initialize LoginConnectManager. Before this, need to do queryAll
     */
    private void initLoginConnectManager(Map<String, ApiVo> allApis){
        // Only keep APIs Auth, Timeout and Encryption for authentication.
        Map<String, ApiVo> authApis = new HashMap<>();
        // Only these three API entries are copied. A missing one is simply absent from the map and
        // causes no error here.
        if(allApis.containsKey("SYNO.API.Auth")) {
            authApis.put("SYNO.API.Auth", allApis.get("SYNO.API.Auth"));
        }
        if(allApis.containsKey("SYNO.API.Encryption")) {
            authApis.put("SYNO.API.Encryption", allApis.get("SYNO.API.Encryption"));
        }
        if(allApis.containsKey("SYNO.Core.Desktop.Timeout")) {
            authApis.put("SYNO.Core.Desktop.Timeout", allApis.get("SYNO.Core.Desktop.Timeout"));
        }
        // LoginConnectManager shares this client, and therefore the lib jar, as well as this
        // LoginData instance.
        mLoginConnectManager = new LoginConnectManager(mSyHttpClient, mLoginData, authApis, mContext);
    }

    /**
     * Initialize the app CookieJar provided by the DataCallBack.
     */
    public void initAppCookieJar() {
        // Reads mDataCallBack, so setCallBacks must have run first; otherwise a
        // NullPointerException is thrown.
        mAppCookieJar = getCookieJar();
    }

    /**
     * Throws when both are null. When both are provided, the CookieHandler wins.
     */
    public CookieJar getCookieJar() {
        CookieHandler cookieHandler = mDataCallBack.getCookieHandler();
        CookieJar clearableCookieJar = mDataCallBack.getClearableCookieJar();
        if(cookieHandler == null && clearableCookieJar == null) {
            throw new RuntimeException("App must provides either cookieHandler or clearableCookieJar");
        }
        return cookieHandler != null ? new JavaNetCookieJar(cookieHandler) : clearableCookieJar;
    }

    /**
     * Initialize PersistentCookieJar that uses as cookie jar of the OkHttpClient of SyHttpClient
     */
    private void initLibCookieJar() {
        // A new jar backed by encrypted shared preferences is cleared right away, so it holds only
        // cookies that later restore steps or server responses put in it.
        mLibCookieJar = new PersistentCookieJar(new SetCookieCache(), new EncryptedSharedPrefsCookiePersistor(mContext));
        ((PersistentCookieJar) mLibCookieJar).clear();
    }

    /**
     * Prepare a Looper so that a Handler can be created on this thread
     */
    private void initLooper() {
        // Makes the thread able to host a Handler. On the main thread a Looper already exists, so
        // nothing is done.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
    }

    /**
     * A null error is ignored. A WebApiLoginException is first offered to handleOTPError, and
     * onFail is called only when that returns false.
     */
    private void handleLoginError(Throwable e, boolean isUsingQC) {
        if(e == null){
            return;
        }

        if (!(e instanceof WebApiLoginException) || !handleOTPError((WebApiLoginException) e)) {
            mStatusCallBack.onFail(e, isUsingQC);
        }
    }

    private boolean handleOTPError(WebApiLoginException e){
        // The dialogs need an Activity context. With any other context, OTP errors fall through to
        // onFail.
        if(mContext == null || !(mContext instanceof Activity)){
            return false;
        }
        // OTP code error
        int titleId;
        // Error 403 shows the entry dialog titled "OTP required" and 404 shows it titled "OTP
        // incorrect". Error 406 shows the enforced-OTP notice, and any other code returns false.
        switch (e.getError()) {
            case 403:
            case 404:
                titleId = e.getError() == 403 ?
                        R.string.error__login__otp_required__action : R.string.error__login__otp_incorrect__action;
                View dialogView = View.inflate(mContext, R.layout.dialog_enter_otp_sa, null);
                final EditText otp = (EditText) dialogView.findViewById(R.id.otp);

                LinearLayout trustDeviceLayout = (LinearLayout) dialogView.findViewById(R.id.trust_layout);
                final CheckBox trustDeviceCheckbox = (CheckBox) dialogView.findViewById(R.id.trust_device);
                // The trust-device row is shown only when the manager supports it, and the
                // checkbox value is applied only in that case.
                final boolean canSupportTrustDevice = mLoginConnectManager.canSupportTrustDevice();
                if (canSupportTrustDevice) {
                    trustDeviceLayout.setVisibility(View.VISIBLE);
                } else {
                    trustDeviceLayout.setVisibility(View.GONE);
                }

                new AlertDialog.Builder(mContext)
                        .setTitle(titleId)
                        .setView(dialogView)
                        .setPositiveButton(R.string.str_ok, (dlgInterface, which) -> {
                            String otpCode = otp.getText().toString();
                            boolean isTrustDevice = trustDeviceCheckbox.isChecked();
                            // The OTP is written into the shared LoginData, the same instance held
                            // by LoginConnectManager, before the retry is requested.
                            mLoginData.setOtpCode(otpCode);
                            if (canSupportTrustDevice) {
                                mLoginData.setTrustDevice(isTrustDevice);
                            }
                            if (mHandler != null) {
                                // Log in again with the entered OTP code
                                mHandler.sendMessage(1);
                            }
                        })
                        .setNegativeButton(R.string.str_cancel, (dialog, which) -> mStatusCallBack.onCancel())
                        .show();
                // Returning true suppresses onFail. The dialog's cancel button calls onCancel but
                // not release().
                return true;
            case 406:
                // inform user to ask administrator to change setting
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.error)
                        .setMessage(R.string.error__login__otp_enforced__action)
                        .setPositiveButton(R.string.str_ok, (dialog, which) -> mStatusCallBack.onCancel())
                        .show();
                // The 406 notice ends the flow through onCancel when acknowledged and likewise
                // suppresses onFail.
                return true;
            default:
                return false;
        }
    }

    /**
     * Cancels the running tasks and drops the task handles and the connect manager. The client,
     * jars, login data and record are kept, and a later establishConnection rebuilds them through
     * initData.
     */
    public void release(){
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
        }
        if (mQueryAllTask != null) {
            mQueryAllTask.cancel(true);
        }
        if (mCheckLinkTask != null) {
            mCheckLinkTask.cancel(true);
        }
        mAuthTask = null;
        mQueryAllTask = null;
        mCheckLinkTask = null;
        mLoginConnectManager = null;
    }

    /**
     * Restarts from query all with the current LoginData, including any OTP just entered, and
     * reuses the client and jar without running initData again.
     */
    @Override
    public void onReLogin() {
        doQueryAllTask();
    }
}
