/*
 * Builds one URI matcher for the com.zalvono.dsmail.message authority that turns each supported
 * content URI shape into a ProviderCode constant. It also adds a helper that reads the last path
 * segment of a URI. The PATH_ constants are the segment texts the patterns are assembled from, so
 * editing a value changes which incoming URIs reach a code. sUriMatcher is filled once, inside
 * apply, when the object is first initialized. A caller matches a URI to get its code and, where
 * the argument is the final segment, can then call parseSingleValue with that shape's segment
 * count to read it.
 */
package com.zalvono.dsmail.providers.common

import android.content.UriMatcher
import android.net.Uri
import com.zalvono.dsmail.util.SynoUriMatcher

object ProviderMatcher {
    /**
     * Passed as the authority to every addURI call below, so each pattern is tied to this one
     * authority string.
     */
    const val AUTHORITY = "com.zalvono.dsmail.message"
    const val PATH_ALL_DAY = "all_day"
    const val PATH_BY_ID = "by_id"
    const val PATH_BY_IDENTIFY_KEY = "by_identify_key"
    const val PATH_BY_MAIL = "by_mail"
    const val PATH_BY_LIMIT = "by_limit"
    const val PATH_BY_MAX_TIME = "by_max_time"
    const val PATH_BY_MESSAGE = "by_message"
    const val PATH_BY_MIN_TIME = "by_min_time"
    const val PATH_BY_PATH = "by_path"
    const val PATH_BY_PART_ID = "by_part_id"
    const val PATH_BY_TIME = "by_time"
    const val PATH_BY_THREAD = "by_thread"
    const val PATH_BY_MAILBOX = "by_mailbox"
    const val PATH_BY_LABEL = "by_label"
    const val PATH_BY_STAR = "by_star"
    const val PATH_BY_FILTER = "by_filter"
    /**
     * Patterns use the value by_filter_id, not the constant's name, and a URI must spell that
     * segment exactly.
     */
    const val PATH_BY_FILTER_THREAD_DB_ID = "by_filter_id"
    const val PATH_BY_LOCAL_ATTACHMENT_FOLDER = "by_local_attachment_folder"
    const val PATH_BY_RFC_MESSAGE_ID = "by_rfc_message_id"
    const val PATH_BY_CATEGORY = "by_category"
    const val PATH_BY_NAME = "by_name"
    const val PATH_BY_ICAL_UID = "by_ical_uid"
    const val PATH_WITH_SAME_RFC_MESSAGE_ID = "with_same_rfc_message_id"
    const val PATH_STATUS = "status"
    const val PATH_SINGLE_MAILBOX = "mailbox"
    const val PATH_SINGLE_THREAD = "thread"
    const val PATH_SINGLE_LABEL = "label"
    const val PATH_SINGLE_MESSAGE = "message"
    const val PATH_SINGLE_STICKER = "sticker"
    const val PATH_SINGLE_ATTACHMENT = "attachment"
    const val PATH_SINGLE_LOCAL_ATTACHMENT = "local_attachment"
    const val PATH_SINGLE_LOCAL_DRAFT = "local_draft"
    const val PATH_SINGLE_LABEL_THREAD_REF = "label_thread_ref"
    const val PATH_SINGLE_FILTER_THREAD_REF = "filter_thread_ref"
    const val PATH_SINGLE_PROPERTY = "property"
    const val PATH_SINGLE_CALENDAR = "calendar"
    const val PATH_SINGLE_CALENDAR_EVENT = "calendar_event"
    const val PATH_SINGLE_CALENDAR_INVITE_EVENT = "calendar_invite_event"
    const val PATH_SINGLE_CALENDAR_DATE_TIME = "calendar_date_time"
    const val PATH_SINGLE_CALENDAR_LOCAL_EVENT_ID = "calendar_local_event_id"
    const val PATH_MANY_CALENDARS = "calendars"
    const val PATH_MANY_CALENDAR_DATE_TIMES = "calendar_date_times"
    const val PATH_CONVERT_EXACT_DATE_TIME = "convert_exact_date_time"
    const val PATH_CONVERT_AUTO_FILL_INFO = "convert_auto_fill_info"
    const val PATH_MANY_CALENDAR_NOTIFIES = "calendar_notifies"
    const val PATH_MANY_ATTACHMENTS = "attachments"
    const val PATH_MANY_LOCAL_ATTACHMENTS = "local_attachments"
    const val PATH_MANY_LABELS = "labels"
    const val PATH_MANY_MAILBOXES = "mailboxes"
    const val PATH_MANY_MESSAGES = "messages"
    const val PATH_MANY_MESSAGE_THREAD_PAIRS = "message_thread_pairs"
    const val PATH_MANY_STICKERS = "stickers"
    const val PATH_MANY_CALENDAR_EVENTS = "calendar_events"
    const val PATH_MANY_LABEL_THREAD_REFS = "label_thread_refs"
    const val PATH_MANY_FILTER_THREAD_REFS = "filter_thread_refs"
    const val PATH_MANY_THREADS = "threads"
    const val PATH_MANY_VIRTUAL_MAILBOXES = "virtual_mailboxes"
    const val PATH_MANY_PROPERTIES = "properties"
    const val PATH_MANY_PGP_KEYS = "pgp_keys"
    const val PATH_SINGLE_AI_SUMMARY = "ai_summary"
    const val PATH_MANY_AI_SUMMARIES = "ai_summaries"
    const val PATH_SINGLE_CONTACT = "contact"
    const val PATH_SINGLE_CONTACT_GROUP = "contact_group"
    const val PATH_SINGLE_CONTACT_GROUP_MEMBER = "contact_group_member"
    const val PATH_MANY_CONTACTS = "contacts"
    const val PATH_MANY_CONTACT_GROUPS = "contact_groups"
    const val PATH_MANY_CONTACT_GROUP_MEMBERS = "contact_group_members"

