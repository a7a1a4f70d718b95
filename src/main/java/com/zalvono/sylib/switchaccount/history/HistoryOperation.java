/*
 * Contract for a store of login history records. It covers lookup by a record's hash code or by
 * address, account and scheme, listing, saving one or many, deleting, and asking other apps for
 * their history with a completion callback.
 */
package com.zalvono.sylib.switchaccount.history;

import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord;
import com.zalvono.sylibx.switchaccount.core.history.interfaces.HistoryQueryListener;

import java.util.List;

public interface HistoryOperation {
    HistoryRecord getHistory(int hashCode);

    List<HistoryRecord> getAllHistory();

    HistoryRecord getHistory(final String userInputAddress,
                             final String username,
                             boolean isHttps);

    void saveHistory(HistoryRecord item);

    void saveAllHistory(List<HistoryRecord> items);

    void deleteHistory(HistoryRecord itemToDelete);

    void queryHistoryFromSynoApps(HistoryQueryListener listener);
}
