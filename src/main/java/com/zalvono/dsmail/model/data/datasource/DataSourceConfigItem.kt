/*
 * Pairs a data source with an enabled flag for notification settings, built from a settings value
 * object. It also compares two such lists and returns only the entries whose enabled state
 * changed, reporting enabled sources that were dropped as disabled.
 */
package com.zalvono.dsmail.model.data.datasource

import com.zalvono.dsmail.net.vos.member.SettingNotificationConfigItemVo

data class DataSourceConfigItem(
        val dataSourceInfo: DataSourceInfo, val isEnabled: Boolean) {

    companion object {
        /**
         * Flags are checked in the order mailbox, label, star, so an item with several set takes
         * the first. An item with none set maps to the None source.
         */
        fun getInstance(itemVo: SettingNotificationConfigItemVo): DataSourceConfigItem {
            val info: DataSourceInfo
            when {
                itemVo.isMailbox -> {
                    info = DataSourceInfo.generateByMailbox(itemVo.id)
                }

                itemVo.isLabel -> {
                    info = DataSourceInfo.generateByLabel(itemVo.id)
                }

                itemVo.isStar -> {
                    info = DataSourceInfo.generateByStar()
                }

                else -> {
                    info = DataSourceInfo.generateByNone()
                }
            }
            return DataSourceConfigItem(info, itemVo.isEnabled)
        }

        fun computeChangedConfigItems(oldConfigItems: List<DataSourceConfigItem>,
                                      newConfigItems: List<DataSourceConfigItem>): List<DataSourceConfigItem> {
            val changedConfigItems = ArrayList<DataSourceConfigItem>()

            val isOldEnabledMap = HashMap<DataSourceInfo, Boolean>()

            oldConfigItems.forEach { item ->
                isOldEnabledMap[item.dataSourceInfo] = item.isEnabled
            }
            // A source missing from the old list counts as disabled, so a new enabled entry is
            // reported and a new disabled one is not.
            newConfigItems.filterNot { item ->
                item.isEnabled == isOldEnabledMap[item.dataSourceInfo] ?: false
            }.forEach { item ->
                changedConfigItems.add(item)
            }

            val newDataSourceInfos = newConfigItems.map { item -> item.dataSourceInfo }
            val oldDataSourceInfos = oldConfigItems.map { item -> item.dataSourceInfo }
            // subtract returns a set, so duplicates collapse; for example, old [A on, B on] and
            // new [A off, C on] yield [A off, C on, B off].
            oldDataSourceInfos.subtract(newDataSourceInfos)
                    .filter { info -> isOldEnabledMap[info] ?: false }
                    .forEach {
                        changedConfigItems.add(DataSourceConfigItem(it, false))
                    }

            return changedConfigItems
        }
    }
}
