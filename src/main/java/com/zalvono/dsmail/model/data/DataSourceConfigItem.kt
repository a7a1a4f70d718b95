package com.zalvono.dsmail.model.data

import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.net.vos.member.SettingNotificationConfigItemVo

data class DataSourceConfigItem(
    val dataSourceInfo: DataSourceInfo,
    val isEnabled: Boolean
) {
    companion object {
        fun getInstance(itemVo: SettingNotificationConfigItemVo): DataSourceConfigItem {
            // The first matching flag wins, so the order of these checks decides the type. No flag
            // gives generateByNone().
            val dataSourceInfo = when {
                itemVo.isMailbox -> {
                    DataSourceInfo.generateByMailbox(itemVo.id)
                }
                itemVo.isLabel -> {
                    DataSourceInfo.generateByLabel(itemVo.id)
                }
                itemVo.isStar -> {
                    DataSourceInfo.generateByStar()
                }
                itemVo.isImportant -> {
                    DataSourceInfo.generateByImportant()
                }
                else -> {
                    DataSourceInfo.generateByNone()
                }
            }
            return DataSourceConfigItem(dataSourceInfo, itemVo.isEnabled)
        }

        /**
         * Compute changed config items and reset removed config items to disabled
         */
        fun computeChangedConfigItems(
            oldConfigItems: List<DataSourceConfigItem>,
            newConfigItems: List<DataSourceConfigItem>
        ): List<DataSourceConfigItem> {
            val list = ArrayList<DataSourceConfigItem>()

            // First, put changed items into array
            val oldItemMap = mutableMapOf<DataSourceInfo, Boolean>()
            oldConfigItems.forEach {
                oldItemMap[it.dataSourceInfo] = it.isEnabled
            }

            val changedItems = newConfigItems.filter {config ->
                oldItemMap[config.dataSourceInfo].let {
                    // A source missing from the old config counts as disabled, so a newly added
                    // enabled item is a change.
                    config.isEnabled != (it ?: false)
                }
            }

            changedItems.forEach {
                list.add(it)
            }

            // Then, set "removed" items to "disabled" status

            // 1. Collect items present in the old config but missing from the new one
            val oldAllItems = newConfigItems.map { it.dataSourceInfo }
            val isToUseImportantMail = StatusManager.getAccountManagerInstance().isToUseImportantMail

            val allItems = oldConfigItems.map { it.dataSourceInfo }.subtract(oldAllItems).filter {
                // filter out important mail if it's not enabled
                isToUseImportantMail || !it.isForImportant
            }

            // 2. Turn off all items if old config item was enabled
            allItems.filter {
                // Only removed sources that were enabled are sent back as disabled. Example: old
                // {A on, B on, C off}, new {A off, D on} gives [A off, D on, B off].
                oldItemMap[it] ?: false
            }.forEach {
                list.add(DataSourceConfigItem(it, false))
            }

            return list
        }
    }
}
