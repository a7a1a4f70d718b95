/*
 * Builds a fixed chain of six steps that refresh supporting data, one per WorkType entry in
 * declaration order: AI permission, contacts, calendar accounts, the user's own mail account, the
 * time zone list and stickers. Each step reads server support flags or the calendar plugin state
 * at the moment it is prepared. When the feature is off, the step becomes a DummyWork, so the step
 * count never changes. The contact step is never skipped; it only chooses between two different
 * fetch works.
 */
package com.zalvono.dsmail.model.work

import com.zalvono.dsmail.model.calendar.CalendarPluginUtils
import com.zalvono.dsmail.model.calendar.CalendarPreferenceUtils
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.model.work.ai.AICheckPermissionWork
import com.zalvono.dsmail.model.work.calendar.CalendarAccountListWork
import com.zalvono.dsmail.model.work.calendar.TimeZoneListWork
import com.zalvono.dsmail.model.work.contact.ContactListComplexWork
import com.zalvono.dsmail.model.work.contact.MailContactAllFetchAndUpdateWork
import com.zalvono.dsmail.model.work.sas.PersonalMailAccountGetWork
import com.zalvono.dsmail.model.work.sticker.StickerComplexWork
import com.zalvono.sylib.syapi.webapi.work.AbstractSequentialWork
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.DummyWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

/**
 * It fetches the additional data required when the application enters the foreground.
 */
class AdditionalDataFetchWork(workEnvironment: WorkEnvironment) : AbstractSequentialWork<Unit>(workEnvironment) {
    /**
     * Entry order is the run order, because workTypes is built from entries and each index maps
     * directly to an entry.
     */
    private enum class WorkType {
        AIConsolePermission,
        ContactFetch,
        AccountFetch,
        SelfMailAccount,
        TimeZone,
        Sticker
    }

    private val workTypes = WorkType.entries.toTypedArray()

    /**
     * Always six here, so the valid indices are 0 to 5.
     */
    override fun getWorkCount(): Int {
        return workTypes.size
    }

    /**
     * prevWork is not read, so the choice for each index depends only on global flags and
     * preferences at preparation time.
     */
    override fun onPrepareRequestWork(index: Int, prevWork: AbstractWork<*>?): AbstractWork<*> {
        return when (workTypes[index]) {
            WorkType.AIConsolePermission -> if (MailPlusServerInfoManager.isSupportAIPermission) {
                AICheckPermissionWork(workEnvironment)
            } else {
                DummyWork(workEnvironment)
            }

            // Servers with the contact package use ContactListComplexWork; all others fall back to
            // MailContactAllFetchAndUpdateWork.
            WorkType.ContactFetch -> if (MailPlusServerInfoManager.isSupportContactPackage) {
                ContactListComplexWork(workEnvironment)
            } else {
                MailContactAllFetchAndUpdateWork(workEnvironment)
            }

            WorkType.AccountFetch -> if (CalendarPluginUtils.isCalendarPluginEnabled(workEnvironment)) {
                CalendarAccountListWork(workEnvironment)
            } else {
                DummyWork(workEnvironment)
            }

            WorkType.SelfMailAccount -> if (CalendarPluginUtils.isCalendarPluginEnabled(workEnvironment)) {
                PersonalMailAccountGetWork(workEnvironment)
            } else {
                DummyWork(workEnvironment)
            }

            // The time zone list is fetched only while the plugin is enabled and no time zone is
            // stored yet. Once the preferences contain one, this step turns into a DummyWork.
            WorkType.TimeZone -> if (CalendarPluginUtils.isCalendarPluginEnabled(workEnvironment) && !CalendarPreferenceUtils.containsTimeZone(
                    workEnvironment
                )
            ) {
                TimeZoneListWork(workEnvironment)
            } else {
                // The elvis operator applies to the whole if expression, so the null branch still
                // yields a DummyWork and the step is never null.
                null
            } ?: DummyWork(workEnvironment)

            // Stickers are fetched unconditionally.
            WorkType.Sticker -> StickerComplexWork(workEnvironment)
        }
    }
}
