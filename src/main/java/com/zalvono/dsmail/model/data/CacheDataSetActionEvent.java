/*
 * Lets a data-changed event edit the cached thread list of a DataSetController and keep the
 * removed threads for undo. updateDataSet copies the cached list and lets the subclass change it
 * in place. When the subclass reports a change, the total count shifts by the change in size, the
 * list is pushed back into the controller, and the threads that left are stored as the undo list.
 * undoCacheDataSet appends those threads again, restores the count and clears the undo list. For
 * example, 10 cached of 50 total becoming 7 gives a total of 47, and undo brings it back to 50.
 */
package com.zalvono.dsmail.model.data;

import com.zalvono.dsmail.model.data.thread.MessageThreadPreview;
import com.zalvono.dsmail.model.datachanged.IfDataChangedEvent;

import java.util.ArrayList;
import java.util.List;

public abstract class CacheDataSetActionEvent implements IfDataChangedEvent {
	/**
	 * When false, a change stores no undo threads, and any undo list already held is left as it
	 * was.
	 */
	public boolean shouldUpdateThreadListForUndo = true;

	private void replaceCacheDataSet(final DataSetController dataSetController, final List<MessageThreadPreview> list, final int totalCount) {
		dataSetController.updateDataSetForActionEvent(list, totalCount);
	}

	private DataSourceInfo getDataSourceInfo(final DataSetController dataSetController) {
		return dataSetController.getDataSourceInfo();
	}

	protected final void undoCacheDataSet(final DataSetController dataSetController) {
		// update data set
		final List<MessageThreadPreview> list = dataSetController.queryDataSet().getThreadList();
		int totalCount = dataSetController.queryTotalCount();

		final int oldCount = list.size();
		// Threads are appended at the end; the controller re-sorts by arrival time when the list
		// is set, so they return to their places.
		list.addAll(dataSetController.getMessageThreadListForUndo());
		final int newCount = list.size();
		int moreCount = newCount - oldCount;

		totalCount += moreCount;

		replaceCacheDataSet(dataSetController, list, totalCount);
		dataSetController.clearMessageThreadListForUndo();
	}

	@Override
	public void updateDataSet(final DataSetController dataSetController) {
		final List<MessageThreadPreview> list = dataSetController.queryDataSet().getThreadList();
		// The copy is taken before the subclass edits the list, so the threads that left can be
		// computed afterwards.
		final List<MessageThreadPreview> oldList  = new ArrayList<>(list);

		final DataSourceInfo dataSourceInfo = getDataSourceInfo(dataSetController);
		int totalCount = dataSetController.queryTotalCount();

		final int oldCount = list.size();
		final boolean isRemoved = updateThreadList(list, dataSourceInfo);
		if (isRemoved) {
			final int newCount = list.size();
			// Negative when threads were removed: going from 10 to 7 gives -3.
			int moreCount = newCount - oldCount;

			totalCount += moreCount;

			replaceCacheDataSet(dataSetController, list, totalCount);
			// removeAll leaves only the old entries that are no longer present, which become the
			// undo list.
			oldList.removeAll(list);
			if(shouldUpdateThreadListForUndo) {
				dataSetController.setMessageThreadListForUndo(oldList);
			}
		} else {
			// A false result discards any pending undo.
			dataSetController.clearMessageThreadListForUndo();
		}
	}

	protected abstract boolean updateThreadList(final List<MessageThreadPreview> threadList, final DataSourceInfo dataSourceInfo);

}
