/*
 * Builds both connection lists in onStart from the shared history and the stored cookie data, and
 * takes taps and remove requests from both lists through the adapter callbacks. A history tap
 * either logs in through the view model or opens the new-connection screen. During a login, a
 * progress dialog shows until the isProcessing callback hides it, and failures arrive as LoginFail
 * UI events. Removal goes from a confirm dialog through the subclass's FlowController task to a
 * server logout. Then onHandleLogoutFinish runs the hook and deletes the record from its list,
 * cookie storage and history; removing the active connection also navigates to the login portal.
 */
package com.zalvono.sylibx.switchaccount.core.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.databinding.Observable
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.sylib.switchaccount.R
import com.zalvono.sylib.switchaccount.login.ui.adapter.AllConnectionAdapter
import com.zalvono.sylib.switchaccount.login.ui.widget.DividerItemDecoration
import com.zalvono.sylib.sycertificatemanager.CertificateStorageManager
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil
import com.zalvono.sylib.utilities.util.AvatarColorUtil
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.login.ui.viewmodel.BaseLoginViewModel
import com.zalvono.sylibx.switchaccount.core.history.manager.ShareHistoryManager
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecordWrapper
import com.zalvono.sylibx.switchaccount.core.manager.CookieManager
import com.zalvono.sylibx.switchaccount.core.manager.ProgressDialogManager
import com.zalvono.sylibx.switchaccount.core.manager.RecoverConnectionManager
import com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.FlowController
import com.zalvono.sylibx.switchaccount.core.manager.other.util.LogoutUtil
import com.zalvono.sylibx.switchaccount.core.ui.util.ActivityUtil
import com.zalvono.sylibx.switchaccount.core.ui.util.KeyboardUtil
import com.zalvono.sylibx.switchaccount.core.ui.viewmodel.SwitchLoginViewModel
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * Lists saved connections in two sections. "Current" holds the active login and every record that
 * has stored cookie data. "Other" holds records without cookie data. A history connection is
 * logged in through SwitchLoginViewModel; subclasses supply the active record's color and the
 * tasks that run before a connection is removed.
 */
abstract class AbstractAllConnectionActivity : AppCompatActivity(), AllConnectionAdapter.Callbacks {

    /**
     * Read from onCreate onward (callbacks, the progress dialog's cancel listener, UI events), so
     * a subclass must be able to return it by the time onCreate runs.
     */
    abstract val switchLoginViewModel: SwitchLoginViewModel

    /**
     * These views are assigned in initView, which onCreate calls, so reading them earlier throws
     * an uninitialized-property error.
     */
    protected lateinit var mCurrentConnectionsRecycleView: RecyclerView
    protected lateinit var mOtherConnectionsRecyclerView: RecyclerView
    protected lateinit var mCurrentConnectionsTitle: TextView
    protected lateinit var mOtherConnectionsTitle: TextView
    protected lateinit var mOtherConnectionDescribe: TextView
    protected lateinit var mOtherConnectionDivider: View

    /**
     * The record of the last history login attempt; a re-login after an error retries it, a
     * cancelled login clears it.
     */
    protected var mHistoryRecord: HistoryRecord? = null

    /**
     * Created in onCreate and released in onDestroy; it is also released early when a login
     * failure finds the account in use already left.
     */
    protected lateinit var mProgressDialogManager: ProgressDialogManager

    /**
     * Both adapters are built with this activity as their Callbacks, so taps and remove requests
     * from either list reach the same overrides.
     */
    private lateinit var mShareHistoryManager: ShareHistoryManager
    private lateinit var mCurrentConnectionsAdapter: AllConnectionAdapter
    private lateinit var mOtherConnectionsAdapter: AllConnectionAdapter

