package com.zalvono.sylibx.switchaccount.core.manager

import android.content.Context
import android.text.TextUtils
import com.franmontiel.persistentcookiejar.ClearableCookieJar
import com.zalvono.sylib.data.SynoURL
import com.zalvono.sylib.syapi.webapi.data.ConnectData
import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import com.zalvono.sylib.syapi.webapi.vos.response.LoginResponseVo
import com.zalvono.sylib.syapi.webapi.vos.response.LoginResponseVo.SidVo
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil
import com.zalvono.sylibx.switchaccount.core.history.LoginCommon
import com.zalvono.sylibx.switchaccount.core.history.helper.LoginDataHelper
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord
import com.zalvono.sylibx.switchaccount.core.manager.other.handler.OTPHandler
import com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.FlowController
import com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.ReLoginCallBack
import com.zalvono.sylibx.switchaccount.core.manager.other.model.CookieData
import com.zalvono.sylibx.switchaccount.core.manager.other.model.LoginData
import com.zalvono.sylibx.switchaccount.core.manager.other.util.PackageUtil
import com.zalvono.sylibx.switchaccount.core.ui.interfaces.ActivityCallBack
import com.zalvono.sylibx.switchaccount.login.WebApiLoginManager
import com.zalvono.sylibx.switchaccount.webapi.ConnectionManager
import com.zalvono.sylibx.switchaccount.webapi.throwable.WebApiException
import java.net.CookieHandler
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.JavaNetCookieJar

/**
 * Manager for dealing with the flow of establishing connection.
 */
open class RecoverConnectionManager : ReLoginCallBack {
    interface CallBack : FlowCallBack, StatusCallBack, DataCallBack

    interface LogoutCallBack {
        fun onLogoutFinish()
    }

    /**
     * FlowCallBack
     */
    interface FlowCallBack {
        /**
         * should be invoked after query all data successfully
         *
         * @param allAPIs    all api result
         * @param controller to decide whether continue
         */
        fun onQueryAllSuccess(allAPIs: Map<String, ApiVo>, controller: FlowController)

        /**
         * should be invoked after auth finish if all result are OK, it's up to you to continue this workflow.
         *
         * @param sidVo      [LoginResponseVo.SidVo]
         * @param loginData  [LoginData]
         * @param controller to decide whether continue
         */
        fun onAuthSuccess(sidVo: SidVo, loginData: LoginData, controller: FlowController)
    }

    /**
     * StatusCallBack
     */
    interface StatusCallBack {
        /**
         * OnCancel
         */
        fun onCancel()

        /**
         * Exception
         *
         * @param throwable           throwable
         * @param isUsingQuickConnect isUsingQuickConnect
         */
        fun onFail(throwable: Throwable, isUsingQuickConnect: Boolean)
    }

    /**
     * DataCallBack
     */
    interface DataCallBack {
        /**
         * Need callback which could update UI in 'mainThread'
         *
         * @return ActivityCallBack
         */
        val activityCallBack: ActivityCallBack // NEED_ON_UI_THREAD
        /**
         * Provide a correct cookieHandler which need to sync with WebView's cookie if you use Java CookieJar.
         *
         * If app doesn't use Java CookieJar, just return 'null'.
         *
         * Notice that you should use the same CookieHandler(cookieJar) to sync the WebView cookie..
         *
         * @return a correctly-behaved cookieHandler
         */
        val cookieHandler: CookieHandler?

        /**
         * Provide a correct cookieJar which need to sync with WebView's cookie if you use OkHttp3 CookieJar.
         *
         * If app doesn't use OkHttp3 CookieJar, just return 'null'.
         *
         * Notice that you should use the same cookieJar(cookieJar) to sync the WebView cookie.
         *
         * @return a correctly-behaved cookieJar
         */
        val clearableCookieJar: ClearableCookieJar?
    }

    private lateinit var mFlowCallBack: FlowCallBack
    private lateinit var mStatusCallBack: StatusCallBack
    private lateinit var mDataCallBack: DataCallBack

    private lateinit var mWebApiLoginManager: WebApiLoginManager
    protected lateinit var mLoginData: LoginData

    private lateinit var mHistoryRecord: HistoryRecord
    private lateinit var mAppCookieJar: CookieJar  // share with APP
    private lateinit var mLibCookieJar: CookieJar

    /**
     * Chosen per entry point and read only once auth succeeds and the caller proceeds.
     */
    private var mSaveDataIntoHistory = false

