/*
 * Provides one shared access point to the stored connection history, delegating storage to the
 * HistoryOperation from DistributeSyncStorage and consulting CookieManager to rank records. Reads
 * and writes of the list are synchronized on the singleton, and null records or lists are dropped
 * before they reach the store. getRecommendHistory prefers a record with cookie data, then one
 * with a password, then the list's first entry.
 */
package com.zalvono.sylibx.switchaccount.core.history.manager;

import android.content.Context;
import android.text.TextUtils;

import com.zalvono.sylib.switchaccount.history.HistoryOperation;
import com.zalvono.sylibx.switchaccount.core.history.interfaces.HistoryQueryListener;
import com.zalvono.sylibx.switchaccount.core.history.model.ConnectionInfoProvider;
import com.zalvono.sylibx.switchaccount.core.history.DistributeSyncStorage;
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord;
import com.zalvono.sylibx.switchaccount.core.manager.CookieManager;

import java.util.List;

public class ShareHistoryManager {

    private HistoryOperation mHistoryOperationImpl;
    private static ShareHistoryManager sInstance;
    private CookieManager mCookieManager;

    /**
     * CookieManager gets the application context, while the store gets whatever context was passed
     * in.
     */
    private ShareHistoryManager(Context context) {
        mHistoryOperationImpl = DistributeSyncStorage.getInstance(context);
        mCookieManager = CookieManager.getInstance(context.getApplicationContext());
    }

    /**
     * Only the first caller's context is used; later contexts are ignored once the instance
     * exists.
     */
    public static synchronized ShareHistoryManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ShareHistoryManager(context);
        }
        return sInstance;
    }

    public void queryHistoryFromSynoApps(HistoryQueryListener listener) {
        mHistoryOperationImpl.queryHistoryFromSynoApps(listener);
    }

    public synchronized List<HistoryRecord> getAllHistory() {
        return mHistoryOperationImpl.getAllHistory();
    }

    public synchronized void saveHistory(HistoryRecord entry) {
        if (entry == null) {
            return;
        }
        mHistoryOperationImpl.saveHistory(entry);
    }

    public synchronized void saveAllHistory(List<HistoryRecord> list) {
        if (list == null) {
            return;
        }
        mHistoryOperationImpl.saveAllHistory(list);
    }

    public synchronized void deleteHistory(HistoryRecord target) {
        if (target == null) {
            return;
        }
        mHistoryOperationImpl.deleteHistory(target);
    }

    /**
     * Example: for [A with a password, B with cookie data] this returns B, because the whole
     * cookie pass runs before the password pass. An empty list gives null, and if nothing matches
     * and the first element is null, that null is returned.
     */
    public HistoryRecord getRecommendHistory() {
        List<HistoryRecord> historyList = getAllHistory();
        if (historyList.size() == 0) {
            return null;
        }
        HistoryRecord oldestHistory = historyList.get(0);
        for (HistoryRecord record : historyList) {
            if (record == null) {
                continue;
            }
            if (mCookieManager.getCookieData(record) != null) {
                return record;
            }
        }
        for (HistoryRecord record : historyList) {
            if (record == null) {
                continue;
            }
            if (record.getPassword() != null) {
                return record;
            }
        }
        return oldestHistory;
    }

    public HistoryRecord getHistory(ConnectionInfoProvider info) {
        // Both the account and the address must be present; the https flag is part of the lookup.
        if (info == null || info.getAccount() == null || info.getUserInputAddress() == null) {
            return null;
        }
        return mHistoryOperationImpl.getHistory(info.getUserInputAddress(), info.getAccount(), info.isHttps());
    }

    /**
     * pos is passed through unchecked, so range handling is up to the store.
     */
    public HistoryRecord getHistory(int pos) {
        return mHistoryOperationImpl.getHistory(pos);
    }

    public boolean containHistory(HistoryRecord info) {
        // Records with an empty address or account are never reported as stored, and the store is
        // not queried for them.
        if (info == null
                || TextUtils.isEmpty(info.getUserInputAddress())
                || TextUtils.isEmpty(info.getAccount())) {
            return false;
        }
        // List.contains compares using HistoryRecord.equals, not identity.
        return getAllHistory().contains(info);
    }
}
