/*
 * Keeps the in-memory list of thread previews for one data source, newest first. Inserts,
 * replaces, updates and removes are mirrored to a DbDataSetController, and change events are
 * posted on this controller's own EventBus. Setting a data source clears the cache and loads rows
 * from the local database on a two-thread pool. Results that arrive through insert or replace have
 * local read and star overrides applied first, and local drafts are kept across replaces. A
 * SingleSubject reports whether a list was set for the current source. The undo list serves
 * CacheDataSetActionEvent, and load-more and refresh hand fetching to the cache manager.
 */
package com.zalvono.dsmail.model.data;

import android.content.Context;
import android.os.AsyncTask;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.zalvono.dsmail.Common;
import com.zalvono.dsmail.model.data.message.MessagePreview;
import com.zalvono.dsmail.model.data.set.AbsDataSetController;
import com.zalvono.dsmail.model.data.set.DbDataSetController;
import com.zalvono.dsmail.model.data.thread.MessageThread;
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview;
import com.zalvono.dsmail.model.datachanged.DataSetChangedEvent;
import com.zalvono.dsmail.model.datachanged.ThreadChangedEvent;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.providers.util.ThreadUtils;

import io.reactivex.Single;
import io.reactivex.subjects.SingleSubject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class DataSetController extends AbsDataSetController {
	/**
	 * Two fixed worker threads with an unbounded queue, so local loads from successive data-source
	 * changes can overlap.
	 */
	private static final Executor THREAD_DATA_EXECUTOR;

	static {
		THREAD_DATA_EXECUTOR = new ThreadPoolExecutor(2,
				2, 0L, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>());
	}

	private static final String LOG_TAG = DataSetController.class.getSimpleName();

	private Context mContext;
	private DbDataSetController mDbDataSetController;
	private EventBus mEventBus;

	/**
	 * Reported to callers as the total and may be larger than the cached list, since insert takes
	 * it as given.
	 */
	private int mTotalCount;

	/**
	 * Threads removed by the last action event, kept so that undoCacheDataSet can put them back.
	 */
	private final List<MessageThreadPreview> mMessageThreadListForUndo = new ArrayList<>();
	private final List<MessageThreadPreview> mMessageThreadList = new ArrayList<>();
	/**
	 * Read and star overrides keyed by message ID, applied to incoming threads before caching.
	 */
	private LocalModifiedDataMap<Long, Boolean> mLocalRead = new LocalModifiedDataMap<>();
	private LocalModifiedDataMap<Long, Boolean> mLocalStar = new LocalModifiedDataMap<>();

	/**
	 * Completed at most once per data source and replaced with a new subject on each clear.
	 */
	private SingleSubject<Boolean> mSubjectThreadListLoadOnce = SingleSubject.create();
	private boolean mIsInLoadMore = false;

	/**
	 * Records whether the cache was last filled by nothing yet (Init), local database rows (Local)
	 * or a replace (Remote).
	 */
	private DataLoadingType mDataLoadingType;

	public DataSetController(Context context) {
		mDataLoadingType = DataLoadingType.Init;
		mContext = context;
		mDbDataSetController = new DbDataSetController(context);
		// A separate bus instance rather than the default one, so only subscribers of this
		// controller receive its events.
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
	public void setDataSourceInfo(final DataSourceInfo dataSourceInfo) {
		// Clearing first keeps the previous source's threads out of view and completes the pending
		// subject.
		clearThreadListInternally();
		super.setDataSourceInfo(dataSourceInfo);
		mDbDataSetController.setDataSourceInfo(dataSourceInfo);

		setDataLoadingTypeToInit();

		new AsyncTask<Object, Void, List<MessageThreadPreview>>() {
			@Override
			protected List<MessageThreadPreview> doInBackground(final Object[] params) {
				final DataSourceInfo info = getDataSourceInfo();
				// Search sources skip the local load, so the cache stays empty until results are
				// inserted.
				if (!info.isForSearch()) {
					final List<MessageThreadPreview> list = ThreadUtils.queryMessageThreadPreviewListByDataSource(mContext, info);
					// A newer data source may have been set while the query ran.
					if (!info.equals(getDataSourceInfo())) {
						return null;
					}
					// If no replace has happened yet, the local rows become the whole list and the
					// count. Otherwise only local drafts from the database are merged on top of
					// the remote list.
					if (!mDataLoadingType.isRemoteLoaded()) {
						replaceThreadPreviewListInCache(list);
						setDataLoadingTypeToLocal();
						mTotalCount = list.size();
					} else {
						List<MessageThreadPreview> localThreadList = getLocalThreadList(list);
						insertThreadPreviewListInCache(localThreadList);
						mTotalCount += localThreadList.size();
					}
				}
				return null;
			}
		}.executeOnExecutor(THREAD_DATA_EXECUTOR);
		// Resets the load-more guard so the new source can request its first page.
		mIsInLoadMore = false;
	}

	public void clearThreadListWithoutNotify() {
		clearThreadListInternally();
	}

	private void clearThreadListInternally() {
		// Any subscriber still waiting on the old subject gets false before that subject is
		// dropped.
		if (!mSubjectThreadListLoadOnce.hasValue()) {
			mSubjectThreadListLoadOnce.onSuccess(false);
		}

		mSubjectThreadListLoadOnce = SingleSubject.create();
		synchronized (mMessageThreadList) {
			mMessageThreadList.clear();
		}
		mTotalCount = 0;
	}

	public boolean checkExist(long mailId) {
		synchronized (mMessageThreadList) {
			for (MessageThreadPreview messageThreadPreview : mMessageThreadList) {
				if (messageThreadPreview.getId() == mailId) {
					return true;
				}
			}
		}
		return false;
	}

	private List<MessageThreadPreview> getMessageThreadList() {
		synchronized (mMessageThreadList) {
			// Returns a copy, so callers can iterate without holding the lock.
			return new ArrayList<MessageThreadPreview>(mMessageThreadList);
		}
	}

	public void setLocalRead(final List<Long> mailIds, final boolean isRead) {
		for (long mailId : mailIds) {
			// A later call for the same mail ID overwrites the earlier value.
			mLocalRead.put(mailId, new LocalModifiedData<Boolean>(isRead));
		}
	}

	public void setLocalStar(final List<Long> mailIds, final boolean isStarred) {
		for (long mailId : mailIds) {
			mLocalStar.put(mailId, new LocalModifiedData<Boolean>(isStarred));
		}
	}

	/**
	 * Changes the messages in place; a null value means there is no local override for that
	 * message.
	 */
	private void updateWithLocalData(final List<MessageThread> list) {
		for (MessageThread messageThread : list) {
			List<MessagePreview> messagePreviewList = messageThread.getMessagePreviewList();
			for (MessagePreview messagePreview : messagePreviewList) {
				// Update read
				Boolean b = mLocalRead.getDataValue(messagePreview.getId());
				if (b != null) {
					messagePreview.setRead(b);
				}

				// Update star
				b = mLocalStar.getDataValue(messagePreview.getId());
				if (b != null) {
					messagePreview.setStarred(b);
				}
			}
		}
	}

    @Override
    public void insert(final List<MessageThread> list, final int totalCount) {
		updateWithLocalData(list);
        insertThreadListInCacheAndDb(list, totalCount);
    }

	private void insertThreadListInCacheAndDb(final List<MessageThread> list, final int totalCount) {
		// insert thread list in cache
		setTotalCount(totalCount);

		insertThreadListInCache(list);

		// insert thread list in db
		insertThreadListInDb(list, totalCount);
	}

	private void insertThreadListInCache(final List<MessageThread> list) {
		final List<MessageThreadPreview> toInsert = convertThreadListToThreadPreviewList(list);
		insertThreadPreviewListInCache(toInsert);
	}

	/**
	 * Merges the new entries with the old ones whose IDs are not among them, so an incoming thread
	 * wins over a cached one with the same ID; for example, cache {1,2,3} plus {3',4} gives
	 * {3',4,1,2}, which is then sorted. Returns the merged size.
	 */
	private int insertThreadPreviewListInCache(final List<MessageThreadPreview> toInsert) {
        final List<MessageThreadPreview> sortedList = new ArrayList<>(toInsert);
		synchronized (mMessageThreadList) {
			// getMessageThreadList locks the same list again, which Java's reentrant monitors
			// allow.
			final List<MessageThreadPreview> list = getMessageThreadList();

			Set<Long> tempList = new HashSet<>();
			for (MessageThreadPreview messageThreadPreview : toInsert){
				tempList.add(messageThreadPreview.getId());
			}

			for (MessageThreadPreview messageThreadPreview : list) {
				if (!tempList.contains(messageThreadPreview.getId())) {
					sortedList.add(messageThreadPreview);
				}
			}
			setMessageThreadList(sortedList); //sorted
		}

		triggerToNotifyDataSetChanged();
		return sortedList.size();
	}

	private void insertThreadListInDb(final List<MessageThread> list, final int totalCount) {
		mDbDataSetController.insert(list, totalCount);
	}

	@Override
	public void replace(final List<MessageThread> list, final int totalCount, final boolean async) {
		updateWithLocalData(list);
		replaceThreadListInCacheAndDb(list, totalCount, async);
	}

	private void replaceThreadListInCacheAndDb(final List<MessageThread> list, final int totalCount, final boolean async) {
		// replace thread list in cache
		List<MessageThreadPreview> localThreadList = getLocalThreadList(getMessageThreadList());
		setTotalCount(localThreadList.size() + totalCount);

		// The replace discards everything, so the drafts have to be inserted again afterwards.
		replaceThreadListInCache(list);
		insertThreadPreviewListInCache(localThreadList);

		// replace thread list in db
		if (async) {
			// The database write runs on a new thread while the cache is already updated.
			new Thread(() -> replaceThreadListInDb(list, totalCount)).start();
		} else {
			replaceThreadListInDb(list, totalCount);
		}
	}

	private void replaceThreadListInCache(final List<MessageThread> list) {
		final List<MessageThreadPreview> toReplace = convertThreadListToThreadPreviewList(list);
		replaceThreadPreviewListInCache(toReplace);
	}

	private List<MessageThreadPreview> getLocalThreadList(List<MessageThreadPreview> messageThreadList) {
		return new ArrayList<>(Collections2.filter(messageThreadList, new Predicate<MessageThreadPreview>() {
			@Override
			public boolean apply(MessageThreadPreview input) {
				return input.isLocalDraft();
			}
		}));
	}

	private void replaceThreadPreviewListInCache(final List<MessageThreadPreview> toReplace) {
		final List<MessageThreadPreview> sorted = new ArrayList<>(toReplace);
		setMessageThreadList(sorted);
		// Each path through here marks the cache as remote-loaded, including updates and action
		// events, so a later local load merges only drafts.
		setDataLoadingTypeToRemote();

		triggerToNotifyDataSetChanged();
	}

	private void replaceThreadListInDb(final List<MessageThread> list, final int totalCount) {
		mDbDataSetController.replace(list, totalCount);
	}

	/**
	 * Used by CacheDataSetActionEvent; the count is set before the list so that listeners notified
	 * by the replace see the new total.
	 */
	protected void updateDataSetForActionEvent(final List<MessageThreadPreview> list, final int totalCount) {
		mTotalCount = totalCount;
		replaceThreadPreviewListInCache(list);
	}

	@Override
	public void update(final List<MessageThread> list) {
		updateThreadListInCacheAndDb(list);
	}

	private void updateThreadListInCacheAndDb(final List<MessageThread> list) {
		// update thread list in cache
		updateThreadListInCache(list);

		// update thread list in db
		updateThreadListInDb(list);
	}

	private void updateThreadListInCache(final List<MessageThread> list) {
		final List<MessageThreadPreview> toUpdate = convertThreadListToThreadPreviewList(list);
		for (MessageThreadPreview messageThreadPreview : toUpdate) {
			// One ThreadChangedEvent is posted per thread before the cached list changes.
			getEventBus().post(new ThreadChangedEvent(messageThreadPreview));
		}
		updateThreadPreviewListInCache(toUpdate);
	}

	/**
	 * Only threads already cached are replaced; updates whose IDs are not in the cache are
	 * dropped.
	 */
	private void updateThreadPreviewListInCache(final List<MessageThreadPreview> toUpdate) {
		// update thread list in cache
		final List<MessageThreadPreview> updatedList = new ArrayList<>();

		final List<MessageThreadPreview> list = getMessageThreadList();
		for (final MessageThreadPreview thread : list) {
			final long id = thread.getId();

			MessageThreadPreview toAdd = thread;
			for (final MessageThreadPreview messageThreadPreview : toUpdate) {
				// if found
				if (messageThreadPreview.getId() == id) {
					toAdd = messageThreadPreview;
					break;
				}
			}

			updatedList.add(toAdd);
		}

		replaceThreadPreviewListInCache(updatedList);
	}

	private void updateThreadListInDb(final List<MessageThread> list) {
		mDbDataSetController.update(list);
	}

	@Override
	public void remove(final List<Long> removeList) {
		removeThreadListInCacheAndDb(removeList);
	}

	private void removeThreadListInCacheAndDb(final List<Long> removeList) {
		// remove thread list in cache
		removeThreadListInCache(removeList);

		// remove thread list in db
		removeThreadListInDb(removeList);
	}

	private void removeThreadListInCache(final List<Long> removeList) {
		// On a null or empty list the cache is untouched, but the database remove is still called
		// with it.
		if (removeList == null || removeList.size() == 0) {
			return;
		}

		final List<MessageThreadPreview> updatedList = new ArrayList<>();

		final List<MessageThreadPreview> list = getMessageThreadList();

		for (final MessageThreadPreview thread : list) {
			final long id = thread.getId();

			// contains boxes the ID and scans the whole list, so the cost grows with cache size
			// times removals.
			boolean existed = removeList.contains(id);

			if (existed) {
				// skip appending to update list to achieve remove effect.
				continue;
			}

			updatedList.add(thread);
		}

		// The total count is not reduced here.
		setMessageThreadList(updatedList);

		triggerToNotifyDataSetChanged();
	}

	private void setMessageThreadList(final List<MessageThreadPreview> list) {
		// sort
		final DataSourceInfo dataSourceInfo = getDataSourceInfo();
		// rhs is compared before lhs, which sorts by display arrival time, newest first.
		Collections.sort(list, (lhs, rhs) -> Long.compare(rhs.getDisplayArrivalTime(dataSourceInfo), lhs.getDisplayArrivalTime(dataSourceInfo)));

		// set list
		synchronized (mMessageThreadList) {
			mMessageThreadList.clear();
			mMessageThreadList.addAll(list);
		}

		// A SingleSubject ignores onSuccess once it has completed, so only the first list set for
		// each subject emits true.
		mSubjectThreadListLoadOnce.onSuccess(true);
	}

	public Single<Boolean> getSingleLoadOnce() {
		return mSubjectThreadListLoadOnce;
	}

	private void removeThreadListInDb(final List<Long> removeList) {
		mDbDataSetController.remove(removeList);
	}

	protected final List<MessageThreadPreview> getMessageThreadListForUndo() {
		// A copy, so callers cannot change the stored undo list.
		return new ArrayList<>(mMessageThreadListForUndo);
	}

	protected final void setMessageThreadListForUndo(final List<MessageThreadPreview> data) {
		mMessageThreadListForUndo.clear();
		mMessageThreadListForUndo.addAll(data);
	}

	protected final void clearMessageThreadListForUndo() {
		mMessageThreadListForUndo.clear();
	}

	public void triggerToLoadMore() {
		// The flag is set on the calling thread before the worker starts, and the finally block
		// clears it even if the fetch throws.
		if (mIsInLoadMore) {
			return;
		}

		// Request to fetch more history data.
		mIsInLoadMore = true;
		new Thread(() -> {
			try {
				fetchThreadList();
			} finally {
				mIsInLoadMore = false;
			}
		}).start();
	}

	@Override
	public QueryDataSetResult queryDataSet() {
		final List<MessageThreadPreview> list = getMessageThreadList();
		return new QueryDataSetResult(list, mTotalCount);
	}

	public MessageThreadPreview queryThread(final long id) {
		MessageThreadPreview result = null;

		final List<MessageThreadPreview> list = getMessageThreadList();
		for (final MessageThreadPreview t : list) {
			if (t.getId() == id) {
				result = t;
				break;
			}
		}

		return result;
	}

	private List<MessageThreadPreview> convertThreadListToThreadPreviewList(final List<MessageThread> list) {
		final DataSourceInfo dataSourceInfo = super.getDataSourceInfo();

		final Collection<MessageThreadPreview> collection = Collections2.transform(list,
				input -> MessageThreadPreview.generateInstanceForDataSource(dataSourceInfo, input));

		return new ArrayList<MessageThreadPreview>(collection);
	}

	private void setTotalCount(final int totalCount) {
		mTotalCount = totalCount;
	}

	private int getCurrentCachedCount() {
		return getMessageThreadList().size();
	}

	public int queryTotalCount() {
		return mTotalCount;
	}

	private void fetchThreadList() {
		int currentCount = getCurrentCachedCount();
		int fetchAllCount = Common.computeNextCountForSync(currentCount);
		// Load 80 threads at begin.
		final int MIN_LOAD_COUNT = 80;
		// The first page is 80 threads; later pages load the gap between the cached count and the
		// target from computeNextCountForSync. An empty cache loads 80 from offset 0.
		int loadCount = (currentCount == 0) ? MIN_LOAD_COUNT : fetchAllCount - currentCount;

		final DataSourceInfo dataSourceInfo = super.getDataSourceInfo();

		// The cached count serves as the offset for the next page.
		StatusManager.getCacheManagerInstance().loadThreadListByOffsetLimit(dataSourceInfo, currentCount, loadCount);
	}

	public void refresh() {
		final DataSourceInfo dataSourceInfo = super.getDataSourceInfo();
		StatusManager.getCacheManagerInstance().requestToLoadThreadListFirstTime(dataSourceInfo, null);
	}

	/**
	 * A snapshot of the list and the count; because the list is copied, callers such as
	 * CacheDataSetActionEvent can edit it without touching the cache.
	 */
	public static class QueryDataSetResult {
		private List<MessageThreadPreview> mMessageThreadList;
		private int mTotalCount;

		public QueryDataSetResult(final List<MessageThreadPreview> list, final int totalCount) {
			mMessageThreadList = new ArrayList<>(list);
			mTotalCount = totalCount;
		}

		public int getTotalCount() {
			return mTotalCount;
		}

		public List<MessageThreadPreview> getThreadList() {
			return mMessageThreadList;
		}
	}
}