    val mContext: Context
    private val mCoroutineScope: CoroutineScope

    /**
     * Callbacks are not set here; setCallBacks must be called before connecting.
     */
    @JvmOverloads
    constructor(context: Context, coroutineScope: CoroutineScope = GlobalScope) {
        mContext = context
        mCoroutineScope = coroutineScope
    }

    /**
     * One object serves as flow, status and data callback.
     */
    @JvmOverloads
    constructor(
        callBacks: CallBack,
        context: Context,
        coroutineScope: CoroutineScope = GlobalScope
    ) : this(context, coroutineScope) {
        setCallBacks(callBacks, callBacks, callBacks)
    }

    fun setCallBacks(
        flowCallBack: FlowCallBack,
        callbackStatus: StatusCallBack,
        dataCallBack: DataCallBack
    ) {
        mFlowCallBack = flowCallBack
        mStatusCallBack = callbackStatus
        mDataCallBack = dataCallBack
    }

    open fun recoverConnection(record: HistoryRecord) {
        mSaveDataIntoHistory = false
        establishConnection(record)
    }

    /**
     * Create a new connection, being used for adding a new account into HistoryRecord.
     *
     * @param record historyRecord used to create a new connection
     */
    fun createNewConnection(record: HistoryRecord) {
        mSaveDataIntoHistory = true
        establishConnection(record)
    }

    private fun establishConnection(historyRecord: HistoryRecord) {
        initData(historyRecord)
        doQueryAllTask()
    }

    /**
     * Prepare the login data and the app cookieJar from the given HistoryRecord.
     *
     * @param historyRecord HistoryRecord which is going to connect
     */
    private fun initData(historyRecord: HistoryRecord) {
        mHistoryRecord = historyRecord
        initLoginData()
        initAppCookieJar()
    }

    /**
     * Get URL list used to query APIs.
     *
     * @param record History record to get URL
     *
     * @return All possible URL(s)
     */
    fun getPossibleUrlList(record: HistoryRecord): List<URL> {
        val possibleUrlList = mutableListOf<URL>()

        val host = record.userInputAddress
        val isHttps = record.isHttps
        // With the shown getter this array always holds two ports, so the list comes from
        // ConnectData. A single default port would yield exactly one composed URL instead.
        if (defaultHttpPortArray.size == 1) {
            possibleUrlList.add(
                SynoURL.composeValidURL(
                    host,
                    isHttps,
                    defaultHttpPortArray[0],
                    defaultHttpsPortArray[0]
                ).url
            )
        } else {
            possibleUrlList.addAll(ConnectData(host, isHttps).possibleUrlList)
        }

        return possibleUrlList
    }

    /**
     * Default http ports.
     *
     * @return an array of http ports
     */

    protected val defaultHttpPortArray: IntArray
        get() = intArrayOf(LoginCommon.DSM_DEFAULT_HTTP_PORT, 80)

    /**
     * Default https ports.
     *
     * @return an array of https ports
     */

    protected val defaultHttpsPortArray: IntArray
        get() = intArrayOf(LoginCommon.DSM_DEFAULT_HTTPS_PORT, 443)

    /**
     * Test the possible URLs and query all APIs.
     */
    private fun doQueryAllTask() {
        val account = mHistoryRecord.account
        val userInputAddress = mHistoryRecord.userInputAddress
        val urlList = getPossibleUrlList(mHistoryRecord)
        // Computed from the first candidate before any request, so a failure in the query can
        // still be reported with the flag. An empty list gives false.
        val isUsingQuickConnect = urlList.isNotEmpty() && RelayUtil.isQuickConnectId(
            urlList[0].host
        )
        mCoroutineScope.launch {
            try {
                val result =
                    WebApiLoginManager.testPortAndQueryAll(
                        mContext,
                        userInputAddress,
                        account,
                        urlList
                    )

                onQueryAllSuccess(result.first, result.second)
            } catch (e: Exception) {
                // Failures are delivered on the main thread. The success path continues on the
                // scope's own dispatcher, which for GlobalScope is Dispatchers.Default.
                withContext(Dispatchers.Main) {
                    handleLoginError(e, isUsingQuickConnect)
                }
            }
        }
    }

