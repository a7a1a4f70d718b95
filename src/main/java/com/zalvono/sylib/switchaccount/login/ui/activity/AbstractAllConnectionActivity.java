/*
 * Base screen that lists saved connection history in two sections: the current login plus records
 * with stored cookie data, and records without cookie data. The lists are filled on each onStart
 * from ShareHistoryManager and CookieManager. Tapping a complete record shows a progress dialog
 * and hands the record to SwitchAccountManager, which reports back through the CallBack methods
 * here and in subclasses; an incomplete record opens the new-connection screen instead. Removing a
 * record logs out first. The current record logs out through the manager's cookie jar after the
 * subclass hook doTaskBeforeRemoveCurrent, and other records log out through their stored cookie
 * data. onHandleLogoutFinish then deletes the record from the list, the cookie store and the
 * history.
 */
package com.zalvono.sylib.switchaccount.login.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.sylib.switchaccount.R;
import com.zalvono.sylib.switchaccount.history.ShareHistoryManager;
import com.zalvono.sylib.switchaccount.history.model.HistoryRecord;
import com.zalvono.sylib.switchaccount.history.model.HistoryRecordWrapper;
import com.zalvono.sylib.switchaccount.login.data.CookieData;
import com.zalvono.sylib.switchaccount.login.manager.CookieManager;
import com.zalvono.sylib.switchaccount.login.manager.LoginHandler;
import com.zalvono.sylib.switchaccount.login.manager.ProgressDialogManager;
import com.zalvono.sylib.switchaccount.login.manager.RecoverConnectionManager;
import com.zalvono.sylib.switchaccount.login.manager.SwitchAccountManager;
import com.zalvono.sylib.switchaccount.login.ui.adapter.AllConnectionAdapter;
import com.zalvono.sylib.switchaccount.login.ui.interfaces.FlowController;
import com.zalvono.sylib.switchaccount.login.ui.interfaces.ReLoginCallBack;
import com.zalvono.sylib.switchaccount.login.ui.widget.DividerItemDecoration;
import com.zalvono.sylib.switchaccount.login.util.ActivityUtil;
import com.zalvono.sylib.switchaccount.login.util.KeyboardUtil;
import com.zalvono.sylib.switchaccount.login.util.LoginErrorUtil;
import com.zalvono.sylib.switchaccount.login.util.LogoutUtil;
import com.zalvono.sylib.sycertificatemanager.CertificateStorageManager;
import com.zalvono.sylib.utilities.util.AvatarColorUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public abstract class AbstractAllConnectionActivity extends AppCompatActivity implements AllConnectionAdapter.Callbacks, SwitchAccountManager.CallBack, ReLoginCallBack {
    /**
     * initView binds the section views; in the other section, the title, description and divider
     * are shown or hidden together.
     */
    protected RecyclerView mCurrentConnectionsRecycleView;
    protected RecyclerView mOtherConnectionsRecyclerView;
    protected TextView mCurrentConnectionsTitle;
    protected TextView mOtherConnectionsTitle;
    protected TextView mOtherConnectionDescribe;
    protected View mOtherConnectionDivider;

    /**
     * Holds the record from the latest tap, so onFail can report errors against it and onReLogin
     * can retry it; onCancel clears it.
     */
    protected HistoryRecord mHistoryRecord;

    protected ProgressDialogManager mProgressDialogManager;
    /**
     * Optional subclass listener, run after the manager is released when the progress dialog is
     * cancelled.
     */
    private DialogInterface.OnCancelListener mDialogCancelListener;

    private ShareHistoryManager mShareHistoryManager;
    private AllConnectionAdapter mCurrentConnectionsAdapter;
    private AllConnectionAdapter mOtherConnectionsAdapter;
    private LoginHandler mHandler;
    private SwitchAccountManager mSwitchAccountManager;

    /**
     * Default avatar color, derived from the record's account; subclasses may override it.
     */
    protected int getRecordAvatarColor(HistoryRecord record) {
        return AvatarColorUtil.getAvatarColor(record.getAccount(), this);
    }

    protected void setProgressDialogCancelListener(DialogInterface.OnCancelListener cancelListener) {
        mDialogCancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new LoginHandler(this);
        // The activity is both the CallBack and the Context, so every manager event lands in this
        // class or a subclass.
        mSwitchAccountManager = new SwitchAccountManager(this, this);
        mShareHistoryManager = ShareHistoryManager.getInstance(getApplicationContext());
        mCurrentConnectionsAdapter = new AllConnectionAdapter(this);
        mOtherConnectionsAdapter = new AllConnectionAdapter(this);

        mProgressDialogManager = new ProgressDialogManager(this);
        mProgressDialogManager.setProgressDialogCancelListener(this::onProgressDialogCanceled);
        // initView must come after the adapters are created, because it attaches both adapters to
        // their recycler views.
        initView();
    }

    /**
     * Releases the manager first, then forwards to the subclass listener if one was set.
     */
    protected void onProgressDialogCanceled(DialogInterface dialogInterface) {
        if (getSwitchAccountManager() != null) {
            getSwitchAccountManager().release();
        }
        if (mDialogCancelListener != null) {
            mDialogCancelListener.onCancel(dialogInterface);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // History is read again on every start, including returns from other screens.
        getAllHistories();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getSwitchAccountManager().release();
        mProgressDialogManager.release();
    }

    @Override
    public void onClickHistoryLogin(HistoryRecord record) {
        mHistoryRecord = record;
        // Recovery needs a non-empty address, a non-empty account and a non-null password, so an
        // empty password string still passes. A record that lacks any of these, such as one with
        // an account but a null password, goes to the new-connection screen instead.
        if (TextUtils.isEmpty(record.getUserInputAddress()) ||
                TextUtils.isEmpty(record.getAccount()) ||
                record.getPassword() == null) {
            ActivityUtil.navigateToNewConnectionActivity(this, record, getActivityCallBack().getNewConnectionActivityClass());
        } else {
            CertificateStorageManager.setIsLegalCertificate(true);
            // From here the result arrives through onCancel, onFail or the CallBack methods, and
            // each of the first two hides this dialog.
            mProgressDialogManager.showProgressDialog();
            getSwitchAccountManager().recoverConnection(record);
        }
    }

    @Override
    public void onCancel() {
        // Clearing the record makes a later onReLogin do nothing.
        mHistoryRecord = null;
        mProgressDialogManager.hideProgressDialog();
    }

    @Override
    public void onFail(Throwable throwable, boolean force) {
        mProgressDialogManager.hideProgressDialog();
        // The error is shown against the stored record, with the handler and the certificate and
        // new-connection activity classes passed along; force is forwarded unchanged.
        LoginErrorUtil.showErrorWithRecord(this, throwable, force, true,
                mHandler, mHistoryRecord,
                getActivityCallBack().getCertificateManageActivityClass(), getActivityCallBack().getNewConnectionActivityClass());
    }

    /**
     * SwitchAccountManager calls this when the flow is cancelled after cookies for a switch were
     * saved; the progress dialog manager is released before the alert appears.
     */
    @Override
    public void doShowCurrentIsLeavedAlertDialog() {
        mProgressDialogManager.release();
        ActivityUtil.showCurrentIsLeavedAlertDialog(this, getActivityCallBack().getHistoryLoginActivityClass(), getActivityCallBack().getLoginActivityClass());
    }

    @Override
    public void onReLogin() {
        // Retries the last tapped record through the same checks as a tap.
        if (mHistoryRecord != null) {
            onClickHistoryLogin(mHistoryRecord);
        }
    }

    /**
     * The record argument is not used; removeCurrent looks up the record from the current login
     * data.
     */
    @Override
    public void onClickCurrentRemove(HistoryRecord record) {
        showConfirmRemoveCurrentAlertDialog();
    }

    private void showConfirmRemoveCurrentAlertDialog() {
        // The dialog is not cancelable, so only its two buttons close it.
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_remove_connection_title)
                .setMessage(R.string.str_remove_connection_desc)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeCurrent();
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .setCancelable(false)
                .show();
    }

    private void removeCurrent() {
        // Returns quietly when nobody is logged in or the current login has no history record.
        if (getCurrentLoginData() == null)
            return;
        final HistoryRecord currentRecord = mShareHistoryManager.getHistory(getCurrentLoginData());
        if (currentRecord == null) {
            return;
        }

        // The base URL and cookie jar are captured before the subclass hook runs, and the logout
        // uses these captured values.
        final HttpUrl baseUrl = getCurrentLoginData().getBaseUrl();
        final CookieJar cookieJar = getSwitchAccountManager().getCookieJar();
        mProgressDialogManager.showLogoutProgressDialog();
        doTaskBeforeRemoveCurrent(new FlowController() {
            @Override
            public void proceed() {
                logoutCurrent(cookieJar, currentRecord, baseUrl);
            }

            @Override
            public void cancel() {
                mProgressDialogManager.hideLogoutProgressDialog();
            }
        });
    }

    /**
     * Logs out through the manager's cookie jar; when logout finishes, the record is removed and
     * the screen navigates away with jumpToLoginPage set to true.
     */
    private void logoutCurrent(CookieJar cookieJar, HistoryRecord currentRecord, HttpUrl baseUrl) {
        LogoutUtil.doLogout(cookieJar, baseUrl, getApplicationContext(), new RecoverConnectionManager.LogoutCallBack() {
            @Override
            public void onLogoutFinish() {
                onHandleLogoutFinish(currentRecord, true);
            }
        });
    }

    /**
     * Subclasses must call proceed to log out or cancel to abort; cancel hides the logout dialog,
     * and calling neither leaves that dialog on screen.
     */
    public abstract void doTaskBeforeRemoveCurrent(FlowController controller);

    /**
     * Shared end of both removal paths: it hides both progress dialogs, lets subclasses react,
     * then deletes the record. Only removal of the current login passes true, which leaves through
     * ActivityUtil.navigateWhenLogout.
     */
    public void onHandleLogoutFinish(HistoryRecord record, boolean jumpToLoginPage) {
        mProgressDialogManager.hideProgressDialog();
        mProgressDialogManager.hideLogoutProgressDialog();
        onHistoryRemovedAfterLogout(record);
        removeRecord(record);
        if (jumpToLoginPage) {
            ActivityUtil.navigateWhenLogout(this, getActivityCallBack().getHistoryLoginActivityClass(), getActivityCallBack().getLoginActivityClass());
        }
    }

    @Override
    public void onClickHistoryRemove(HistoryRecord record) {
        // Same confirmation as for the current record, but Delete leads to removeHistory for this
        // record.
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_remove_connection_title)
                .setMessage(R.string.str_remove_connection_desc)
                .setPositiveButton(R.string.delete, (dialog, which) -> removeHistory(record))
                .setNegativeButton(R.string.str_cancel, null)
                .setCancelable(false)
                .show();
    }

    private void removeHistory(HistoryRecord record) {
        Context context = getApplicationContext();
        CookieManager instance = CookieManager.getInstance(context);
        CookieData cookieData = instance.getCookieData(record);

        // A record with stored cookie data is logged out with that data first, while one without
        // it is removed at once; neither path navigates away.
        if (cookieData == null) {
            onHandleLogoutFinish(record, false);
        } else {
            LogoutUtil.doLogout(cookieData, context, () -> onHandleLogoutFinish(record, false));
        }
    }

    private void removeRecord(HistoryRecord record) {
        // Null is ignored. The current section is checked first and only that section's title is
        // updated; cookie data and history are deleted in both cases.
        if (record == null) {
            return;
        }
        if (mCurrentConnectionsAdapter.contain(record)) {
            mCurrentConnectionsAdapter.remove(record);
            updateCurrentConnectionsTitle();
        } else {
            mOtherConnectionsAdapter.remove(record);
            updateOtherConnectionsTitle();
        }
        CookieManager.getInstance(getApplicationContext()).removeCookieData(record);
        mShareHistoryManager.deleteHistory(record);
    }

    /**
     * Hides the title once the last item is gone; the recycler view's visibility is not touched
     * here.
     */
    private void updateCurrentConnectionsTitle() {
        if (mCurrentConnectionsAdapter.getItemCount() == 0) {
            mCurrentConnectionsTitle.setVisibility(View.GONE);
        } else {
            mCurrentConnectionsTitle.setVisibility(View.VISIBLE);
        }
    }

    private void updateOtherConnectionsTitle() {
        if (mOtherConnectionsAdapter.getItemCount() == 0) {
            mOtherConnectionsTitle.setVisibility(View.GONE);
            mOtherConnectionDescribe.setVisibility(View.GONE);
            mOtherConnectionDivider.setVisibility(View.GONE);
        } else {
            mOtherConnectionsTitle.setVisibility(View.VISIBLE);
            mOtherConnectionDescribe.setVisibility(View.VISIBLE);
            mOtherConnectionDivider.setVisibility(View.VISIBLE);
        }
    }


    private void initView() {
        setContentView(R.layout.activity_all_connection_sa);
        View rootView = this.getWindow().getDecorView().getRootView();
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        // The navigation button sends a back key down and then up through the root view, the pair
        // that makes one complete key press.
        toolbar.setNavigationOnClickListener(view -> {
            View v2 = view.getRootView();
            v2.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            v2.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        });
        KeyboardUtil.hideKeyboard(rootView);

        mCurrentConnectionsTitle = rootView.findViewById(R.id.current_connections_title);
        mCurrentConnectionsRecycleView = rootView.findViewById(R.id.current_connections_recycler_view);

        mCurrentConnectionsRecycleView.setAdapter(mCurrentConnectionsAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rootView.getContext(), R.drawable.divider);
        mCurrentConnectionsRecycleView.addItemDecoration(dividerItemDecoration);
        mCurrentConnectionsRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mCurrentConnectionsRecycleView.setNestedScrollingEnabled(false);

        mOtherConnectionsTitle = rootView.findViewById(R.id.other_connection_title);
        mOtherConnectionsRecyclerView = rootView.findViewById(R.id.other_connections_recycler_view);

        mOtherConnectionsRecyclerView.setAdapter(mOtherConnectionsAdapter);
        DividerItemDecoration otherDividerItemDecoration = new DividerItemDecoration(rootView.getContext(), R.drawable.divider);
        mOtherConnectionsRecyclerView.addItemDecoration(otherDividerItemDecoration);
        mOtherConnectionsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mOtherConnectionsRecyclerView.setNestedScrollingEnabled(false);

        rootView.findViewById(R.id.add_connection).setOnClickListener(view -> {
            ActivityUtil.navigateToNewConnectionActivity(this, (HistoryRecord) null, getActivityCallBack().getNewConnectionActivityClass());
        });

        mOtherConnectionDescribe = rootView.findViewById(R.id.other_connection_describe);
        mOtherConnectionDivider = rootView.findViewById(R.id.other_connection_divider);
    }

    /**
     * Sorts the history into the two sections. With records A (current login), B (has cookie data)
     * and C (has none), the current section gets A flagged as current with getCurrentRecordColor,
     * then B with its avatar color, and the other section gets C with badge 0 and the disabled
     * avatar color.
     */
    private void getAllHistories() {
        List<HistoryRecordWrapper> allCurrentRecords = new ArrayList<>();
        List<HistoryRecordWrapper> allOtherRecords = new ArrayList<>();
        CookieManager cookieManager = CookieManager.getInstance(getApplicationContext());
        List<HistoryRecord> allHistory = mShareHistoryManager.getAllHistory();
        HistoryRecord currentHistoryRecord = mShareHistoryManager.getHistory(getCurrentLoginData());
        int badgeNumber;
        int color;
        if (currentHistoryRecord != null) {
            badgeNumber = getRecordBadgeNumber(currentHistoryRecord);
            color = getCurrentRecordColor();
            allCurrentRecords.add(new HistoryRecordWrapper(currentHistoryRecord, badgeNumber, true, color));
            // Taking the current record out of the list keeps it from appearing twice in the loop
            // below.
            allHistory.remove(currentHistoryRecord);
        }

        for (HistoryRecord record : allHistory) {
            CookieData cookieData;
            cookieData = cookieManager.getCookieData(record);
            // Cookie data decides the section: records that have it join the current section,
            // unflagged.
            if (cookieData != null) {
                badgeNumber = getRecordBadgeNumber(record);
                color = getRecordAvatarColor(record);
                allCurrentRecords.add(new HistoryRecordWrapper(record, badgeNumber, false, color));
            } else {
                badgeNumber = 0;
                color = this.getApplicationContext().getResources().getColor(R.color.avatarColorUnable);
                allOtherRecords.add(new HistoryRecordWrapper(record, badgeNumber, false, color));
            }
        }

        // An empty section is hidden completely, title and list alike, and an adapter only
        // receives records when there are some.
        if (allCurrentRecords.size() == 0) {
            mCurrentConnectionsTitle.setVisibility(View.GONE);
            mCurrentConnectionsRecycleView.setVisibility(View.GONE);
        } else {
            mCurrentConnectionsTitle.setVisibility(View.VISIBLE);
            mCurrentConnectionsRecycleView.setVisibility(View.VISIBLE);
            mCurrentConnectionsAdapter.addAll(allCurrentRecords);
        }

        if (allOtherRecords.size() == 0) {
            mOtherConnectionsTitle.setVisibility(View.GONE);
            mOtherConnectionsRecyclerView.setVisibility(View.GONE);
            mOtherConnectionDescribe.setVisibility(View.GONE);
            mOtherConnectionDivider.setVisibility(View.GONE);
        } else {
            mOtherConnectionsTitle.setVisibility(View.VISIBLE);
            mOtherConnectionsRecyclerView.setVisibility(View.VISIBLE);
            mOtherConnectionDescribe.setVisibility(View.VISIBLE);
            mOtherConnectionDivider.setVisibility(View.VISIBLE);
            mOtherConnectionsAdapter.addAll(allOtherRecords);
        }
    }

    /**
     * Subclasses choose the avatar color for the current login's record.
     */
    public abstract int getCurrentRecordColor();

    /**
     * Badge count for records in the current section; it is 0 unless overridden.
     */
    protected int getRecordBadgeNumber(HistoryRecord record) {
        return 0;
    }

    /**
     * Hook called after logout and before the record leaves the lists, the cookie store and the
     * history; empty by default.
     */
    protected void onHistoryRemovedAfterLogout(HistoryRecord record) {

    }

    /**
     * Every use of the manager after onCreate's assignment goes through this getter, so an
     * override changes which manager is used and released.
     */
    protected SwitchAccountManager getSwitchAccountManager() {
        return mSwitchAccountManager;
    }
}
