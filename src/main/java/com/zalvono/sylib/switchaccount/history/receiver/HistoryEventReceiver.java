/*
 * Concrete receiver that checks incoming history records and passes them to the
 * DistributeSyncStorage singleton. The context from each broadcast is stored before the base class
 * dispatches, because every hook needs it. Records with an empty user input address or account are
 * dropped. A delete for a connected record can first keep the record as invisible history, then
 * logs out with the stored cookie data and removes it. A send-all list is filtered in place before
 * it is passed on.
 */
package com.zalvono.sylib.switchaccount.history.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalvono.sylibx.switchaccount.core.history.DistributeSyncStorage;
import com.zalvono.sylibx.switchaccount.core.history.manager.InvisibleHistoryManager;
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord;
import com.zalvono.sylibx.switchaccount.core.history.model.ShareHistoryData;
import com.zalvono.sylibx.switchaccount.core.history.model.ShareHistoryDataList;
import com.zalvono.sylibx.switchaccount.core.manager.CookieManager;
import com.zalvono.sylibx.switchaccount.core.manager.other.util.LogoutUtil;
import com.zalvono.sylib.switchaccount.login.util.PackageUtil;

import java.util.ListIterator;

/**
 * Receives shared history broadcasts and forwards them to {@link DistributeSyncStorage}.
 */
public class HistoryEventReceiver extends AbstractHistoryEventReceiver {

    /**
     * Overwritten on every broadcast and read by all hooks; it holds whichever context arrived
     * most recently.
     */
    Context mContext;

    @Override
    public void onReceive (Context context, Intent intent) {
        // Must be set before the super call, because the base class invokes the hooks
        // synchronously inside it.
        mContext = context;
        super.onReceive (context, intent);
    }

    @Override
    public void handleAddOrUpdate (HistoryRecord historyRecord, String synoApp) {
        // For example, a record with address "nas.local" and an empty account is dropped here
        // without any call to storage.
        if (!TextUtils.isEmpty (historyRecord.getUserInputAddress ())
                && !TextUtils.isEmpty (historyRecord.getAccount ())) {
            DistributeSyncStorage.getInstance(mContext).onReceiveAddOrUpdate(historyRecord);
        }
    }

    @Override
    public void handleDeleteOneWithConnection (HistoryRecord historyRecord) {
        //optionally keep as deleted history, then log out and remove cookie
        InvisibleHistoryManager invisibleHistoryManager = InvisibleHistoryManager.getInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance(mContext);
        if (!TextUtils.isEmpty (historyRecord.getUserInputAddress ())
                && !TextUtils.isEmpty (historyRecord.getAccount ())) {
            // The record is copied to invisible history only when PackageUtil reports that deleted
            // records should be kept.
            if (PackageUtil.isKeepDeletedHistoryRecord(mContext)) {
                invisibleHistoryManager.addHistory (historyRecord);
            }
            // The cookie data is read for logout before removeCookieData discards it for this
            // record.
            LogoutUtil.doLogout(cookieManager.getCookieData(historyRecord), mContext, null);
            cookieManager.removeCookieData(historyRecord);
            DistributeSyncStorage.getInstance(mContext).onReceiveDeleteOne(historyRecord);
        }
    }

    @Override
    public void handleDeleteOneWithoutConnection (HistoryRecord historyRecord) {
        if (!TextUtils.isEmpty (historyRecord.getUserInputAddress ())
                && !TextUtils.isEmpty (historyRecord.getAccount ())) {
            DistributeSyncStorage.getInstance(mContext).onReceiveDeleteOne(historyRecord);
        }
    }

    @Override
    public void handleRequestAll (String synoApp) {
        DistributeSyncStorage.getInstance(mContext).onReceiveRequestAll(synoApp);
    }

    @Override
    public void handleSendAll (ShareHistoryDataList shareHistoryDataList) {
        // Typed as HistoryEventListener, so DistributeSyncStorage has to implement that interface.
        HistoryEventListener listener = DistributeSyncStorage.getInstance(mContext);
        // Entries are removed through the iterator from the list inside the received object, so
        // that list must support removal.
        ListIterator<ShareHistoryData> iter = shareHistoryDataList.getShareHistories ().listIterator ();
        while (iter.hasNext ()) {
            ShareHistoryData shareHistoryData = iter.next();
            // For example, [valid, null, entry with an empty account] is reduced to [valid].
            if (shareHistoryData == null || TextUtils.isEmpty (shareHistoryData.getUserInputAddress ())
                    || TextUtils.isEmpty (shareHistoryData.getAccount ())) {
                iter.remove ();
            }
        }
        // The listener receives the same object, now holding only entries with both an address and
        // an account.
        listener.onReceiveSendAll(shareHistoryDataList);
    }
}