    /**
     * Hides the login progress dialog once the view model's login stops, whatever the result.
     */
    private val mProcessingCallback = object : Observable.OnPropertyChangedCallback() {
        // A null isProcessing value counts as not processing, so the dialog is hidden then too.
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            if (switchLoginViewModel.isProcessing.get() != true) {
                mProgressDialogManager.hideProgressDialog()
            }
        }
    }

    /**
     * Used for records in the current section other than the active one; the color is looked up
     * from the record's account.
     */
    private fun getRecordAvatarColor(record: HistoryRecord): Int {
        return AvatarColorUtil.getAvatarColor(record.account, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The application context is passed so the history manager does not hold this activity.
        mShareHistoryManager = ShareHistoryManager.getInstance(applicationContext)
        mCurrentConnectionsAdapter = AllConnectionAdapter(this)
        mOtherConnectionsAdapter = AllConnectionAdapter(this)

        mProgressDialogManager = ProgressDialogManager(this)
        // A cancelled progress dialog ends the login in progress as cancelled.
        mProgressDialogManager.setProgressDialogCancelListener {
            mHistoryRecord = null
            switchLoginViewModel.onLoginCancel()
        }
        initView()

        // Paired with the removal in onDestroy so the view model's field stops calling into this
        // activity once it is destroyed.
        switchLoginViewModel.isProcessing.addOnPropertyChangedCallback(mProcessingCallback)
        switchLoginViewModel.uiEvent.observe(this) { event ->
            event ?: return@observe
            // Every non-null event is consumed here, but only LoginFail gets handled; other event
            // types are dropped.
            switchLoginViewModel.consumeUiEvent()
            if (event is BaseLoginViewModel.UiEvent.LoginFail) {
                onHandleLoginFail(event.exception, event.loginData)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so records changed on other screens are listed again when this
        // screen returns.
        getAllHistories()
    }

    override fun onDestroy() {
        super.onDestroy()
        switchLoginViewModel.isProcessing.removeOnPropertyChangedCallback(mProcessingCallback)
        mProgressDialogManager.release()
    }

    /**
     * Runs when the connection in use is tapped.
     */
    open fun onClickCurrent(historyRecord: HistoryRecord) {
    }

    override fun onClickHistoryLogin(historyRecord: HistoryRecord) {
        // Stored before either branch so the re-login offered after a failure retries this same
        // record.
        mHistoryRecord = historyRecord
        // An empty password still counts as complete; only a null one sends the user back. Missing
        // data opens the new-connection screen with this record; otherwise the connection is
        // logged in directly.
        if (TextUtils.isEmpty(historyRecord.userInputAddress) ||
            TextUtils.isEmpty(historyRecord.account) ||
            historyRecord.password == null
        ) {
            // The record is passed so the form opens with the data it already has.
            ActivityUtil.navigateToNewConnectionActivity(this, historyRecord,
                switchLoginViewModel.getActivityCallBack().getLoginActivityClass())
        } else {
            CertificateStorageManager.setIsLegalCertificate(true)
            mProgressDialogManager.showProgressDialog()
            switchLoginViewModel.login(historyRecord.toLoginData())
        }
    }

    /**
     * A login that left the account in use shows the current-is-left alert; other failures get
     * the library's error dialogs, whose re-login retries the last history record.
     */
    open fun onHandleLoginFail(exception: Exception, loginData: LoginData?) {
        // The dialog is hidden first because the failure may arrive before the isProcessing
        // callback fires.
        mProgressDialogManager.hideProgressDialog()
        val activityCallBack = switchLoginViewModel.getActivityCallBack()
        // When the account in use was already left, the alert replaces the error dialogs and the
        // method returns without offering a retry.
        if (switchLoginViewModel.isCurrentLeaved) {
            mProgressDialogManager.release()
            ActivityUtil.showCurrentIsLeavedAlertDialog(this, activityCallBack.getLoginPortalActivityClass())
            return
        }
        // A null loginData gives a null host to the QuickConnect check.
        val isQuickConnect = RelayUtil.isQuickConnectId(loginData?.baseUrl?.host)
        // The retry lambda does nothing when mHistoryRecord was cleared by a cancelled progress
        // dialog.
        showLoginError(this, exception, isQuickConnect, activityCallBack,
            { mHistoryRecord?.let { onClickHistoryLogin(it) } }, { onCertificateUnTrust() })
    }

    /**
     * The user refused to trust the server's certificate.
     */
    open fun onCertificateUnTrust() {
    }

    /**
     * The tapped record is not used; removeCurrent looks up the active record from the view
     * model's current login data instead.
     */
    override fun onClickCurrentRemove(historyRecord: HistoryRecord) {
        showConfirmRemoveCurrentAlertDialog()
    }

    private fun showConfirmRemoveCurrentAlertDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.str_remove_connection_title)
            .setMessage(R.string.str_remove_connection_desc)
            .setPositiveButton(R.string.delete) { _, _ -> removeCurrent() }
            .setNegativeButton(R.string.str_cancel, null)
            .setCancelable(false)
            .show()
    }

    private fun removeCurrent() {
        // Without current login data or a matching history record, nothing is shown and nothing is
        // removed.
        val currentLoginData = switchLoginViewModel.getCurrentLoginData() ?: return
        val currentRecord = mShareHistoryManager.getHistory(currentLoginData) ?: return

        // The base URL and cookie jar are read before the subclass task runs, so proceed logs out
        // with the values from this moment.
        val baseUrl = currentLoginData.baseUrl
        val cookieJar = switchLoginViewModel.getClearableCookieJar()
        // Shown before the subclass task; the cancel path hides it here, the proceed path in
        // onHandleLogoutFinish.
        mProgressDialogManager.showLogoutProgressDialog()
        // The subclass decides whether removal goes ahead. Cancel hides the logout progress
        // dialog and reports the removal as failed; proceed logs out on the server.
        doTaskBeforeRemoveCurrent(currentRecord, object : FlowController {
            override fun proceed() {
                // Proceeding leads to onHandleLogoutFinish with jumpToLoginPage true, so removing
                // the active connection always ends at the login portal.
                logoutCurrent(cookieJar, currentRecord, baseUrl)
            }

            override fun cancel() {
                mProgressDialogManager.hideLogoutProgressDialog()
                onLogoutFinish(currentRecord, true, false, isUseWebLogin(currentRecord))
            }
        })
    }

    /**
     * The logout callback carries no result, so onHandleLogoutFinish reports success and removes
     * the record whenever it is called.
     */
    private fun logoutCurrent(cookieJar: CookieJar, currentRecord: HistoryRecord, baseUrl: HttpUrl?) {
        LogoutUtil.doLogout(cookieJar, baseUrl, applicationContext, object : RecoverConnectionManager.LogoutCallBack {
            override fun onLogoutFinish() {
                onHandleLogoutFinish(currentRecord, true, true)
            }
        })
    }

    /**
     * Nothing further happens until the subclass calls proceed or cancel on the controller; the
     * logout progress dialog stays up meanwhile.
     */
    abstract fun doTaskBeforeRemoveCurrent(historyRecord: HistoryRecord, flowController: FlowController)

    /**
     * For a non-active record no progress dialog is shown while this task runs.
     */
    abstract fun doTaskBeforeRemoveHistory(historyRecord: HistoryRecord, flowController: FlowController)

    /**
     * Runs after a connection was logged out for removal (isSuccess), or when the task before the
     * removal cancelled it; a successful removal runs it while the record is still in history and
     * cookie storage.
     */
    open fun onLogoutFinish(historyRecord: HistoryRecord, isCurrent: Boolean, isSuccess: Boolean, isUseWebLogin: Boolean) {
    }

    /**
     * A record stored without a password was logged in through the web login.
     */
    private fun isUseWebLogin(record: HistoryRecord): Boolean {
        // For example, a password of "" or null gives true, and "secret" gives false; the login
        // path, by contrast, treats "" as a complete password.
        return record.password.isNullOrEmpty()
    }

    /**
     * Order matters: hide the dialogs, run the logout hook while the record is still in history
     * and cookie storage, remove it from the list and storage, then navigate if asked.
     */
    private fun onHandleLogoutFinish(record: HistoryRecord, isCurrent: Boolean, jumpToLoginPage: Boolean) {
        // Both dialogs are hidden because this is reached from the active-record path, which shows
        // the logout dialog, and the history path, which shows none.
        mProgressDialogManager.hideProgressDialog()
        mProgressDialogManager.hideLogoutProgressDialog()
        onLogoutFinish(record, isCurrent, true, isUseWebLogin(record))
        // The hook above has already run, so subclasses can still read the record's cookie data
        // and history entry in it.
        removeRecord(record)
        if (jumpToLoginPage) {
            ActivityUtil.navigateWhenLogout(this,
                switchLoginViewModel.getActivityCallBack().getLoginPortalActivityClass())
        }
    }

    /**
     * Not cancelable, so only the Delete or Cancel button closes the dialog.
     */
    override fun onClickHistoryRemove(record: HistoryRecord) {
        AlertDialog.Builder(this)
            .setTitle(R.string.str_remove_connection_title)
            .setMessage(R.string.str_remove_connection_desc)
            .setPositiveButton(R.string.delete) { _, _ -> removeHistory(record) }
            .setNegativeButton(R.string.str_cancel, null)
            .setCancelable(false)
            .show()
    }

    /**
     * Removing a non-active record never navigates. The subclass task runs first; without stored
     * cookie data there is no server session to log out, so only local data is removed.
     */
    private fun removeHistory(record: HistoryRecord) {
        doTaskBeforeRemoveHistory(record, object : FlowController {
            override fun proceed() {
                val context = applicationContext
                // Cookie data is read only after the subclass proceeds, so a subclass task that
                // changes it is seen here.
                val cookieData = CookieManager.getInstance(context).getCookieData(record)
                if (cookieData == null) {
                    onHandleLogoutFinish(record, false, false)
                } else {
                    // Non-active records log out with their stored cookie data rather than the
                    // view model's cookie jar.
                    LogoutUtil.doLogout(cookieData, context, object : RecoverConnectionManager.LogoutCallBack {
                        override fun onLogoutFinish() {
                            onHandleLogoutFinish(record, false, false)
                        }
                    })
                }
            }

            override fun cancel() {
                // No dialog was shown on this path, so only the hook runs, with isSuccess false,
                // and the record stays.
                onLogoutFinish(record, false, false, isUseWebLogin(record))
            }
        })
    }

    private fun removeRecord(record: HistoryRecord?) {
        if (record == null) {
            return
        }
        // A record in neither adapter falls to the other adapter's remove, and its storage is
        // still deleted below.
        if (mCurrentConnectionsAdapter.contain(record)) {
            mCurrentConnectionsAdapter.remove(record)
            // Only the section title changes here; the list keeps its visibility even when
            // emptied.
            updateCurrentConnectionsTitle()
        } else {
            mOtherConnectionsAdapter.remove(record)
            updateOtherConnectionsTitle()
        }
        // Cookie data goes before the history entry, after the logout hook has run.
        CookieManager.getInstance(applicationContext).removeCookieData(record)
        mShareHistoryManager.deleteHistory(record)
    }

    private fun updateCurrentConnectionsTitle() {
        // With no items left, the title is hidden; the list itself stays visible but empty.
        if (mCurrentConnectionsAdapter.itemCount == 0) {
            mCurrentConnectionsTitle.visibility = View.GONE
        } else {
            mCurrentConnectionsTitle.visibility = View.VISIBLE
        }
    }

    private fun updateOtherConnectionsTitle() {
        // The title, description and divider move together, as in getAllHistories.
        if (mOtherConnectionsAdapter.itemCount == 0) {
            mOtherConnectionsTitle.visibility = View.GONE
            mOtherConnectionDescribe.visibility = View.GONE
            mOtherConnectionDivider.visibility = View.GONE
        } else {
            mOtherConnectionsTitle.visibility = View.VISIBLE
            mOtherConnectionDescribe.visibility = View.VISIBLE
            mOtherConnectionDivider.visibility = View.VISIBLE
        }
    }

    private fun initView() {
        // Set first because every findViewById below reads from this layout.
        setContentView(R.layout.activity_all_connection_sa)
        val rootView = window.decorView.rootView
        val toolbar = rootView.findViewById<Toolbar>(R.id.toolbar)
        // The navigation icon sends a back key down then up to the root view, acting as a full
        // back key press.
        toolbar.setNavigationOnClickListener { view ->
            val viewRoot = view.rootView
            viewRoot.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            viewRoot.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        }
        // The keyboard is closed when the screen opens.
        KeyboardUtil.hideKeyboard(rootView)

        mCurrentConnectionsTitle = rootView.findViewById(R.id.current_connections_title)
        mCurrentConnectionsRecycleView = rootView.findViewById(R.id.current_connections_recycler_view)

        mCurrentConnectionsRecycleView.adapter = mCurrentConnectionsAdapter
        mCurrentConnectionsRecycleView.addItemDecoration(DividerItemDecoration(rootView.context, R.drawable.divider))
        mCurrentConnectionsRecycleView.layoutManager = LinearLayoutManager(this)
        // Turned off for both lists, so neither list takes part in nested scrolling with its
        // parent.
        mCurrentConnectionsRecycleView.isNestedScrollingEnabled = false

        mOtherConnectionsTitle = rootView.findViewById(R.id.other_connection_title)
        mOtherConnectionsRecyclerView = rootView.findViewById(R.id.other_connections_recycler_view)

        mOtherConnectionsRecyclerView.adapter = mOtherConnectionsAdapter
        mOtherConnectionsRecyclerView.addItemDecoration(DividerItemDecoration(rootView.context, R.drawable.divider))
        mOtherConnectionsRecyclerView.layoutManager = LinearLayoutManager(this)
        mOtherConnectionsRecyclerView.isNestedScrollingEnabled = false

        rootView.findViewById<View>(R.id.add_connection).setOnClickListener {
            // The cast gives the null argument its HistoryRecord type, opening the form with no
            // record filled in.
            ActivityUtil.navigateToNewConnectionActivity(this, null as HistoryRecord?,
                switchLoginViewModel.getActivityCallBack().getLoginActivityClass())
        }

        mOtherConnectionDescribe = rootView.findViewById(R.id.other_connection_describe)
        mOtherConnectionDivider = rootView.findViewById(R.id.other_connection_divider)
    }

    /**
     * For example, with history A (active), B (has cookie data) and C (none): current gets A
     * flagged active with the subclass color and B with its avatar color; other gets C with badge
     * 0 and the disabled color.
     */
    private fun getAllHistories() {
        val allCurrentRecords = ArrayList<HistoryRecordWrapper>()
        val allOtherRecords = ArrayList<HistoryRecordWrapper>()
        val cookieManager = CookieManager.getInstance(applicationContext)
        val allHistory = mShareHistoryManager.allHistory
        // getHistory is called even when there is no current login data; a null result leaves the
        // active entry out.
        val currentHistoryRecord = mShareHistoryManager.getHistory(switchLoginViewModel.getCurrentLoginData())
        if (currentHistoryRecord != null) {
            allCurrentRecords.add(HistoryRecordWrapper(currentHistoryRecord,
                getRecordBadgeNumber(currentHistoryRecord), true, getCurrentRecordColor(currentHistoryRecord)))
            // Removed from the list so the loop below does not add the active record a second
            // time.
            allHistory.remove(currentHistoryRecord)
        }

        for (record in allHistory) {
            // Cookie data alone decides the section for non-active records.
            if (cookieManager.getCookieData(record) != null) {
                allCurrentRecords.add(HistoryRecordWrapper(record, getRecordBadgeNumber(record), false,
                    getRecordAvatarColor(record)))
            } else {
                // Records without cookie data never get a badge, whatever getRecordBadgeNumber
                // returns.
                allOtherRecords.add(HistoryRecordWrapper(record, 0, false,
                    applicationContext.resources.getColor(R.color.avatarColorUnable)))
            }
        }

        // An empty section hides its title and list and leaves its adapter untouched.
        if (allCurrentRecords.size == 0) {
            mCurrentConnectionsTitle.visibility = View.GONE
            mCurrentConnectionsRecycleView.visibility = View.GONE
        } else {
            mCurrentConnectionsTitle.visibility = View.VISIBLE
            mCurrentConnectionsRecycleView.visibility = View.VISIBLE
            mCurrentConnectionsAdapter.addAll(allCurrentRecords)
        }

        if (allOtherRecords.size == 0) {
            mOtherConnectionsTitle.visibility = View.GONE
            mOtherConnectionsRecyclerView.visibility = View.GONE
            mOtherConnectionDescribe.visibility = View.GONE
            mOtherConnectionDivider.visibility = View.GONE
        } else {
            mOtherConnectionsTitle.visibility = View.VISIBLE
            mOtherConnectionsRecyclerView.visibility = View.VISIBLE
            mOtherConnectionDescribe.visibility = View.VISIBLE
            mOtherConnectionDivider.visibility = View.VISIBLE
            mOtherConnectionsAdapter.addAll(allOtherRecords)
        }
    }

    /**
     * Called only for the active record; all other records in the current section take their color
     * from AvatarColorUtil.
     */
    abstract fun getCurrentRecordColor(record: HistoryRecord): Int

    /**
     * Default of no badge; getAllHistories calls it only for records in the current section.
     */
    open fun getRecordBadgeNumber(record: HistoryRecord): Int {
        return 0
    }
}
