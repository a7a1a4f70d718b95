/*
 * Builds one instance of each per-user manager for mailboxes, labels, contacts, calendars, search
 * history and PGP data, and hands those same instances to Dagger through its @Provides methods.
 * The constructor also wires the managers together. The FTS search history follows account config
 * changes. Mailbox, label and priority mailbox changes re-check the slide menu selection. Going to
 * the background calls clearAllPassPhrase. Initial loading is submitted to an executor once every
 * manager has been built.
 */
package com.zalvono.dsmail.injection.module

import android.content.Context
import com.zalvono.dsmail.model.calendar.CalendarManager
import com.zalvono.dsmail.model.calendar.invite.CalendarAttendeeManager
import com.zalvono.dsmail.model.calendar.sync.CalendarSyncManager
import com.zalvono.dsmail.model.contact.AbstractSynoContactManager
import com.zalvono.dsmail.model.contact.ContactManager
import com.zalvono.dsmail.model.contact.SynoContactManager
import com.zalvono.dsmail.model.data.search.FtsFilteredSearchHistory
import com.zalvono.dsmail.model.login.LoginManager
import com.zalvono.dsmail.model.pgp.PgpHistoryAccessManager
import com.zalvono.dsmail.model.pgp.PgpKeyManager
import com.zalvono.dsmail.model.runtime.AccountManager
import com.zalvono.dsmail.model.runtime.AccountManager.OnConfigChangeObserver
import com.zalvono.dsmail.model.runtime.LabelManager
import com.zalvono.dsmail.model.runtime.MailboxManager
import com.zalvono.dsmail.model.runtime.SlideMenuConfigManager
import com.zalvono.dsmail.util.PriorityMailboxManager
import com.zalvono.dsmail.util.request.InitializeRequestHelper
import com.zalvono.sylibx.passcode.PassCodeObserver
import dagger.Module
import dagger.Provides
import io.reactivex.disposables.Disposable

@Module
class UserModule(context: Context, loginManager: LoginManager, accountManager: AccountManager) {

    /**
     * Each field is assigned once in init, so every provider call for a type returns the same
     * object for the life of this module.
     */
    private val ftsFilteredSearchHistory: FtsFilteredSearchHistory
    private val slideMenuConfigManager: SlideMenuConfigManager
    private val mailboxManager: MailboxManager
    private val labelManager: LabelManager
    private val priorityMailboxManager: PriorityMailboxManager
    private val contactManager: ContactManager
    private val calendarManager: CalendarManager
    private val calendarAttendeeManager: CalendarAttendeeManager
    private val pgpKeyManager: PgpKeyManager
    private val pgpHistoryAccessManager: PgpHistoryAccessManager
    private val calendarSyncManager: CalendarSyncManager

    /**
     * Kept as fields to hold the subscriptions returned by subscribe in init.
     */
    private val disposableOnMailboxChange: Disposable
    private val disposableOnLabelChange: Disposable

    /**
     * Stored in a field so the module keeps a reference to the exact observer object passed to
     * registerOnConfigChange.
     */
    private val onConfigChangeObserver: OnConfigChangeObserver