    // Mail Contacts
    const val PATH_SINGLE_MAIL_CONTACT = "mail_contact"
    const val PATH_SINGLE_MAIL_CONTACT_GROUP = "mail_contact_group"
    const val PATH_SINGLE_MAIL_CONTACT_GROUP_MEMBER = "mail_contact_group_member"
    const val PATH_MANY_MAIL_CONTACTS = "mail_contacts"
    const val PATH_MANY_MAIL_CONTACT_GROUPS = "mail_contact_groups"
    const val PATH_MANY_MAIL_CONTACT_GROUP_MEMBERS = "mail_contact_group_members"

    // Actions
    const val PATH__ACTION__MOVE_SINGLE_THREAD_TO_MAILBOX = "move_thread_to_mailbox"
    const val PATH__ACTION__QUERY_EDITABLE = "query_editable"
    const val PATH__ACTION__CLEAR_CALENDAR_EVENT_WITHOUT_DATE_TIME_ITEM = "clear_calendar_event_without_date_time_item"

    @JvmField
    val sUriMatcher = SynoUriMatcher(UriMatcher.NO_MATCH).apply {
        // Mailbox
        addURI(AUTHORITY, "$PATH_SINGLE_MAILBOX/#/", ProviderCode.SINGLE_MAILBOX)
        // The by_path form takes text. Because by_path is not digits, the mailbox/# pattern above
        // cannot claim a URI such as mailbox/by_path/INBOX.
        addURI(AUTHORITY, "$PATH_SINGLE_MAILBOX/$PATH_BY_PATH/*", ProviderCode.SINGLE_MAILBOX_BY_PATH)
        addURI(AUTHORITY, "$PATH_MANY_MAILBOXES", ProviderCode.MANY_MAILBOXES)

        // Virtual Mailbox
        addURI(
            AUTHORITY,
            "$PATH_MANY_VIRTUAL_MAILBOXES/",
            ProviderCode.MANY_VIRTUAL_MAILBOXES,
        )

        // Label
        addURI(AUTHORITY, "$PATH_SINGLE_LABEL/#/", ProviderCode.SINGLE_LABEL)
        addURI(AUTHORITY, "$PATH_MANY_LABELS", ProviderCode.MANY_LABELS)
        // labels/by_thread/# yields MANY_LABELS_BY_THREAD (502), while
        // label_thread_refs/by_thread/# further down yields MANY_LABEL_THREAD_BY_THREAD (203).
        // Both take a thread number, but under different first segments.
        addURI(AUTHORITY, "$PATH_MANY_LABELS/$PATH_BY_THREAD/#", ProviderCode.MANY_LABELS_BY_THREAD)

        // Label by reference
        addURI(
            AUTHORITY,
            "$PATH_SINGLE_LABEL_THREAD_REF/#/#/",
            ProviderCode.SINGLE_LABEL_THREAD_REF,
        )
        // The single-ref pattern just above needs two numeric segments, e.g. label_thread_ref/3/9,
        // while the collection form takes none.
        addURI(
            AUTHORITY,
            "$PATH_MANY_LABEL_THREAD_REFS",
            ProviderCode.MANY_LABEL_THREAD_REFS,
        )
        addURI(
            AUTHORITY,
            "$PATH_MANY_LABEL_THREAD_REFS/$PATH_BY_THREAD/#/",
            ProviderCode.MANY_LABEL_THREAD_BY_THREAD,
        )

        // Filter by reference
        addURI(
            AUTHORITY,
            "$PATH_SINGLE_FILTER_THREAD_REF/#/#/",
            ProviderCode.SINGLE_FILTER_THREAD_REF,
        )
        addURI(
            AUTHORITY,
            "$PATH_MANY_FILTER_THREAD_REFS",
            ProviderCode.MANY_FILTER_THREAD_REFS,
        )
        // Filter refs are narrowed by a by_filter segment, while threads are narrowed by
        // by_filter_id further down, so the two segment texts must not be mixed up.
        addURI(
            AUTHORITY,
            "$PATH_MANY_FILTER_THREAD_REFS/$PATH_BY_FILTER/#/",
            ProviderCode.MANY_FILTER_THREAD_REFS_BY_FILTER,
        )

        // Thread
        addURI(AUTHORITY, "$PATH_SINGLE_THREAD/#/", ProviderCode.SINGLE_THREAD)
        // The bare threads path yields MANY_THREADS (105), and each suffixed form below yields its
        // own code.
        addURI(AUTHORITY, PATH_MANY_THREADS, ProviderCode.MANY_THREADS)
        addURI(
            AUTHORITY,
            "$PATH_MANY_THREADS/$PATH_BY_MAILBOX/#",
            ProviderCode.MANY_THREADS_BY_MAILBOX,
        )
        addURI(
            AUTHORITY,
            "$PATH_MANY_THREADS/$PATH_BY_LABEL/#",
            ProviderCode.MANY_THREADS_BY_LABEL,
        )
        // by_star is the only thread narrowing with no numeric segment after it.
        addURI(
            AUTHORITY,
            "$PATH_MANY_THREADS/$PATH_BY_STAR",
            ProviderCode.MANY_THREADS_BY_STAR,
        )
        addURI(
            AUTHORITY,
            "$PATH_MANY_THREADS/$PATH_BY_FILTER_THREAD_DB_ID/#",
            ProviderCode.MANY_THREADS_BY_FILTER_ID,
        )

        // Message
        addURI(AUTHORITY, "$PATH_SINGLE_MESSAGE/#/", ProviderCode.SINGLE_MESSAGE)
        // message/5 yields SINGLE_MESSAGE (106) and message/5/status yields SINGLE_MESSAGE_STATUS
        // (1701); only the trailing literal separates them.
        addURI(AUTHORITY, "$PATH_SINGLE_MESSAGE/#/$PATH_STATUS", ProviderCode.SINGLE_MESSAGE_STATUS)
        // The folder value must be numeric here. The literal by_local_attachment_folder is not
        // digits, so the message/# pattern cannot take it.
        addURI(
            AUTHORITY,
            "$PATH_SINGLE_MESSAGE/$PATH_BY_LOCAL_ATTACHMENT_FOLDER/#",
            ProviderCode.SINGLE_MESSAGE_BY_LOCAL_ATTACHMENT_FOLDER,
        )
        // messages/by_thread/7/status yields 1703, while the shorter messages/by_thread/7
        // registered below yields 401.
        addURI(
            AUTHORITY,
            "$PATH_MANY_MESSAGES/$PATH_BY_THREAD/#/$PATH_STATUS",
            ProviderCode.MANY_MESSAGES_STATUS_BY_THREAD,
        )
        addURI(AUTHORITY, PATH_MANY_MESSAGES, ProviderCode.MANY_MESSAGES)
        addURI(
            AUTHORITY,
            "$PATH_MANY_MESSAGES/$PATH_BY_THREAD/#",
            ProviderCode.MANY_MESSAGES_BY_THREAD,
        )
        // The number here follows by_message, not by_thread, so the caller passes the id of a
        // message.
        addURI(
            AUTHORITY,
            "$PATH_MANY_MESSAGES/$PATH_WITH_SAME_RFC_MESSAGE_ID/$PATH_BY_MESSAGE/#",
            ProviderCode.MANY_MESSAGES_WITH_SAME_RFC_MESSAGE_ID_BY_THREAD,
        )
        // The RFC message id is a * argument, so it has to fit into a single path segment of the
        // URI.
        addURI(
            AUTHORITY,
            "$PATH_MANY_MESSAGES/$PATH_BY_RFC_MESSAGE_ID/*",
            ProviderCode.MANY_MESSAGES_BY_RFC_MESSAGE_ID,
        )

        // Message thread pair
        addURI(AUTHORITY, PATH_MANY_MESSAGE_THREAD_PAIRS, ProviderCode.MANY_MESSAGE_THREAD_PAIRS)
        // Message-thread pairs are read either all at once or narrowed to one thread number.
        addURI(
            AUTHORITY,
            "$PATH_MANY_MESSAGE_THREAD_PAIRS/$PATH_BY_THREAD/#",
            ProviderCode.MANY_MESSAGE_THREAD_PAIRS_BY_THREAD,
        )

        // Local draft
        addURI(AUTHORITY, "$PATH_SINGLE_LOCAL_DRAFT", ProviderCode.SINGLE_LOCAL_DRAFT)

        // Attachment
        addURI(
            AUTHORITY,
            "$PATH_SINGLE_ATTACHMENT/$PATH_BY_MESSAGE/#/$PATH_BY_PART_ID/*/#/$PATH_BY_ID/#",
            ProviderCode.SINGLE_ATTACHMENT,
        )
        // The attachment pattern above carries four arguments: a message number after by_message,
        // a text part id after by_part_id, a number, and a number after by_id, e.g.
        // attachment/by_message/4/by_part_id/x/0/by_id/8. local_attachment, like local_draft, has
        // no argument segments.
        addURI(AUTHORITY, "$PATH_SINGLE_LOCAL_ATTACHMENT", ProviderCode.SINGLE_LOCAL_ATTACHMENT)
        addURI(AUTHORITY, "$PATH_MANY_ATTACHMENTS", ProviderCode.MANY_ATTACHMENTS)
        addURI(
            AUTHORITY,
            "$PATH_MANY_ATTACHMENTS/$PATH_BY_MESSAGE/#",
            ProviderCode.MANY_ATTACHMENTS_BY_MESSAGE,
        )
        // The local variant reuses the by_message shape under local_attachments and yields 503
        // instead of 501.
        addURI(
            AUTHORITY,
            "$PATH_MANY_LOCAL_ATTACHMENTS/$PATH_BY_MESSAGE/#",
            ProviderCode.MANY_LOCAL_ATTACHMENTS_BY_MESSAGE,
        )

        // Sticker
        addURI(AUTHORITY, "$PATH_SINGLE_STICKER/#/", ProviderCode.SINGLE_STICKER)
        addURI(AUTHORITY, PATH_MANY_STICKERS, ProviderCode.MANY_STICKERS)
        // Sticker categories are numeric here, unlike the contact group categories below, which
        // accept any text.
        addURI(
            AUTHORITY,
            "$PATH_MANY_STICKERS/$PATH_BY_CATEGORY/#",
            ProviderCode.MANY_STICKERS_BY_CATEGORY,
        )

        // PGP key
        addURI(AUTHORITY, "pgp_keys/", ProviderCode.MANY_PGP_KEYS)

        // Property
        addURI(
            AUTHORITY,
            "$PATH_SINGLE_PROPERTY/$PATH_BY_NAME/*",
            ProviderCode.SINGLE_PROPERTY,
        )
        // The property pattern above, property/by_name/<name>, has three segments, so
        // parseSingleValue reads the name only when called with segmentSize 3. properties/ takes
        // no argument.
        addURI(AUTHORITY, "$PATH_MANY_PROPERTIES/", ProviderCode.MANY_PROPERTIES)
        // Calendar model
        addURI(AUTHORITY, "$PATH_SINGLE_CALENDAR/*", ProviderCode.SINGLE_CALENDAR)
        addURI(AUTHORITY, "$PATH_SINGLE_CALENDAR_EVENT/$PATH_BY_ID/#/*", ProviderCode.SINGLE_CALENDAR_EVENT)
        // An invite event is located by two text segments after by_ical_uid rather than by a
        // numeric id.
        addURI(
            AUTHORITY,
            "$PATH_SINGLE_CALENDAR_INVITE_EVENT/$PATH_BY_ICAL_UID/*/*",
            ProviderCode.SINGLE_CALENDAR_INVITE_EVENT,
        )
        addURI(AUTHORITY, "$PATH_SINGLE_CALENDAR_LOCAL_EVENT_ID", ProviderCode.SINGLE_CALENDAR_LOCAL_EVENT_ID)
        addURI(
            AUTHORITY,
            "$PATH_SINGLE_CALENDAR_DATE_TIME/$PATH_BY_IDENTIFY_KEY/*",
            ProviderCode.SINGLE_CALENDAR_DATE_TIME,
        )
        // A single date time is reached either by one text identify key (3020) or by a number plus
        // text after by_id (3021).
        addURI(
            AUTHORITY,
            "$PATH_SINGLE_CALENDAR_DATE_TIME/$PATH_BY_ID/#/*",
            ProviderCode.SINGLE_CALENDAR_DATE_TIME_BY_ID,
        )
        addURI(AUTHORITY, "$PATH_MANY_CALENDARS", ProviderCode.MANY_CALENDARS)
        addURI(AUTHORITY, "$PATH_MANY_CALENDAR_EVENTS", ProviderCode.MANY_CALENDAR_EVENTS)
        addURI(
            AUTHORITY,
            "$PATH_MANY_CALENDAR_DATE_TIMES",
            ProviderCode.MANY_CALENDAR_DATE_TIMES,
        )
        addURI(
            AUTHORITY,
            "$PATH_MANY_CALENDAR_NOTIFIES",
            ProviderCode.MANY_CALENDAR_NOTIFIES,
        )
        // exact date times of calendar events
        addURI(
            AUTHORITY,
            "${PATH_MANY_CALENDAR_EVENTS}/$PATH_CONVERT_EXACT_DATE_TIME/$PATH_BY_TIME/#/#",
            ProviderCode.MANY_CALENDAR_EXACT_DATE_TIME_EVENTS_BY_TIME,
        )
        // The four convert_exact_date_time patterns share a prefix and are told apart by the
        // literal after it. by_time takes two numbers and by_id a number and text. by_max_time or
        // by_min_time each take a number followed by by_limit and another number.
        addURI(
            AUTHORITY,
            "${PATH_MANY_CALENDAR_EVENTS}/$PATH_CONVERT_EXACT_DATE_TIME/$PATH_BY_ID/#/*",
            ProviderCode.MANY_CALENDAR_EXACT_DATE_TIME_EVENTS_BY_EVENT,
        )
        // by_max_time maps to the FOR_BEFORE code, so .../by_max_time/1700/by_limit/20 yields
        // 3112.
        addURI(
            AUTHORITY,
            "${PATH_MANY_CALENDAR_EVENTS}/$PATH_CONVERT_EXACT_DATE_TIME/" +
                "$PATH_BY_MAX_TIME/#/$PATH_BY_LIMIT/#",
            ProviderCode.MANY_CALENDAR_EXACT_DATE_TIME_EVENTS_FOR_BEFORE,
        )
        // by_min_time maps to the FOR_AFTER code (3113) with the same layout.
        addURI(
            AUTHORITY,
            "${PATH_MANY_CALENDAR_EVENTS}/$PATH_CONVERT_EXACT_DATE_TIME/" +
                "$PATH_BY_MIN_TIME/#/$PATH_BY_LIMIT/#",
            ProviderCode.MANY_CALENDAR_EXACT_DATE_TIME_EVENTS_FOR_AFTER,
        )
        // auto fill info of events
        addURI(
            AUTHORITY,
            "$PATH_MANY_CALENDAR_EVENTS/$PATH_CONVERT_AUTO_FILL_INFO/$PATH_BY_LIMIT/#",
            ProviderCode.MANY_CALENDAR_AUTO_FILL_PAIR_BY_LIMIT,
        )
        // notifications filtered by all day condition
        addURI(
            AUTHORITY,
            "$PATH_MANY_CALENDAR_NOTIFIES/$PATH_ALL_DAY",
            ProviderCode.MANY_CALENDAR_NOTIFIES_IS_ALL_DAY,
        )
        // all_day above is a literal with no argument, while by_id here needs a number and a text
        // segment.
        addURI(
            AUTHORITY,
            "$PATH_MANY_CALENDAR_NOTIFIES/$PATH_BY_ID/#/*",
            ProviderCode.MANY_CALENDAR_NOTIFIES_BY_EVENT,
        )

        // For ai summaries table
        addURI(
            AUTHORITY,
            "$PATH_SINGLE_AI_SUMMARY/$PATH_BY_THREAD/#",
            ProviderCode.SINGLE_AI_SUMMARY_BY_THREAD,
        )
        // AI summaries are fetched singly by thread number or as a whole collection.
        addURI(AUTHORITY, "$PATH_MANY_AI_SUMMARIES", ProviderCode.MANY_AI_SUMMARIES)

        // Contact
        addURI(AUTHORITY, "$PATH_SINGLE_CONTACT/#/", ProviderCode.SINGLE_CONTACT)
        // Contact groups are keyed by a text segment here, while contacts above use a number.
        addURI(AUTHORITY, "$PATH_SINGLE_CONTACT_GROUP/*", ProviderCode.SINGLE_CONTACT_GROUP)
        // A group member needs a text group segment followed by a number, e.g.
        // contact_group_member/g1/42.
        addURI(AUTHORITY, "$PATH_SINGLE_CONTACT_GROUP_MEMBER/*/#", ProviderCode.SINGLE_CONTACT_GROUP_MEMBER)
        addURI(AUTHORITY, PATH_MANY_CONTACTS, ProviderCode.MANY_CONTACTS)
        // by_mail takes any text, so an email address is passed as one path segment.
        addURI(
            AUTHORITY,
            "$PATH_MANY_CONTACTS/$PATH_BY_MAIL/*",
            ProviderCode.MANY_CONTACTS_BY_MAIL,
        )
        addURI(AUTHORITY, PATH_MANY_CONTACT_GROUPS, ProviderCode.MANY_CONTACT_GROUPS)
        addURI(
            AUTHORITY,
            "$PATH_MANY_CONTACT_GROUPS/$PATH_BY_CATEGORY/*",
            ProviderCode.MANY_CONTACT_GROUPS_BY_CATEGORY,
        )
        addURI(AUTHORITY, PATH_MANY_CONTACT_GROUP_MEMBERS, ProviderCode.MANY_CONTACT_GROUP_MEMBERS)
        // Groups and group members both filter by a text category under their own collection path.
        addURI(
            AUTHORITY,
            "$PATH_MANY_CONTACT_GROUP_MEMBERS/$PATH_BY_CATEGORY/*",
            ProviderCode.MANY_CONTACT_GROUP_MEMBERS_BY_CATEGORY,
        )

        // Mail Contacts
        addURI(AUTHORITY, "$PATH_SINGLE_MAIL_CONTACT/#/", ProviderCode.SINGLE_MAIL_CONTACT)
        addURI(AUTHORITY, "$PATH_SINGLE_MAIL_CONTACT_GROUP/#/", ProviderCode.SINGLE_MAIL_CONTACT_GROUP)
        addURI(
            AUTHORITY,
            "$PATH_SINGLE_MAIL_CONTACT_GROUP_MEMBER/#/#",
            ProviderCode.SINGLE_MAIL_CONTACT_GROUP_MEMBER,
        )
        addURI(AUTHORITY, PATH_MANY_MAIL_CONTACTS, ProviderCode.MANY_MAIL_CONTACTS)
        addURI(AUTHORITY, PATH_MANY_MAIL_CONTACT_GROUPS, ProviderCode.MANY_MAIL_CONTACT_GROUPS)
        addURI(
            AUTHORITY,
            PATH_MANY_MAIL_CONTACT_GROUP_MEMBERS,
            ProviderCode.MANY_MAIL_CONTACT_GROUP_MEMBERS,
        )

        // For some actions
        addURI(
            AUTHORITY,
            "$PATH__ACTION__MOVE_SINGLE_THREAD_TO_MAILBOX/#/#",
            ProviderCode.ACTION__MOVE_SINGLE_THREAD_TO_MAILBOX_OLD,
        )
        // The same move path with three numbers yields ACTION__MOVE_SINGLE_THREAD_TO_MAILBOX
        // (7001) and with two yields the _OLD code (7000), so the segment count alone picks the
        // code.
        addURI(
            AUTHORITY,
            "$PATH__ACTION__MOVE_SINGLE_THREAD_TO_MAILBOX/#/#/#",
            ProviderCode.ACTION__MOVE_SINGLE_THREAD_TO_MAILBOX,
        )
        // query_editable is narrowed by a thread number (7002) or by a message number (7003).
        addURI(
            AUTHORITY,
            "$PATH__ACTION__QUERY_EDITABLE/$PATH_BY_THREAD/#",
            ProviderCode.ACTION__QUERY_EDITABLE_BY_THREAD,
        )
        addURI(
            AUTHORITY,
            "$PATH__ACTION__QUERY_EDITABLE/$PATH_BY_MESSAGE/#",
            ProviderCode.ACTION__QUERY_EDITABLE_BY_MESSAGE,
        )
        // The clear action path takes no argument segments.
        addURI(
            AUTHORITY,
            PATH__ACTION__CLEAR_CALENDAR_EVENT_WITHOUT_DATE_TIME_ITEM,
            ProviderCode.ACTION__CLEAR_CALENDAR_EVENT_WITHOUT_DATA_TIME_ITEM,
        )
    }

    @JvmStatic
    @JvmOverloads
    fun parseSingleValue(uri: Uri, segmentSize: Int = 2): String {
        val pathSegments = uri.pathSegments
        // A count that is too high or too low throws IllegalArgumentException naming the path,
        // e.g. property/by_name/x with the default of 2.
        if (pathSegments == null || pathSegments.size != segmentSize) {
            throw IllegalArgumentException("Unknown path: " + uri.path)
        }
        // If segmentSize is 0 and the URI has no segments, the count check passes and last()
        // throws NoSuchElementException instead.
        return pathSegments.last()
    }
}