    private fun onQueryAllSuccess(
        manager: ConnectionManager,
        result: Map<String, ApiVo>
    ) {
        val activeBaseUrl = manager.mBaseUrl
        // Recomputed from the URL that actually answered, which may differ from the first
        // candidate used for the failure path.
        val isUsingQuickConnect = RelayUtil.isQuickConnectId(activeBaseUrl.host)
        // Stored before the callback so every later step uses the URL that answered.
        mLoginData.baseUrl = activeBaseUrl

        mFlowCallBack.onQueryAllSuccess(result, object : FlowController {
            override fun proceed() {
                // The login manager and library cookie jar must exist before the check-link or
                // auth step, which both use them.
                initWebApiLoginConnectManager(result, manager)
                doCheckLinkOrAuthTask(isUsingQuickConnect)
            }

            override fun cancel() {
                mStatusCallBack.onCancel()
                release()
            }
        })
    }

    /**
     * Check cookie validation and use different logic to authenticate.
     */
    private fun doCheckLinkOrAuthTask(isUsingQuickConnect: Boolean) {
        // A missing base URL ends the flow silently, with no callback.
        if (mLoginData.baseUrl == null) return

        val cookieManager = CookieManager.getInstance(mContext)
        val cookieData = cookieManager.getCookieData(mHistoryRecord)
        // A stored session is reused only when its real URL equals that of the active base URL.
        // Any mismatch or invalid cookies fall back to a full auth.
        if (cookieData == null || cookieData.isCookiesInValid) {
            doAuthTask(isUsingQuickConnect)
            return
        }

        var isValidCookie = false
        val realUrl = CookieManager.parseRealUrl(mLoginData.baseUrl!!)
        if (cookieData.realUrl == realUrl) {
            isValidCookie = true
        }

        if (!isValidCookie) {
            doAuthTask(isUsingQuickConnect)
            return
        }

        // The library jar is seeded before checkLink so the request carries the stored session
        // cookies.
        mLibCookieJar.saveFromResponse(cookieData.realUrl, cookieData.cookies)
        mCoroutineScope.launch {
            val checkLink = mWebApiLoginManager.checkLink()

            if (checkLink) {
                onAuthSuccess(cookieData.sidVo)
            } else {
                doAuthTask(isUsingQuickConnect)
            }
        }
    }