    init {
        mailboxManager = MailboxManager(context)
        labelManager = LabelManager(context)
        priorityMailboxManager = PriorityMailboxManager()
        slideMenuConfigManager = SlideMenuConfigManager(context)
        // Starts from the account's current FTS flag, and the observer below keeps it in step
        // afterwards.
        ftsFilteredSearchHistory = FtsFilteredSearchHistory(context, accountManager.isFtsEnabled)

        contactManager = ContactManager(context, loginManager)
        calendarManager = CalendarManager(context)
        calendarAttendeeManager = CalendarAttendeeManager(context, contactManager)
        pgpKeyManager = PgpKeyManager(context)
        pgpHistoryAccessManager = PgpHistoryAccessManager()
        calendarSyncManager = CalendarSyncManager(context, loginManager)

        onConfigChangeObserver = object : OnConfigChangeObserver {
            override fun onFtsChanged(isWithFts: Boolean) {
                ftsFilteredSearchHistory.updateIsWithFts(isWithFts)
            }
        }
        accountManager.registerOnConfigChange(onConfigChangeObserver)

        // Loading is handed to the shared initialization executor instead of being called inline,
        // so the managers above must all exist before this line runs.
        InitializeRequestHelper.INITIALIZATION_EXECUTOR.execute { loadData() }

        // A mailbox change can remove the mailbox the slide menu currently points to or has
        // expanded, so both are re-checked on every emission.
        disposableOnMailboxChange = mailboxManager.getObservableOnMailboxChange().subscribe {
            checkToDefaultIfCurrentSlideMenuConfigNotExist()
            slideMenuConfigManager.removeExpandedMailboxIfNotExist(mailboxManager)
        }

        disposableOnLabelChange = labelManager.observableOnLabelChange.subscribe {
            checkToDefaultIfCurrentSlideMenuConfigNotExist()
            slideMenuConfigManager.removeExpandedLabelIfNotExist(labelManager)
        }

        // The priority mailbox set can also hold the current selection, so its changes trigger the
        // same re-check, but with no expanded-item cleanup.
        priorityMailboxManager.liveDataOnPriorityMailboxChanged.observeForever {
            checkToDefaultIfCurrentSlideMenuConfigNotExist()
        }

        // Only the background transition acts; onForeground is intentionally empty.
        PassCodeObserver.registerAppCallback(object : PassCodeObserver.AppCallback {

            override fun onForeground() {
            }

            override fun onBackground() {
                pgpHistoryAccessManager.clearAllPassPhrase()
            }
        })
    }

    /**
     * Shared by the three change listeners; it passes all three managers so the check can see the
     * current mailboxes, labels and priority mailboxes together.
     */
    private fun checkToDefaultIfCurrentSlideMenuConfigNotExist() {
        slideMenuConfigManager.checkToDefaultIfCurrentNotExist(mailboxManager, labelManager, priorityMailboxManager)
    }

    /**
     * Runs as one task in sequence, so selectDefaultIfNecessary is called only after the mailbox
     * tree, labels and priority preference loads have returned.
     */
    private fun loadData() {
        ftsFilteredSearchHistory.loadSearchHistory()
        mailboxManager.loadMailboxTreeFromDb()
        labelManager.loadLabelFromDb()
        priorityMailboxManager.loadFromPreference()
        slideMenuConfigManager.selectDefaultIfNecessary()
        pgpKeyManager.loadPgpKeys()
        contactManager.loadFromMailPlus()
        calendarManager.loadCalendarFromStorage()
    }

    /**
     * None of the providers carries a scope annotation, yet each returns a stored field, so
     * injection sites share the instances created in init.
     */
    @Provides
    fun provideFtsFilteredSearchHistory(): FtsFilteredSearchHistory {
        return ftsFilteredSearchHistory
    }

    @Provides
    fun provideSlideMenuConfigManager(): SlideMenuConfigManager {
        return slideMenuConfigManager
    }

    @Provides
    fun provideMailboxManager(): MailboxManager {
        return mailboxManager
    }

    @Provides
    fun provideLabelManager(): LabelManager {
        return labelManager
    }

    @Provides
    fun providePriorityMailboxManager(): PriorityMailboxManager {
        return priorityMailboxManager
    }

    @Provides
    fun provideContactManager(): ContactManager {
        return contactManager
    }

    /**
     * Served from contactManager rather than from a field of this module, so the object comes from
     * whatever contactManager holds at call time.
     */
    @Provides
    fun provideAbstractContactManager(): AbstractSynoContactManager {
        return contactManager.synoContactManager
    }

    /**
     * Also delegated to contactManager, through getContactPackageManager.
     */
    @Provides
    fun provideContactPackageManager(): SynoContactManager {
        return contactManager.getContactPackageManager()
    }

    @Provides
    fun provideCalendarManager(): CalendarManager {
        return calendarManager
    }

    @Provides
    fun provideCalendarAttendeeManager(): CalendarAttendeeManager {
        return calendarAttendeeManager
    }

    @Provides
    fun providePgpKeyManager(): PgpKeyManager {
        return pgpKeyManager
    }

    @Provides
    fun providePgpHistoryAccessManager(): PgpHistoryAccessManager {
        return pgpHistoryAccessManager
    }

    @Provides
    fun provideCalendarSyncManager(): CalendarSyncManager {
        return calendarSyncManager
    }
}
