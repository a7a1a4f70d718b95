/*
 * Runs two steps in a row. Step 0 lists the server's notification settings and keeps the items in
 * mDataSourceConfigItems. Step 1 compares them with the manager's original local list and sends
 * only the changed items. If step 0 produced nothing, or there is no user component, step 1
 * becomes a DummyWork.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.injection.component.UserComponent;
import com.zalvono.dsmail.model.data.DataSourceConfigItem;
import com.zalvono.dsmail.model.runtime.NewMailSourceConfigManager;
import com.zalvono.sylib.syapi.webapi.work.AbstractSequentialWork;
import com.zalvono.sylib.syapi.webapi.work.AbstractWork;
import com.zalvono.sylib.syapi.webapi.work.DummyWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.List;

/**
 * First gets the notification settings list from the server, then sends the items that differ from the original local settings to the server.
 */
public class SettingNotificationSyncOldToServerWork extends AbstractSequentialWork {
	/**
	 * Written by onDoneRequestWork after step 0 and read when step 1 is prepared.
	 */
	private List<DataSourceConfigItem> mDataSourceConfigItems;

	public SettingNotificationSyncOldToServerWork(WorkEnvironment workEnvironment) {
		super(workEnvironment);
	}

	@Override
	protected AbstractWork onPrepareRequestWork(int index, AbstractWork lastDoneWork) {
		AbstractWork work;
		UserComponent userComponent = App.getInstance().getUserComponent();
		WorkEnvironment workEnvironment = getWorkEnvironment();

		switch (index) {
			case 0:
				work = new SettingNotificationListWork(workEnvironment);
				break;
			case 1:
				// Null here means step 0 gave no items, so nothing is compared or sent.
				if (mDataSourceConfigItems != null) {
					if (userComponent != null) {
						NewMailSourceConfigManager newMailSourceConfigManager = userComponent.newMailSourceConfigManager();
						List<DataSourceConfigItem> originalDataSourceConfigItemList = newMailSourceConfigManager.getOriginalDataSourceConfigItemList();

						List<DataSourceConfigItem> configItemsToUpdate;
						// Only the items that differ between the server list and the original
						// local list are passed on to SettingNotificationSetWork.
						configItemsToUpdate = DataSourceConfigItem.computeChangedConfigItems(mDataSourceConfigItems, originalDataSourceConfigItemList);

						work = new SettingNotificationSetWork(workEnvironment, configItemsToUpdate);
					} else {
						work = new DummyWork(workEnvironment);
					}
				} else {
					work = new DummyWork(workEnvironment);
				}
				break;
			// No index beyond 1 is expected, because getWorkCount returns 2.
			default:
				work = new DummyWork(workEnvironment);
				break;
		}

		return work;
	}

	@Override
	protected boolean onDoneRequestWork(int index, AbstractWork doneWork) {
		// Both the index and the type are checked before casting, so a different work at index 0
		// leaves the field unset.
		if (index == 0 && doneWork instanceof SettingNotificationListWork) {
			mDataSourceConfigItems = ((SettingNotificationListWork) doneWork).getDataSourceConfigItems();
		}

		return super.onDoneRequestWork(index, doneWork);
	}

	@Override
	protected int getWorkCount() {
		// Two steps, with indexes 0 and 1. This must match the cases handled in
		// onPrepareRequestWork.
		return 2;
	}
}
