/*
 * Persists thread changes through ThreadUtils, scoped by the data source info inherited from the
 * base class. Each public operation returns early on a null list before touching the database, and
 * insert and remove also skip empty lists. Insert and update both go through insertOrUpdateThread,
 * while replace swaps all threads of the current data source.
 */
package com.zalvono.dsmail.model.data.set;

import android.content.Context;

import com.zalvono.dsmail.model.data.thread.MessageThread;
import com.zalvono.dsmail.providers.util.ThreadUtils;

import java.util.List;

public class DbDataSetController extends AbsDataSetController {

    private Context mContext;

    public DbDataSetController(Context context) {
        mContext = context;
    }

    @Override
    public void insert(List<MessageThread> threadList, int totalCount) {
        insertThreadListInDb(threadList);
        updateTotalCount(totalCount);
    }

    @Override
    public void replace(List<MessageThread> threadList, int totalCount, boolean isClearNextPageTime) {
        replaceThreadListInDb(threadList);
        updateTotalCount(totalCount);
    }

    @Override
    public void update(List<MessageThread> threadList) {
        updateThreadListInDb(threadList);
    }

    @Override
    public void remove(List<Long> threadIdList) {
        removeThreadListInDb(threadIdList);
    }

    private void insertThreadListInDb(List<MessageThread> threadList) {
        // A null or empty list returns early, so no database call is made.
        if (threadList == null || threadList.size() <= 0) {
            return;
        }

        ThreadUtils.insertOrUpdateThread(mContext, threadList);
    }

    private void replaceThreadListInDb(List<MessageThread> threadList) {
        if (threadList == null) {
            return;
        }
        // Passes getDataSourceInfo so only threads of this controller's data source are replaced;
        // an empty list still reaches ThreadUtils, unlike with insert.
        ThreadUtils.replaceAllThreadByDataSource(mContext, getDataSourceInfo(), threadList);
    }

    private void updateThreadListInDb(List<MessageThread> threadList) {
        if (threadList == null) {
            return;
        }
        ThreadUtils.insertOrUpdateThread(mContext, threadList);
    }

    private void removeThreadListInDb(List<Long> set) {
        if (set == null || set.size() == 0) {
            return;
        }
        ThreadUtils.deleteThread(mContext, set);
    }

    private void updateTotalCount(int totalCount) {
        // Total count is not stored yet
    }
}
