/*
 * Defines the integer codes that ProviderMatcher's sUriMatcher returns for each registered content
 * URI pattern, so a provider can branch on one number per query shape. Every value here is
 * distinct and positive, so none collides with UriMatcher.NO_MATCH (-1). A duplicate value would
 * make two URI patterns indistinguishable to any code that switches on the result.
 */
package com.zalvono.dsmail.providers.common

/**
 * Silences the ConstPropertyName inspection for every constant in this object.
 */
@Suppress("ConstPropertyName")
object ProviderCode {

    // Action
    const val ACTION__MOVE_SINGLE_THREAD_TO_MAILBOX_OLD = 7000
    /**
     * Reached by the move action path with three numeric segments; the _OLD code above takes the
     * same path with only two.
     */
    const val ACTION__MOVE_SINGLE_THREAD_TO_MAILBOX = 7001
    /**
     * This code and the next share the query_editable path and are split by a by_thread or
     * by_message segment before the number.
     */
    const val ACTION__QUERY_EDITABLE_BY_THREAD = 7002
    const val ACTION__QUERY_EDITABLE_BY_MESSAGE = 7003
    /**
     * Its registered path carries no argument segments.
     */
    const val ACTION__CLEAR_CALENDAR_EVENT_WITHOUT_DATA_TIME_ITEM = 7100

    // AI summaries
    const val SINGLE_AI_SUMMARY_BY_THREAD = 701
    const val MANY_AI_SUMMARIES = 702

    // Attachment
    const val SINGLE_ATTACHMENT = 108
    const val MANY_ATTACHMENTS = 109
    /**
     * Registered under attachments/by_message/#; 503 uses the same shape under local_attachments.
     */
    const val MANY_ATTACHMENTS_BY_MESSAGE = 501
    const val MANY_LOCAL_ATTACHMENTS_BY_MESSAGE = 503

    // Calendar
    const val SINGLE_CALENDAR = 3001
    /**
     * Reached by a text identify key, whereas 3021 takes a number and then a text segment after
     * by_id.
     */
    const val SINGLE_CALENDAR_DATE_TIME = 3020
    const val SINGLE_CALENDAR_DATE_TIME_BY_ID = 3021
    const val SINGLE_CALENDAR_EVENT = 3010
    const val SINGLE_CALENDAR_INVITE_EVENT = 3011
    const val SINGLE_CALENDAR_LOCAL_EVENT_ID = 3015
    const val MANY_CALENDARS = 3101
    const val MANY_CALENDAR_EVENTS = 3102
    const val MANY_CALENDAR_DATE_TIMES = 3103
    const val MANY_CALENDAR_NOTIFIES = 3104
    /**
     * The four codes 3110-3113 share the calendar_events/convert_exact_date_time prefix and differ
     * only in the literal segment that follows it.
     */
    const val MANY_CALENDAR_EXACT_DATE_TIME_EVENTS_BY_TIME = 3110
    const val MANY_CALENDAR_EXACT_DATE_TIME_EVENTS_BY_EVENT = 3111
    const val MANY_CALENDAR_EXACT_DATE_TIME_EVENTS_FOR_BEFORE = 3112
    const val MANY_CALENDAR_EXACT_DATE_TIME_EVENTS_FOR_AFTER = 3113
    const val MANY_CALENDAR_AUTO_FILL_PAIR_BY_LIMIT = 3130
    const val MANY_CALENDAR_NOTIFIES_IS_ALL_DAY = 3120
    const val MANY_CALENDAR_NOTIFIES_BY_EVENT = 3121

    // Contact
    const val MANY_CONTACTS = 614
    const val MANY_CONTACTS_BY_MAIL = 619
    const val MANY_CONTACT_GROUPS = 615
    const val MANY_CONTACT_GROUPS_BY_CATEGORY = 617
    const val MANY_CONTACT_GROUP_MEMBERS = 616
    const val MANY_CONTACT_GROUP_MEMBERS_BY_CATEGORY = 618
    const val SINGLE_CONTACT = 611
    const val SINGLE_CONTACT_GROUP = 612
    const val SINGLE_CONTACT_GROUP_MEMBER = 613
    /**
     * The mail_contact codes (601-606) take numeric ids in their single-item paths, while contact
     * groups and members above (612, 613) are keyed by a text segment.
     */
    const val MANY_MAIL_CONTACTS = 604
    const val MANY_MAIL_CONTACT_GROUPS = 605
    const val MANY_MAIL_CONTACT_GROUP_MEMBERS = 606
    const val SINGLE_MAIL_CONTACT = 601
    const val SINGLE_MAIL_CONTACT_GROUP = 602
    const val SINGLE_MAIL_CONTACT_GROUP_MEMBER = 603

    // Filter and thread lists
    const val MANY_FILTER_THREAD_REFS = 251
    const val MANY_FILTER_THREAD_REFS_BY_FILTER = 252
    const val MANY_THREADS_BY_MAILBOX = 310
    const val MANY_THREADS_BY_LABEL = 311
    /**
     * The one thread list code whose path ends without a numeric argument.
     */
    const val MANY_THREADS_BY_STAR = 312
    const val MANY_THREADS_BY_FILTER_ID = 313

    // Label
    const val SINGLE_LABEL = 102
    const val MANY_LABELS = 103
    const val MANY_LABEL_THREAD_REFS = 202
    const val MANY_LABEL_THREAD_BY_THREAD = 203
    const val MANY_LABELS_BY_THREAD = 502

    // Mailbox
    const val SINGLE_MAILBOX = 100
    const val MANY_MAILBOXES = 101

    // Message
    const val SINGLE_MESSAGE = 106
    const val SINGLE_MESSAGE_STATUS = 1701
    const val SINGLE_MESSAGE_BY_LOCAL_ATTACHMENT_FOLDER = 1702
    const val MANY_MESSAGES = 107
    const val MANY_MESSAGES_BY_THREAD = 401
    const val MANY_MESSAGES_BY_RFC_MESSAGE_ID = 403
    /**
     * Its pattern takes a message number after with_same_rfc_message_id/by_message.
     */
    const val MANY_MESSAGES_WITH_SAME_RFC_MESSAGE_ID_BY_THREAD = 402
    /**
     * Its path is one segment longer than that of MANY_MESSAGES_BY_THREAD (401), adding a trailing
     * status.
     */
    const val MANY_MESSAGES_STATUS_BY_THREAD = 1703

    // Local draft
    const val SINGLE_LOCAL_DRAFT = 1601

    // MessageThreadPair
    const val MANY_MESSAGE_THREAD_PAIRS = 117
    const val MANY_MESSAGE_THREAD_PAIRS_BY_THREAD = 410

    // Local Attachment
    const val SINGLE_LOCAL_ATTACHMENT = 115

    // Pgp Keys
    const val MANY_PGP_KEYS = 1802

    // Property
    const val SINGLE_PROPERTY = 2001
    const val MANY_PROPERTIES = 2002

    // Sticker
    const val SINGLE_STICKER = 114
    const val MANY_STICKERS = 1501
    const val MANY_STICKERS_BY_CATEGORY = 1502

    // Thread
    const val SINGLE_THREAD = 104
    const val MANY_THREADS = 105

    // Virtual mailbox
    const val MANY_VIRTUAL_MAILBOXES = 1902

    // Single Mailbox
    const val SINGLE_MAILBOX_BY_PATH = 116

    // Label by reference
    const val SINGLE_LABEL_THREAD_REF = 201

    // Filter by reference
    const val SINGLE_FILTER_THREAD_REF = 250
}
