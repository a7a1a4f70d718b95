/*
 * Launch action that carries the saved account record to switch to.
 */
package com.zalvono.dsmail

import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord

data class IntentActionSwitchAccount(val historyRecord: HistoryRecord) : IntentLaunchAction
