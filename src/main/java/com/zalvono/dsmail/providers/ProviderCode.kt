/*
 * Assigns an integer code to each kind of provider request. These cover single rows, whole
 * collections, collections filtered by a parent such as a thread, mailbox, label, message or
 * category, and a few action requests. Every value here is distinct, which matters because two
 * kinds sharing a code could not be told apart. The codes are grouped loosely by range rather than
 * sorted; for example, SINGLE_MAILBOX is 100 and MANY_MAILBOXES is 101.
 */
package com.zalvono.dsmail.providers

object ProviderCode {
    /**
     * The base kinds sit in 100–117, mostly as SINGLE/MANY pairs in which the single code is one
     * less, such as 106 and 107 for messages and 108 and 109 for attachments.
     */
    const val MANY_MAILBOXES: Int = 101
    const val SINGLE_MAILBOX: Int = 100
    const val SINGLE_MAILBOX_BY_PATH: Int = 116
    const val MANY_LABELS: Int = 103
    const val SINGLE_LABEL: Int = 102

    const val MANY_THREADS: Int = 105
    const val SINGLE_THREAD: Int = 104

    const val MANY_MESSAGES: Int = 107
    const val SINGLE_MESSAGE: Int = 106
    /**
     * Later kinds use four-digit ranges instead, such as 1701–1703 for message status and folder
     * lookups, so a new code must be checked against every existing value, not just its
     * neighbours.
     */
    const val SINGLE_MESSAGE_BY_LOCAL_ATTACHMENT_FOLDER: Int = 1702
    const val SINGLE_STICKER: Int = 114
    const val SINGLE_ATTACHMENT: Int = 108
    const val SINGLE_LOCAL_ATTACHMENT: Int = 115
    const val SINGLE_LOCAL_DRAFT: Int = 1601
    const val SINGLE_MESSAGE_STATUS: Int = 1701

    const val MANY_STICKERS: Int = 1501
    const val MANY_STICKERS_BY_CATEGORY: Int = 1502
    const val MANY_ATTACHMENTS: Int = 109
    const val MANY_ATTACHMENTS_BY_MESSAGE: Int = 501
    const val MANY_LABELS_BY_THREAD: Int = 502
    const val MANY_LOCAL_ATTACHMENTS_BY_MESSAGE: Int = 503
    const val MANY_THREADS_BY_MAILBOX: Int = 310
    const val MANY_THREADS_BY_LABEL: Int = 311
    const val MANY_THREADS_BY_STAR: Int = 312
    const val MANY_THREADS_BY_FILTER_ID: Int = 313
    /**
     * The per-thread message codes are 401, 402 and 410, while 1703 for per-thread status sits
     * with the other 17xx codes.
     */
    const val MANY_MESSAGES_BY_THREAD: Int = 401
    const val MANY_MESSAGES_STATUS_BY_THREAD: Int = 1703
    const val MANY_MESSAGES_WITH_SAME_RFC_MESSAGE_ID_BY_THREAD: Int = 402

    const val MANY_MESSAGE_THREAD_PAIRS: Int = 117
    const val MANY_MESSAGE_THREAD_PAIRS_BY_THREAD: Int = 410

    const val MANY_LABEL_THREAD_REFS: Int = 202
    const val MANY_LABEL_THREAD_BY_THREAD: Int = 203
    const val SINGLE_LABEL_THREAD_REF: Int = 201

    const val SINGLE_FILTER_THREAD_REF: Int = 250
    const val MANY_FILTER_THREAD_REFS: Int = 251
    const val MANY_FILTER_THREAD_REFS_BY_FILTER: Int = 252

    const val MANY_MAIL_CONTACTS: Int = 604

    const val SINGLE_MAIL_CONTACT: Int = 601
    const val SINGLE_MAIL_CONTACT_GROUP: Int = 602
    const val SINGLE_MAIL_CONTACT_GROUP_MEMBER: Int = 603
    const val MANY_MAIL_CONTACT_GROUPS: Int = 605
    const val MANY_MAIL_CONTACT_GROUP_MEMBERS: Int = 606

    const val SINGLE_CONTACT: Int = 611
    const val SINGLE_CONTACT_GROUP: Int = 612
    const val SINGLE_CONTACT_GROUP_MEMBER: Int = 613
    const val MANY_CONTACTS: Int = 614
    const val MANY_CONTACT_GROUPS: Int = 615
    const val MANY_CONTACT_GROUP_MEMBERS: Int = 616
    const val MANY_CONTACT_GROUPS_BY_CATEGORY: Int = 617
    const val MANY_CONTACT_GROUP_MEMBERS_BY_CATEGORY: Int = 618
    const val MANY_CONTACTS_BY_MAIL: Int = 619

    /**
     * The action codes start at 7000; 7000 and 7001 both name a single-thread move but remain
     * separate values.
     */
    const val ACTION__MOVE_SINGLE_THREAD_TO_MAILBOX_OLD: Int = 7000
    const val ACTION__MOVE_SINGLE_THREAD_TO_MAILBOX: Int = 7001
    const val ACTION__QUERY_EDITABLE_BY_THREAD: Int = 7002
    const val ACTION__QUERY_EDITABLE_BY_MESSAGE: Int = 7003

    const val MANY_PROPERTIES: Int = 2002
    const val SINGLE_PROPERTY: Int = 2001

    const val MANY_PGP_KEYS: Int = 1802

    const val MANY_VIRTUAL_MAILBOXES: Int = 1902
}
