/*
 * Keeps an in-memory list of thread previews for one data source, sorted newest arrival first, and
 * posts DataSetChangedEvent and ThreadChangedEvent on a private EventBus. setDataSourceInfo clears
 * the list and starts a background database load. insert, replace, update and remove rewrite the
 * cached list first and then forward the same call to DbDataSetController. mMessageThreadList is
 * its own lock, and mDataLoadingType records whether the list came from the database or from
 * replace, so a late database load cannot overwrite newer data. getCompletableLoadOnce completes
 * the first time the list is set and fails if the list is cleared before that.
 */
package com.zalvono.dsmail.model.data;

import android.content.Context;
import android.os.AsyncTask;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.zalvono.dsmail.Common;
import com.zalvono.dsmail.model.data.set.AbsDataSetController;
import com.zalvono.dsmail.model.data.set.DbDataSetController;
import com.zalvono.dsmail.model.datachanged.DataSetChangedEvent;
import com.zalvono.dsmail.model.datachanged.ThreadChangedEvent;
import com.zalvono.dsmail.model.runtime.CacheManager;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.providers.util.ThreadUtils;

import io.reactivex.Completable;
import io.reactivex.subjects.CompletableSubject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class UiCacheDataSet extends AbsDataSetController {

    private static final String LOG_TAG = UiCacheDataSet.class.getSimpleName();

    /**
     * Static, so every instance shares one two-thread pool with an unbounded queue; loads for
     * different data sources can therefore run at the same time, which is why the load re-checks
     * the source before writing.
     */
    private static final Executor THREAD_DATA_EXECUTOR = new ThreadPoolExecutor(
            2, 2, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());

    /**
     * Undo snapshot touched only by the protected final accessors below; the getter hands out a
     * copy, never this list.
     */
    private final List<MessageThreadPreview> mMessageThreadListForUndo = new ArrayList<>();

    /**
     * Re-sorted by arrival time on every insert, replace and update, and used as the lock for
     * itself and for the mDataLoadingType changes made alongside it.
     */
    private final List<MessageThreadPreview> mMessageThreadList = new ArrayList<>();

    /**
     * Read flags the user changed locally, keyed by preview id; insert and replace copy them onto
     * incoming previews so server values do not undo them.
     */
    private LocalModifiedDataMap<Long, Boolean> mLocalRead = new LocalModifiedDataMap<>();

    private LocalModifiedDataMap<Long, Boolean> mLocalStar = new LocalModifiedDataMap<>();

    /**
     * Count shown to the UI, which can exceed the cached list size; it is set by loads,
     * updateTotalCount and updateDataSetForActionEvent, not derived from the list.
     */
    private int mTotalCount;

    private DbDataSetController mDbDataSetController;

    private Context mContext;

    private EventBus mEventBus;

    /**
     * Completes on the first setMessageThreadList; each clear fails an unfinished subject and
     * swaps in a new one, so waiters learn the list they waited for was discarded.
     */
    private CompletableSubject mSubjectThreadListLoadOnce = CompletableSubject.create();

    /**
     * Lets triggerToLoadMore skip a call while an earlier fetch thread is still running.
     */
    private boolean mIsInLoadMore = false;

    /**
     * Init after a source change, Local after the database load, Remote after any replace into the
     * cache.
     */
    private DataLoadingType mDataLoadingType = DataLoadingType.Init;

    public UiCacheDataSet(Context context) {
        mContext = context;
        mDbDataSetController = new DbDataSetController(context);
        // A separate bus, not the default one, so only subscribers of this data set receive its
        // events.
        mEventBus = EventBus.builder().build();
    }

    public EventBus getEventBus() {
        return mEventBus;
    }

    private void triggerToNotifyDataSetChanged() {
        mEventBus.post(new DataSetChangedEvent());
    }

    private void setDataLoadingTypeToInit() {
        mDataLoadingType = DataLoadingType.Init;
    }

    private void setDataLoadingTypeToLocal() {
        mDataLoadingType = DataLoadingType.Local;
    }

    private void setDataLoadingTypeToRemote() {
        mDataLoadingType = DataLoadingType.Remote;
    }

    @Override
    public void setDataSourceInfo(DataSourceInfo dataSourceInfo) {
        // Cleared before the new source is stored so previews of the old source never appear under
        // the new one; this also fails a pending load-once subject.
        clearThreadListInternally();
        super.setDataSourceInfo(dataSourceInfo);
        mDbDataSetController.setDataSourceInfo(dataSourceInfo);

        setDataLoadingTypeToInit();

        AsyncTask<Void, Void, List<MessageThreadPreview>> task = new AsyncTask<Void, Void, List<MessageThreadPreview>>() {
            @Override
            protected List<MessageThreadPreview> doInBackground(Void... params) {
                // Read at run time rather than captured, so the equality check below compares
                // against whatever source is current once the query returns.
                DataSourceInfo dataSourceInfo = UiCacheDataSet.super.getDataSourceInfo();
                if (!dataSourceInfo.isForSearch()) {
                    List<MessageThreadPreview> dbThreadPreviewList = ThreadUtils.queryMessageThreadPreviewListByDataSource(mContext, dataSourceInfo);
                    // A newer data source may have been set while the query ran.
                    if (!dataSourceInfo.equals(UiCacheDataSet.super.getDataSourceInfo())) {
                        return null;
                    }
                    // Drafts are picked out of the database rows here, before taking the lock,
                    // because they are what gets merged if remote data is already cached.
                    List<MessageThreadPreview> localList = getLocalThreadList(dbThreadPreviewList);

                    synchronized (mMessageThreadList) {
                        // When replace has already filled the cache, only the database drafts are
                        // merged in and added to the count; for example 50 cached and 3 drafts
                        // gives mTotalCount + 3. Otherwise the database rows become the whole list
                        // and count.
                        if (!mDataLoadingType.isRemoteLoaded()) {
                            replaceThreadPreviewListInCache(dbThreadPreviewList);
                            setDataLoadingTypeToLocal();
                            mTotalCount = dbThreadPreviewList.size();
                        } else {
                            insertThreadPreviewListInCache(localList);
                            mTotalCount += localList.size();
                        }
                    }
                }
                return null;
            }
        };

        task.executeOnExecutor(THREAD_DATA_EXECUTOR);

        // Reset so load-more can start at once for the new source even if a fetch for the previous
        // source is still running.
        mIsInLoadMore = false;
    }

    public void clearThreadList() {
        clearThreadListInternally();
        triggerToNotifyDataSetChanged();
    }

    private void clearThreadListInternally() {
        if (!mSubjectThreadListLoadOnce.hasComplete()) {
            mSubjectThreadListLoadOnce.onError(new Exception("Clear thread list is called."));
        }
        mSubjectThreadListLoadOnce = CompletableSubject.create();

        synchronized (mMessageThreadList) {
            mMessageThreadList.clear();
        }
        mTotalCount = 0;
    }

    /**
     * A later call for the same id overwrites the earlier entry; nothing here ever removes
     * entries.
     */
    public void setLocalRead(List<Long> previewId, boolean read) {
        for (long id : previewId) {
            mLocalRead.put(id, new LocalModifiedData<>(read));
        }
    }

    public void setLocalStar(List<Long> previewId, boolean star) {
        for (long id : previewId) {
            mLocalStar.put(id, new LocalModifiedData<>(star));
        }
    }

    /**
     * Mutates the previews in place; a null value means no local change for that id, so the server
     * value is kept.
     */
    private void updateWithLocalData(List<MessageThread> threadList) {
        for (MessageThread thread : threadList) {
            for (MessagePreview preview : thread.getMessagePreviewList()) {
                Boolean read = mLocalRead.getDataValue(preview.getId());
                if (read != null) {
                    preview.setRead(read);
                }

                Boolean star = mLocalStar.getDataValue(preview.getId());
                if (star != null) {
                    preview.setStarred(star);
                }
            }
        }
    }

    @Override
    public void insert(List<MessageThread> threadList, int totalCount) {
        updateWithLocalData(threadList);
        insertThreadListInCacheAndDb(threadList, totalCount);
    }

    private void insertThreadListInCacheAndDb(List<MessageThread> threadList, int totalCount) {
        // Each of the first two steps posts its own change event, so subscribers are notified
        // twice per insert.
        updateTotalCount(totalCount);
        insertThreadListInCache(threadList);
        insertThreadListInDb(threadList, totalCount);
    }

    protected void insertThreadListInCache(List<MessageThread> threadList) {
        List<MessageThreadPreview> addingThreadPreviewList = convertThreadListToThreadPreviewList(threadList);
        insertThreadPreviewListInCache(addingThreadPreviewList);
    }

    /**
     * Merge where incoming previews win over cached ones with the same id and cached ones not in
     * the input are appended to the argument list itself. Example: cache {1,2} plus incoming {2,3}
     * yields the new 2, 3 and the old 1, then sorted by arrival time.
     */
    private void insertThreadPreviewListInCache(List<MessageThreadPreview> addingThreadPreviewList) {
        List<MessageThreadPreview> currentCacheList = new ArrayList<>();

        // Only a snapshot is taken under the lock; merging and sorting run without holding it.
        synchronized (mMessageThreadList) {
            currentCacheList.addAll(mMessageThreadList);
        }

        Set<Long> addingThreadPreviewListIdSet = new HashSet<>();
        for (MessageThreadPreview preview : addingThreadPreviewList) {
            addingThreadPreviewListIdSet.add(preview.getId());
        }

        for (MessageThreadPreview preview : currentCacheList) {
            if (!addingThreadPreviewListIdSet.contains(preview.getId())) {
                addingThreadPreviewList.add(preview);
            }
        }

        // Collections.sort is stable, so previews with equal arrival times keep their merged
        // order.
        List<MessageThreadPreview> dataSetList = new ArrayList<>(addingThreadPreviewList);
        Collections.sort(dataSetList, new Comparator<MessageThreadPreview>() {
            @Override
            public int compare(MessageThreadPreview lhs, MessageThreadPreview rhs) {
                // Arguments swapped so later arrival times sort first.
                return Long.compare(rhs.getArrivalTime(), lhs.getArrivalTime());
            }
        });

        setMessageThreadList(dataSetList);
        triggerToNotifyDataSetChanged();

    }

    private void insertThreadListInDb(List<MessageThread> threadList, int totalCount) {
        mDbDataSetController.insert(threadList, totalCount);
    }

    @Override
    public void replace(final List<MessageThread> threadList, final int totalCount, boolean shouldExecuteInAsyncThread) {
        updateWithLocalData(threadList);
        replaceThreadListInCacheAndDb(threadList, totalCount, shouldExecuteInAsyncThread);
    }

    /**
     * Drafts are saved from the current cache and merged back on top of the new server list so a
     * replace does not drop them; the total adds them, e.g. 2 drafts and 120 from the server gives
     * 122. The database receives only the server threads and the server count.
     */
    private void replaceThreadListInCacheAndDb(final List<MessageThread> threadList, final int totalCount, boolean shouldExecuteInAsyncThread) {
        List<MessageThreadPreview> localList;
        synchronized (mMessageThreadList) {
            localList = getLocalThreadList(mMessageThreadList);
        }
        updateTotalCount(localList.size() + totalCount);
        replaceThreadListInCache(threadList);
        insertThreadPreviewListInCache(localList);

        // With the async option the database write runs on a new thread; the cache is already
        // updated, so readers see the new list before the write finishes.
        if (shouldExecuteInAsyncThread) {
            new Thread(() -> {
                replaceThreadListInDb(threadList, totalCount);
            }).start();
        } else {
            replaceThreadListInDb(threadList, totalCount);
        }
    }

    protected void replaceThreadListInCache(final List<MessageThread> threadList) {
        List<MessageThreadPreview> addingThreadPreviewList = convertThreadListToThreadPreviewList(threadList);
        replaceThreadPreviewListInCache(addingThreadPreviewList);
    }

    /**
     * Collections2.filter returns a live view, so it is copied into an ArrayList to detach the
     * result from the input list.
     */
    private List<MessageThreadPreview> getLocalThreadList(List<MessageThreadPreview> threadList) {
        Collection<MessageThreadPreview> localList = Collections2.filter(threadList, new Predicate<MessageThreadPreview>() {
            @Override
            public boolean apply(MessageThreadPreview input) {
                return input.isLocalDraft();
            }
        });
        return new ArrayList<>(localList);
    }

    /**
     * The list swap and the switch to Remote happen in one locked block, so queryThread never
     * pairs the new list with the old type. Update and action paths pass through here as well, so
     * they also mark the data Remote.
     */
    private void replaceThreadPreviewListInCache(List<MessageThreadPreview> addingThreadPreviewList) {
        List<MessageThreadPreview> dataSetList = new ArrayList<>(addingThreadPreviewList);
        Collections.sort(dataSetList, new Comparator<MessageThreadPreview>() {
            @Override
            public int compare(MessageThreadPreview lhs, MessageThreadPreview rhs) {
                return Long.compare(rhs.getArrivalTime(), lhs.getArrivalTime());
            }
        });

        synchronized (mMessageThreadList) {
            setMessageThreadList(dataSetList);
            setDataLoadingTypeToRemote();
        }
        triggerToNotifyDataSetChanged();
    }

    private void replaceThreadListInDb(List<MessageThread> threadList, int totalCount) {
        mDbDataSetController.replace(threadList, totalCount);
    }

    /**
     * Takes ready-made previews and a count; nothing is written to the database on this path.
     */
    protected void updateDataSetForActionEvent(List<MessageThreadPreview> messageThreadList, int totalCount) {
        mTotalCount = totalCount;
        replaceThreadPreviewListInCache(messageThreadList);
    }

    @Override
    public void update(List<MessageThread> threadList) {
        updateThreadListInCacheAndDb(threadList);
    }

    private void updateThreadListInCacheAndDb(List<MessageThread> threadList) {
        updateThreadListInCache(threadList);
        updateThreadListInDb(threadList);
    }

    /**
     * A ThreadChangedEvent is posted for each preview before the cached list is rewritten.
     */
    private void updateThreadListInCache(List<MessageThread> threadList) {
        List<MessageThreadPreview> updatingThreadPreview = convertThreadListToThreadPreviewList(threadList);
        for (MessageThreadPreview updatedPreview : updatingThreadPreview) {
            mEventBus.post(new ThreadChangedEvent(updatedPreview));
        }
        updateThreadPreviewListInCache(updatingThreadPreview);
    }

    /**
     * Only previews whose id is already cached get overwritten; incoming previews with no cached
     * match are not added. Each cached entry scans the whole input, so cost grows with both list
     * sizes.
     */
    private void updateThreadPreviewListInCache(List<MessageThreadPreview> addingThreadPreviewList) {
        List<MessageThreadPreview> currentCacheList = new ArrayList<>();
        List<Long> overwrittenIdList = new ArrayList<>();

        // replace the target which has same id
        synchronized (mMessageThreadList) {
            for (MessageThreadPreview currentPreview : mMessageThreadList) {
                MessageThreadPreview target = currentPreview;
                long targetId = currentPreview.getId();

                for (MessageThreadPreview addingPreview : addingThreadPreviewList) {
                    if (addingPreview.getId() == targetId) {
                        target = addingPreview;
                        overwrittenIdList.add(targetId);
                        break;
                    }
                }
                currentCacheList.add(target);
            }
        }

        replaceThreadPreviewListInCache(currentCacheList);
    }

    private void updateThreadListInDb(List<MessageThread> threadList) {
        mDbDataSetController.update(threadList);
    }

    @Override
    public void remove(List<Long> threadIdList) {
        removeThreadListInCacheAndDb(threadIdList);
    }

    private void removeThreadListInCacheAndDb(List<Long> threadIdList) {
        removeThreadListInCache(threadIdList);
        removeThreadListInDb(threadIdList);
    }

    /**
     * A null or empty id list returns with no event; the caller still passes the same list on to
     * the database.
     */
    private void removeThreadListInCache(List<Long> threadIdList) {
        if (threadIdList == null || threadIdList.size() == 0) {
            return;
        }

        List<MessageThreadPreview> currentCacheList = new ArrayList<>();
        synchronized (mMessageThreadList) {
            currentCacheList.addAll(mMessageThreadList);
        }

        List<MessageThreadPreview> newCacheList = new ArrayList<>();

        for (MessageThreadPreview preview : currentCacheList) {
            // List.contains is linear, so this loop costs cached size times id count.
            if (!threadIdList.contains(preview.getId())) {
                newCacheList.add(preview);
            }
        }

        setMessageThreadList(newCacheList);
        triggerToNotifyDataSetChanged();
    }

    /**
     * Cleared and refilled under the lock so a reader sees the old or the new list, never a
     * half-filled one. Calling onComplete again on an already completed subject has no further
     * effect.
     */
    private void setMessageThreadList(List<MessageThreadPreview> dataList) {
        synchronized (mMessageThreadList) {
            mMessageThreadList.clear();
            mMessageThreadList.addAll(dataList);
        }

        mSubjectThreadListLoadOnce.onComplete();
    }

    /**
     * A clear replaces the subject, so a caller that subscribed before the clear must fetch the
     * new one to wait for the next load.
     */
    public Completable getCompletableLoadOnce() {
        return mSubjectThreadListLoadOnce;
    }

    private void removeThreadListInDb(List<Long> threadIdList) {
        mDbDataSetController.remove(threadIdList);
    }

    protected final List<MessageThreadPreview> getMessageThreadListForUndo() {
        return new ArrayList<>(mMessageThreadListForUndo);
    }

    protected final void setMessageThreadListForUndo(List<MessageThreadPreview> messageThreadPreviewList) {
        mMessageThreadListForUndo.clear();
        mMessageThreadListForUndo.addAll(messageThreadPreviewList);
    }

    protected final void clearMessageThreadListForUndo() {
        mMessageThreadListForUndo.clear();
    }

    /**
     * The finally block clears the flag even when the fetch throws, so later calls are not blocked
     * for good.
     */
    public void triggerToLoadMore() {
        if (mIsInLoadMore) {
            return;
        }

        mIsInLoadMore = true;
        new Thread(() -> {
            try {
                fetchThreadList();
            } finally {
                mIsInLoadMore = false;
            }
        }).start();
    }

    /**
     * Returns a copy of the list plus mTotalCount, which need not equal the copy's size.
     */
    @Override
    public QueryDataSetResult queryDataSet() {
        List<MessageThreadPreview> msgList = new ArrayList<>();
        synchronized (mMessageThreadList) {
            msgList.addAll(mMessageThreadList);
        }
        return new QueryDataSetResult(msgList, mTotalCount);
    }

    /**
     * Init is returned whenever the id is not cached, whatever the real loading type, and the
     * preview is then null.
     */
    public QueryThreadResult queryThread(long id) {
        DataLoadingType dataLoadingType = DataLoadingType.Init;
        MessageThreadPreview messageThreadPreview = null;
        synchronized (mMessageThreadList) {
            for (MessageThreadPreview preview : mMessageThreadList) {
                if (preview.getId() == id) {
                    dataLoadingType = mDataLoadingType;
                    messageThreadPreview = preview;
                    break;
                }
            }
        }

        return new QueryThreadResult(messageThreadPreview, dataLoadingType);
    }

    /**
     * Previews are built for the current data source and returned as a modifiable ArrayList, which
     * the merge in insertThreadPreviewListInCache relies on when it appends cached entries.
     */
    private List<MessageThreadPreview> convertThreadListToThreadPreviewList(List<MessageThread> threadList) {
        DataSourceInfo dataSourceInfo = super.getDataSourceInfo();
        Collection<MessageThreadPreview> transformList = Collections2.transform(threadList,
                input -> MessageThreadPreview.generateInstanceForDataSource(dataSourceInfo, input));
        return new ArrayList<>(transformList);
    }

    protected void updateTotalCount(int totalCount) {
        mTotalCount = totalCount;
        triggerToNotifyDataSetChanged();
    }

    private int getCurrentCachedCount() {
        int currentCount;
        synchronized (mMessageThreadList) {
            currentCount = mMessageThreadList.size();
        }
        return currentCount;
    }

    public int queryTotalCount() {
        return mTotalCount;
    }

    /**
     * An empty cache asks for 80 threads from offset 0; otherwise the limit is what
     * Common.computeNextCountForSync returns minus the cached count, from offset equal to the
     * cached count, so if it returned 160 with 80 cached the request would be offset 80, limit 80.
     */
    private void fetchThreadList() {
        int currentCount = getCurrentCachedCount();
        int nextCount = Common.computeNextCountForSync(currentCount);
        nextCount = currentCount == 0 ? 80 : nextCount - currentCount;

        DataSourceInfo dataSourceInfo = super.getDataSourceInfo();
        StatusManager.getCacheManagerInstance().loadThreadListByOffsetLimit(dataSourceInfo, currentCount, nextCount);
    }

    /**
     * Asks the cache manager to run the first-time load again for the current data source, with a
     * fresh status handler.
     */
    public void refresh() {
        DataSourceInfo dataSourceInfo = super.getDataSourceInfo();
        StatusManager.getCacheManagerInstance().requestToLoadThreadListFirstTime(dataSourceInfo, new CacheManager.RequestStatusHandler<>());
    }

    /**
     * The constructor copies the list so later cache changes do not alter a result, but
     * getThreadList returns that internal copy itself, not another one.
     */
    public static class QueryDataSetResult {
        private List<MessageThreadPreview> mMessageThreadList;
        private int mTotalCount;

        public QueryDataSetResult(List<MessageThreadPreview> messageThreadList, int totalCount) {
            mMessageThreadList = new ArrayList<>(messageThreadList);
            mTotalCount = totalCount;
        }

        public int getTotalCount() {
            return mTotalCount;
        }

        public List<MessageThreadPreview> getThreadList() {
            return mMessageThreadList;
        }
    }

    /**
     * A non-static inner class, so each result keeps a reference to the UiCacheDataSet that made
     * it.
     */
    public class QueryThreadResult {
        private DataLoadingType mDataLoadingType;
        private MessageThreadPreview mMessageThreadPreview;

        public QueryThreadResult(MessageThreadPreview messageThreadPreview, DataLoadingType dataLoadingType) {
            mMessageThreadPreview = messageThreadPreview;
            mDataLoadingType = dataLoadingType;
        }

        public DataLoadingType getDataLoadingType() {
            return mDataLoadingType;
        }

        public MessageThreadPreview getMessageThreadPreview() {
            return mMessageThreadPreview;
        }
    }
}