    private fun doAuthTask(isUsingQuickConnect: Boolean) {
        if (mLoginData.baseUrl == null) return

        val cookieManager = CookieManager.getInstance(mContext)
        val context = mContext.applicationContext
        // Even for a full auth, cookies stored for the same real URL are placed into the library
        // jar before logging in.
        val cookieData = cookieManager.getCookieDataExcludeID(mHistoryRecord)
        val realUrl = CookieManager.parseRealUrl(mLoginData.baseUrl ?: return)
        if (cookieData != null && cookieData.realUrl == realUrl) {
            mLibCookieJar.saveFromResponse(cookieData.realUrl, cookieData.cookies)
        }
        mCoroutineScope.launch {
            try {
                val cgiEncryption = mWebApiLoginManager.getCgiEncryption()
                // A missing password is sent as an empty string rather than aborting.
                val cookieVo = mWebApiLoginManager.auth(
                    cgiEncryption,
                    mLoginData.account,
                    mLoginData.password ?: "",
                    PackageUtil.getAuthSessionName(context),
                    PackageUtil.getAuthDeviceName(context),
                    mLoginData.otpCode,
                    mLoginData.isTrustDevice
                )
                onAuthSuccess(cookieVo)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    handleLoginError(e, isUsingQuickConnect)
                }
            }

        }
    }

    internal fun onAuthSuccess(sidVo: SidVo) {
        val cookieManager = CookieManager.getInstance(mContext)
        val context = mContext.applicationContext
        val packageName = context.packageName
        // Portal-port sessions map to a service chosen by package name; all others are DSM.
        val synoService = if (sidVo.isPortalPort) {
            LoginCommon.getSynoService(packageName)
        } else {
            LoginCommon.SynoService.DSM
        }

        // Both checks report through handleLoginError with the QuickConnect flag always false.
        if (mLoginData.baseUrl == null) {
            handleLoginError(RuntimeException("LoginData is null"), false)
            return
        }

        if (TextUtils.isEmpty(mLoginData.account)) {
            handleLoginError(RuntimeException("LoginData is null"), false)
            return
        }

        // Runs before the callback, so the app jar is updated even if the caller then cancels.
        saveCookiesIntoAppCookieJar()
        mFlowCallBack.onAuthSuccess(sidVo, mLoginData, object : FlowController {
            override fun proceed() {
                // Only createNewConnection sets this flag; recoverConnection never writes history.
                if (mSaveDataIntoHistory) {
                    LoginDataHelper.saveLoginDataToHistory(mLoginData, synoService, context)
                }
                cookieManager.setCookieData(mLoginData, mLibCookieJar, sidVo)
            }

            override fun cancel() {
                mStatusCallBack.onCancel()
                release()
            }
        })
    }

    /**
     * The caller need to decide the stage in proper time.
     *
     * It usually be invoked after all checking and task end.
     */
    fun saveCookiesIntoAppCookieJar() {
        // Throws if called before a query succeeded, since baseUrl is only set there.
        val baseUrl = mLoginData.baseUrl ?: throw RuntimeException("baseUrl is null")
        val real = CookieManager.parseRealUrl(baseUrl)
        mAppCookieJar.saveFromResponse(real, mLibCookieJar.loadForRequest(real))
    }

    /**
     * Could only work for specific cookie url and cookie in cookieData object
     */
    fun saveCookiesIntoAppCookieJar(cookieData: CookieData?) {
        if (cookieData != null) {
            mAppCookieJar.saveFromResponse(cookieData.realUrl, cookieData.cookies)
        }
    }

    private fun initLoginData() {
        // Thrown synchronously from recoverConnection or createNewConnection, not reported through
        // onFail.
        if (TextUtils.isEmpty(mHistoryRecord.account) || TextUtils.isEmpty(mHistoryRecord.userInputAddress)) {
            throw RuntimeException("HistoryRecord content is null")
        }

        mLoginData = LoginData.fromRecord(mHistoryRecord)
    }

    private fun initWebApiLoginConnectManager(
        result: Map<String, ApiVo>,
        manager: ConnectionManager
    ) {
        mWebApiLoginManager = WebApiLoginManager(mContext, manager).apply {
            saveWebApiInfo(result)
        }
        initLibCookieJar(manager)
    }

    /**
     * Create a cookieJar to sync with WebView cookies.
     * The real CookieHandler depends on APP's need.
     *
     */
    open fun initAppCookieJar() {
        // Reads mDataCallBack, so setCallBacks must run before any connection starts, or the
        // lateinit access throws.
        mAppCookieJar = cookieJar
    }

    val cookieJar: CookieJar
        /**
         * @return an appropriate CookieJar
         */
        get() {
            val javaCookieHandler = mDataCallBack.cookieHandler
            val clearableCookieJar = mDataCallBack.clearableCookieJar
            if (javaCookieHandler == null && clearableCookieJar == null) {
                throw RuntimeException("App must provides either cookieHandler or clearableCookieJar")
            }

            // When both are provided, the Java cookieHandler wins and the clearableCookieJar is
            // ignored.
            return javaCookieHandler?.let { JavaNetCookieJar(it) } ?: clearableCookieJar
                ?: throw RuntimeException("App must provides either cookieHandler or clearableCookieJar")
        }

    /**
     * Create a dedicated cookieJar for library,
     * taken from [ConnectionManager.persistentCookieJar].
     *
     */
    private fun initLibCookieJar(manager: ConnectionManager) {
        // The library jar starts empty for each connection. Only cookie data whose real URL
        // matches is added back later.
        manager.removeCookie()
        mLibCookieJar = manager.persistentCookieJar
    }

    internal fun handleLoginError(t: Throwable?, isUsingQuickConnect: Boolean) {
        if (t == null) {
            return
        }
        // When the OTP handler consumes the error, onFail is not called.
        if (t is WebApiException && handleOTPError(t)) {
            return
        }
        mStatusCallBack.onFail(t, isUsingQuickConnect)
    }

    private fun handleOTPError(exception: WebApiException): Boolean {
        // Before a query succeeds there is no login manager, so OTP errors fall through to onFail.
        if (!this::mWebApiLoginManager.isInitialized) {
            return false
        }

        return OTPHandler(this).handleOTPError(
            mContext,
            exception,
            mWebApiLoginManager,
            mLoginData
        )
    }

    fun release() {
        // Cancels every child of the supplied scope's Job, including coroutines not launched by
        // this manager. A scope without a Job, such as GlobalScope, has nothing to cancel.
        mCoroutineScope.coroutineContext.cancelChildren()
    }

    override fun onReLogin() {
        // Restarts from port testing with the existing record and login data. initData is not
        // rerun, so values set on mLoginData since then are kept.
        doQueryAllTask()
    }

    /**
     * Cancels running work before notifying; the flow controllers notify first and release
     * afterwards.
     */
    override fun onCancel() {
        release()
        mStatusCallBack.onCancel()
    }
}
