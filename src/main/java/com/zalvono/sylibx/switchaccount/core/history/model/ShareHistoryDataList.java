/*
 * Keeps the shared history list and re-sorts it newest first after every add, update or delete.
 * addOrUpdateHistoryData keeps a single entry per address, account and scheme: an entry matching
 * an existing one updates it in place instead of being appended.
 */
package com.zalvono.sylibx.switchaccount.core.history.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareHistoryDataList {
    private List<ShareHistoryData> mShareHistories = new ArrayList<>();

    // This sort must be call to ensure the above object is also sorted
    public List<ShareHistoryData> getShareHistories() {
        // Returns the live list, not a copy, so changes made by the caller alter this object's
        // state.
        Collections.sort(mShareHistories);
        return mShareHistories;
    }

    public ShareHistoryData getShareHistoryData(String userInputAddress, String account, boolean isHttps) {
        for (ShareHistoryData shareHistoryData: mShareHistories) {
            // Uses the same match as ShareHistoryData.equals: case-insensitive address and
            // account, exact scheme. It returns the first hit, or null when nothing matches.
            if (shareHistoryData.getUserInputAddress().equalsIgnoreCase(userInputAddress) &&
                    shareHistoryData.getAccount().equalsIgnoreCase(account) &&
                    shareHistoryData.isHttps() == isHttps) {
                return shareHistoryData;
            }
        }

        return null;
    }

    public void addOrUpdateHistoryData(ShareHistoryData shareHistoryData) {
        if (shareHistoryData == null) {
            return;
        }
        if (mShareHistories.contains(shareHistoryData)) {
            // The stored entry keeps its original address and account casing and takes only
            // password, timestamp and service from the new data. For example, adding "NAS" when
            // "nas" exists updates the "nas" entry.
            updateHistoryData(getShareHistoryData(shareHistoryData), shareHistoryData);
        } else {
            mShareHistories.add(shareHistoryData);
        }
        Collections.sort(mShareHistories);
    }

    private void updateHistoryData(ShareHistoryData target, ShareHistoryData newHistoryData) {
        if (target != null && newHistoryData != null) {
            target.setPassword(newHistoryData.getPassword());
            target.setTimeStamp(newHistoryData.getTimeStamp());
            target.setSynoService(newHistoryData.getSynoService());
        }
    }

    public void deleteHistoryData(ShareHistoryData deleteData) {
        if (deleteData == null) {
            return;
        }

        // Removes the first element equal to deleteData, matched by address, account and scheme
        // only.
        mShareHistories.remove(deleteData);
        Collections.sort(mShareHistories);
    }

    public void clear() { mShareHistories.clear(); }

    private ShareHistoryData getShareHistoryData(ShareHistoryData shareHistoryData) {
        if (shareHistoryData == null) {
            return null;
        }
        return getShareHistoryData(shareHistoryData.getUserInputAddress(), shareHistoryData.getAccount(), shareHistoryData.isHttps());
    }
}
