/*
 * Declares the per-user subcomponent, created through TopManagerComponent.plus with a UserModule.
 * It exposes mail, label, PGP, search, contact and calendar managers. UserScope bindings are
 * shared within one UserComponent instance, and its two builder methods open child graphs for
 * MainActivity and for user fragments that inherit these objects.
 */
package com.zalvono.dsmail.injection.component;

import com.zalvono.dsmail.injection.module.UserModule;
import com.zalvono.dsmail.injection.scope.UserScope;
import com.zalvono.dsmail.model.calendar.CalendarManager;
import com.zalvono.dsmail.model.calendar.invite.CalendarAttendeeManager;
import com.zalvono.dsmail.model.calendar.sync.CalendarSyncManager;
import com.zalvono.dsmail.model.contact.ContactManager;
import com.zalvono.dsmail.model.data.search.FtsFilteredSearchHistory;
import com.zalvono.dsmail.model.pgp.PgpHistoryAccessManager;
import com.zalvono.dsmail.model.pgp.PgpKeyManager;
import com.zalvono.dsmail.model.runtime.LabelManager;
import com.zalvono.dsmail.model.runtime.MailboxManager;
import com.zalvono.dsmail.model.runtime.SlideMenuConfigManager;
import com.zalvono.dsmail.util.PriorityMailboxManager;

import dagger.Subcomponent;

@UserScope
@Subcomponent(
        modules = {UserModule.class}
)
public interface UserComponent {

    MailboxManager mailboxManager();

    PriorityMailboxManager priorityMailboxManager();

    LabelManager labelManager();

    SlideMenuConfigManager slideMenuConfigManager();

    PgpKeyManager pgpKeyManager();

    PgpHistoryAccessManager pgpHistoryAccessManager();

    FtsFilteredSearchHistory ftsFilteredSearchHistory();

    ContactManager contactManager();

    CalendarManager calendarManager();

    CalendarAttendeeManager calendarAttendeeManager();

    CalendarSyncManager calendarSyncManager();

    // Each call returns a new builder, and the activity must still be bound before build().
    MainActivitySubComponent.Builder generateMainActivitySubComponentBuilder();

    UserFragmentComponent.Builder generateUserFragmentComponentBuilder();
}
