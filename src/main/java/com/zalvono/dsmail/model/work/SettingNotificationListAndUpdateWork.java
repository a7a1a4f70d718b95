/*
 * Builds on the notification settings list request. After the list is parsed, it writes the
 * server's data source configuration into the user's NewMailSourceConfigManager and marks that
 * configuration as synced.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.model.data.DataSourceConfigItem;
import com.zalvono.dsmail.model.runtime.NewMailSourceConfigManager;
import com.zalvono.dsmail.net.vos.response.SettingNotificationListResponseVo;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.List;

public class SettingNotificationListAndUpdateWork extends SettingNotificationListWork {

	public SettingNotificationListAndUpdateWork(WorkEnvironment workEnvironment) {
		super(workEnvironment);
	}

	@Override
	protected void onHandleResponse(SettingNotificationListResponseVo response) {
		// The parent handles the response first, so getDataSourceConfigItems below returns the
		// items from this reply.
		super.onHandleResponse(response);

		List<DataSourceConfigItem> configItems = getDataSourceConfigItems();
		NewMailSourceConfigManager manager = App.getInstance().getUserComponent().newMailSourceConfigManager();

		manager.updateDataSourceConfig(configItems);
		// The synced flag is set only after the configuration has been updated.
		manager.setHasSyncConfigToServer(true);
	}
}
