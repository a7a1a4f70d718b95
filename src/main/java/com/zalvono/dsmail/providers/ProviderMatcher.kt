/*
 * Builds one shared URI matcher for the com.zalvono.dsmail.message authority and fills it, in the
 * object's initializer, with the routes listed here. Path segments are public constants, so URI
 * builders such as StickerColumns assemble the same strings the patterns are made of. The integer
 * code paired with each pattern stays private. Because sUriMatcher belongs to an object, any read
 * of it first runs the init block, so every addURI call here has run before the matcher is first
 * used.
 */
package com.zalvono.dsmail.providers

import com.zalvono.dsmail.util.SynoUriMatcher

object ProviderMatcher {
    @JvmField
    val sUriMatcher = SynoUriMatcher(-1)

    /**
     * A const, so its value is inlined wherever it is read, including StickerColumns.AUTHORITY;
     * URIs must carry exactly this host for the patterns below to apply.
     */
    const val AUTHORITY = "com.zalvono.dsmail.message"

    /**
     * The addURI patterns and URI builders both read these constants, so changing a value moves
     * the route and every URI built for it together, but not literal strings written out
     * elsewhere.
     */
    const val PATH_MANY_MAILBOXES = "mailboxes"
    const val PATH_MANY_VIRTUAL_MAILBOXES = "virtual_mailboxes"
    const val PATH_MANY_LABELS = "labels"
    const val PATH_MANY_LABEL_THREAD_REFS = "label_thread_refs"
    const val PATH_SINGLE_LABEL = "label"
    const val PATH_SINGLE_LABEL_THREAD_REF = "label_thread_ref"
    const val PATH_SINGLE_FILTER_THREAD_REF = "filter_thread_ref"
    const val PATH_MANY_FILTER_THREAD_REFS = "filter_thread_refs"
    /**
     * This value is "by_filter_id" and is used only under threads, while filter thread refs are
     * qualified by PATH_BY_FILTER ("by_filter"), so the two filter routes use different segment
     * names.
     */
    const val PATH_BY_FILTER_THREAD_DB_ID = "by_filter_id"
    const val PATH_MANY_THREADS = "threads"
    const val PATH_MANY_MESSAGE_THREAD_PAIRS = "message_thread_pairs"
    const val PATH_SINGLE_THREAD = "thread"
    const val PATH_SINGLE_MAILBOX = "mailbox"
    const val PATH_MANY_MESSAGES = "messages"
    const val PATH_SINGLE_MESSAGE = "message"
    const val PATH_MANY_ATTACHMENTS = "attachments"
    const val PATH_MANY_LOCAL_ATTACHMENTS = "local_attachments"
    const val PATH_SINGLE_LOCAL_ATTACHMENT = "local_attachment"
    const val PATH_SINGLE_ATTACHMENT = "attachment"
    const val PATH_MANY_STICKERS = "stickers"
    const val PATH_SINGLE_STICKER = "sticker"
    const val PATH_MANY_PGP_KEYS = "pgp_keys"
    const val PATH_MANY_PROPERTIES = "properties"
    const val PATH_SINGLE_PROPERTY = "property"
    const val PATH_MANY_CONTACTS = "contacts"
    const val PATH_MANY_CONTACT_GROUPS = "contact_groups"
    const val PATH_MANY_CONTACT_GROUP_MEMBERS = "contact_group_members"
    const val PATH_SINGLE_CONTACT = "contact"
    const val PATH_SINGLE_CONTACT_GROUP = "contact_group"
    const val PATH_SINGLE_CONTACT_GROUP_MEMBER = "contact_group_member"
    const val PATH_MANY_MAIL_CONTACTS = "mail_contacts"
    const val PATH_MANY_MAIL_CONTACT_GROUPS = "mail_contact_groups"
    const val PATH_MANY_MAIL_CONTACT_GROUP_MEMBERS = "mail_contact_group_members"
    const val PATH_SINGLE_MAIL_CONTACT = "mail_contact"
    const val PATH_SINGLE_MAIL_CONTACT_GROUP = "mail_contact_group"
    const val PATH_SINGLE_MAIL_CONTACT_GROUP_MEMBER = "mail_contact_group_member"
    const val PATH_SINGLE_LOCAL_DRAFT = "local_draft"

    /**
     * Used only as a trailing segment after a numeric id, for example message/12/status.
     */
    const val PATH_STATUS = "status"

    /**
     * Qualifiers sit right after a collection or single name, so threads/by_mailbox/4 and
     * threads/by_label/4 differ only in this segment and reach different codes.
     */
    const val PATH_BY_MAILBOX = "by_mailbox"
    const val PATH_BY_THREAD = "by_thread"
    const val PATH_BY_LABEL = "by_label"
    const val PATH_BY_STAR = "by_star"
    const val PATH_BY_FILTER = "by_filter"
    const val PATH_BY_PATH = "by_path"
    const val PATH_BY_MESSAGE = "by_message"
    const val PATH_BY_LOCAL_ATTACHMENT_FOLDER = "by_local_attachment_folder"
    const val PATH_WITH_SAME_RFC_MESSAGE_ID = "with_same_rfc_message_id"
    const val PATH_BY_CATEGORY = "by_category"
    const val PATH_BY_PART_ID = "by_part_id"
    const val PATH_BY_ID = "by_id"
    const val PATH_BY_NAME = "by_name"
    const val PATH_BY_MAIL = "by_mail"

    /**
     * Action paths name an operation rather than a table; their codes are 7000 to 7003.
     */
    const val PATH__ACTION__MOVE_SINGLE_THREAD_TO_MAILBOX =
        "move_thread_to_mailbox"
    const val PATH__ACTION__QUERY_EDITABLE = "query_editable"

    /**
     * Codes are private, so in this file they serve only as values handed to addURI. Every value
     * below is distinct, but they are not grouped strictly by family: mailbox routes use 100, 101,
     * 116 and 1902. Check the whole list before picking a new code.
     */
    private const val CODE__MANY_MAILBOXES = 101
    private const val CODE__SINGLE_MAILBOX = 100
    private const val CODE__SINGLE_MAILBOX_BY_PATH = 116
    private const val CODE__MANY_VIRTUAL_MAILBOXES = 1902

    private const val CODE__SINGLE_LABEL = 102
    private const val CODE__MANY_LABELS = 103
    private const val CODE__MANY_LABELS_BY_THREAD = 502
    private const val CODE__SINGLE_LABEL_THREAD_REF = 201
    private const val CODE__MANY_LABEL_THREAD_REFS = 202
    private const val CODE__MANY_LABEL_THREAD_REFS_BY_THREAD = 203

    private const val CODE__SINGLE_FILTER_THREAD_REF = 250
    private const val CODE__MANY_FILTER_THREAD_REFS = 251
    private const val CODE__MANY_FILTER_THREAD_REFS_BY_FILTER_DB_ID= 252

    private const val CODE__SINGLE_THREAD = 104
    private const val CODE__MANY_THREADS = 105
    private const val CODE__MANY_THREADS_BY_MAILBOX = 310
    private const val CODE__MANY_THREADS_BY_LABEL = 311
    private const val CODE__MANY_THREADS_BY_STAR = 312
    private const val CODE__MANY_THREADS_BY_FILTER_DB_ID = 313

    private const val CODE__SINGLE_MESSAGE = 106
    private const val CODE__SINGLE_MESSAGE_STATUS = 1701
    private const val CODE__SINGLE_MESSAGE_BY_ATTACHMENT_FOLDER = 1702
    private const val CODE__MANY_MESSAGES_STATUS = 1703
    private const val CODE__MANY_MESSAGES = 107
    private const val CODE__MANY_MESSAGES_BY_THREAD = 401
    private const val CODE__MANY_MESSAGES_WITH_SAME_RFC_MESSAGE_ID = 402

    /**
     * Message-thread pairs use 117 for the whole collection and 410 when narrowed by thread.
     */
    private const val CODE__MESSAGE_THREAD_PAIRS = 117
    private const val CODE__MESSAGE_THREAD_PAIRS_BY_THREAD = 410

    private const val CODE__SINGLE_LOCAL_DRAFT = 1601
    private const val CODE__SINGLE_ATTACHMENT = 108
    private const val CODE__MANY_ATTACHMENTS = 109
    private const val CODE__MANY_LOCAL_ATTACHMENTS = 115
    private const val CODE__MANY_LOCAL_ATTACHMENTS_BY_MESSAGE = 503
    private const val CODE__MANY_ATTACHMENTS_BY_MESSAGE = 501
    private const val CODE__MANY_STICKERS = 1501
    private const val CODE__MANY_STICKERS_BY_CATEGORY = 1502
    private const val CODE__SINGLE_STICKER = 114
    private const val CODE__MANY_PGP_KEYS = 1802
    private const val CODE__SINGLE_PROPERTY = 2001
    private const val CODE__MANY_PROPERTIES = 2002

    private const val CODE__SINGLE_CONTACT = 611
    private const val CODE__SINGLE_CONTACT_GROUP = 612
    private const val CODE__SINGLE_CONTACT_GROUP_MEMBER = 613
    private const val CODE__MANY_CONTACTS = 614
    private const val CODE__MANY_CONTACT_GROUPS = 615
    private const val CODE__MANY_CONTACT_GROUP_MEMBERS = 616
    private const val CODE__MANY_CONTACT_GROUPS_BY_CATEGORY = 617
    private const val CODE__MANY_CONTACT_GROUP_MEMBERS_BY_CATEGORY = 618
    private const val CODE__MANY_CONTACTS_BY_MAIL = 619

    private const val CODE__SINGLE_MAIL_CONTACT = 601
    private const val CODE__SINGLE_MAIL_CONTACT_GROUP = 602
    private const val CODE__SINGLE_MAIL_CONTACT_GROUP_MEMBER = 603
    private const val CODE__MANY_MAIL_CONTACTS = 604
    private const val CODE__MANY_MAIL_CONTACT_GROUPS = 605
    private const val CODE__MANY_MAIL_CONTACT_GROUP_MEMBERS = 606

    /**
     * Both move codes share the same path prefix and differ only in how many numeric segments
     * follow it.
     */
    private const val CODE__MOVE_SINGLE_THREAD_TO_MAILBOX = 7000
    private const val CODE__MOVE_SINGLE_THREAD_TO_MAILBOX_GUIDED = 7001

    private const val CODE__QUERY_EDITABLE_BY_THREAD = 7002
    private const val CODE__QUERY_EDITABLE_BY_MESSAGE = 7003

    /**
     * Runs once, when the object is initialized.
     */
    init {
        // Single mailbox by numeric id, as in mailbox/42/.
        sUriMatcher.addURI(AUTHORITY, "$PATH_SINGLE_MAILBOX/#/", CODE__SINGLE_MAILBOX)
        // The literal "mailbox" has the same value as PATH_SINGLE_MAILBOX but is written out, so
        // changing that constant would not move this route. The by_path segment keeps it apart
        // from mailbox/<id>, as in mailbox/by_path/INBOX.
        sUriMatcher.addURI(AUTHORITY, "mailbox/$PATH_BY_PATH/*", CODE__SINGLE_MAILBOX_BY_PATH)
        sUriMatcher.addURI(AUTHORITY, PATH_MANY_MAILBOXES, CODE__MANY_MAILBOXES)
        sUriMatcher.addURI(AUTHORITY, "$PATH_MANY_VIRTUAL_MAILBOXES/", CODE__MANY_VIRTUAL_MAILBOXES)

        sUriMatcher.addURI(AUTHORITY, "$PATH_SINGLE_LABEL/#/", CODE__SINGLE_LABEL)
        sUriMatcher.addURI(AUTHORITY, PATH_MANY_LABELS, CODE__MANY_LABELS)
        // Labels narrowed to one thread, as in labels/by_thread/9.
        sUriMatcher.addURI(AUTHORITY, "$PATH_MANY_LABELS/$PATH_BY_THREAD/#", CODE__MANY_LABELS_BY_THREAD)

        // Takes two numeric segments, as in label_thread_ref/3/9/; the pattern itself does not say
        // which id comes first.
        sUriMatcher.addURI(AUTHORITY, "$PATH_SINGLE_LABEL_THREAD_REF/#/#/", CODE__SINGLE_LABEL_THREAD_REF)
        sUriMatcher.addURI(AUTHORITY, PATH_MANY_LABEL_THREAD_REFS, CODE__MANY_LABEL_THREAD_REFS)
        sUriMatcher.addURI(
            AUTHORITY,
            "$PATH_MANY_LABEL_THREAD_REFS/$PATH_BY_THREAD/#/",
            CODE__MANY_LABEL_THREAD_REFS_BY_THREAD
        )

        sUriMatcher.addURI(AUTHORITY, "$PATH_SINGLE_FILTER_THREAD_REF/#/#/", CODE__SINGLE_FILTER_THREAD_REF)
        sUriMatcher.addURI(AUTHORITY, PATH_MANY_FILTER_THREAD_REFS, CODE__MANY_FILTER_THREAD_REFS)
        // Built with + instead of a template; it resolves to filter_thread_refs/by_filter/#/.
        sUriMatcher.addURI(AUTHORITY,
            PATH_MANY_FILTER_THREAD_REFS+"/"+PATH_BY_FILTER+"/#/",
            CODE__MANY_FILTER_THREAD_REFS_BY_FILTER_DB_ID)

        sUriMatcher.addURI(AUTHORITY, "$PATH_SINGLE_THREAD/#/", CODE__SINGLE_THREAD)
        sUriMatcher.addURI(AUTHORITY, PATH_MANY_THREADS, CODE__MANY_THREADS)
        sUriMatcher.addURI(AUTHORITY, "$PATH_MANY_THREADS/$PATH_BY_MAILBOX/#", CODE__MANY_THREADS_BY_MAILBOX)
        sUriMatcher.addURI(AUTHORITY, "$PATH_MANY_THREADS/$PATH_BY_LABEL/#", CODE__MANY_THREADS_BY_LABEL)
        // Unlike the other thread qualifiers, by_star takes no id: threads/by_star stands alone.
        sUriMatcher.addURI(AUTHORITY, "$PATH_MANY_THREADS/$PATH_BY_STAR", CODE__MANY_THREADS_BY_STAR)
        // Threads for a filter, as in threads/by_filter_id/5.
        sUriMatcher.addURI(AUTHORITY, "$PATH_MANY_THREADS/$PATH_BY_FILTER_THREAD_DB_ID/#", CODE__MANY_THREADS_BY_FILTER_DB_ID)

        sUriMatcher.addURI(AUTHORITY, "$PATH_SINGLE_MESSAGE/#/", CODE__SINGLE_MESSAGE)
        // Three segments, message/12/status, against two for the plain single message above.
        sUriMatcher.addURI(AUTHORITY, "$PATH_SINGLE_MESSAGE/#/$PATH_STATUS", CODE__SINGLE_MESSAGE_STATUS)
        // The second segment is a word, not a number, so this does not overlap message/<id>; it is
        // keyed by an attachment folder number, as in message/by_local_attachment_folder/7.
        sUriMatcher.addURI(AUTHORITY, "$PATH_SINGLE_MESSAGE/$PATH_BY_LOCAL_ATTACHMENT_FOLDER/#", CODE__SINGLE_MESSAGE_BY_ATTACHMENT_FOLDER)
        // Four segments, messages/by_thread/9/status, against three for the plain by-thread list
        // registered below.
        sUriMatcher.addURI(AUTHORITY, "$PATH_MANY_MESSAGES/$PATH_BY_THREAD/#/$PATH_STATUS", CODE__MANY_MESSAGES_STATUS)
        sUriMatcher.addURI(AUTHORITY, PATH_MANY_MESSAGES, CODE__MANY_MESSAGES)
        sUriMatcher.addURI(AUTHORITY, "$PATH_MANY_MESSAGES/$PATH_BY_THREAD/#", CODE__MANY_MESSAGES_BY_THREAD)
        // Messages sharing an RFC message id with a given message, as in
        // messages/with_same_rfc_message_id/by_message/12.
        sUriMatcher.addURI(
            AUTHORITY,
            "$PATH_MANY_MESSAGES/$PATH_WITH_SAME_RFC_MESSAGE_ID/$PATH_BY_MESSAGE/#",
            CODE__MANY_MESSAGES_WITH_SAME_RFC_MESSAGE_ID
        )

        sUriMatcher.addURI(
            AUTHORITY, PATH_MANY_MESSAGE_THREAD_PAIRS, CODE__MESSAGE_THREAD_PAIRS)
        sUriMatcher.addURI(
            AUTHORITY, PATH_MANY_MESSAGE_THREAD_PAIRS + "/$PATH_BY_THREAD/#",
            CODE__MESSAGE_THREAD_PAIRS_BY_THREAD)

        // The local draft route takes no id segment.
        sUriMatcher.addURI(AUTHORITY, PATH_SINGLE_LOCAL_DRAFT, CODE__SINGLE_LOCAL_DRAFT)

        // Eight segments after the authority: message id, a free-text part id followed by a
        // number, then the attachment id, as in attachment/by_message/12/by_part_id/2/0/by_id/5.
        sUriMatcher.addURI(
            AUTHORITY,
            "$PATH_SINGLE_ATTACHMENT/$PATH_BY_MESSAGE/#/$PATH_BY_PART_ID/*/#/$PATH_BY_ID/#",
            CODE__SINGLE_ATTACHMENT)
        // The singular local_attachment segment is what reaches code 115; local_attachments
        // appears only with by_message below.
        sUriMatcher.addURI(
            AUTHORITY, PATH_SINGLE_LOCAL_ATTACHMENT, CODE__MANY_LOCAL_ATTACHMENTS)
        sUriMatcher.addURI(
            AUTHORITY, PATH_MANY_ATTACHMENTS, CODE__MANY_ATTACHMENTS)
        sUriMatcher.addURI(
            AUTHORITY,
            "$PATH_MANY_ATTACHMENTS/$PATH_BY_MESSAGE/#",
            CODE__MANY_ATTACHMENTS_BY_MESSAGE
        )
        sUriMatcher.addURI(
            AUTHORITY,
            "$PATH_MANY_LOCAL_ATTACHMENTS/$PATH_BY_MESSAGE/#",
            CODE__MANY_LOCAL_ATTACHMENTS_BY_MESSAGE
        )

        // Matches URIs from StickerColumns.getContentUri, for example sticker/7.
        sUriMatcher.addURI(
            AUTHORITY,
            "$PATH_SINGLE_STICKER/#/",
            CODE__SINGLE_STICKER
        )
        sUriMatcher.addURI(
            AUTHORITY,
            PATH_MANY_STICKERS,
            CODE__MANY_STICKERS
        )
        // Matches URIs from StickerColumns.getContentUriByCategory, for example
        // stickers/by_category/3.
        sUriMatcher.addURI(
            AUTHORITY,
            "$PATH_MANY_STICKERS/$PATH_BY_CATEGORY/#",
            CODE__MANY_STICKERS_BY_CATEGORY
        )

        sUriMatcher.addURI(AUTHORITY, "$PATH_MANY_PGP_KEYS/", CODE__MANY_PGP_KEYS)

        // Property looked up by a free-text name, as in property/by_name/<name>.
        sUriMatcher.addURI(
            AUTHORITY,
            "$PATH_SINGLE_PROPERTY/$PATH_BY_NAME/*",
            CODE__SINGLE_PROPERTY
        )
        sUriMatcher.addURI(
            AUTHORITY,
            "$PATH_MANY_PROPERTIES/",
            CODE__MANY_PROPERTIES
        )

        sUriMatcher.addURI(
            AUTHORITY,
            "$PATH_SINGLE_CONTACT/#/",
            CODE__SINGLE_CONTACT
        )
        // A contact group is keyed by a text segment here, while mail contact groups further down
        // are keyed by a number.
        sUriMatcher.addURI(
            AUTHORITY,
            "$PATH_SINGLE_CONTACT_GROUP/*",
            CODE__SINGLE_CONTACT_GROUP
        )
        // A text segment followed by a numeric one, as in contact_group_member/<group>/15.
        sUriMatcher.addURI(
            AUTHORITY,
            "$PATH_SINGLE_CONTACT_GROUP_MEMBER/*/#",
            CODE__SINGLE_CONTACT_GROUP_MEMBER
        )
        sUriMatcher.addURI(
            AUTHORITY,
            PATH_MANY_CONTACTS,
            CODE__MANY_CONTACTS
        )
        // Contacts looked up by a free-text mail segment.
        sUriMatcher.addURI(
            AUTHORITY,
            "$PATH_MANY_CONTACTS/$PATH_BY_MAIL/*",
            CODE__MANY_CONTACTS_BY_MAIL
        )
        sUriMatcher.addURI(
            AUTHORITY,
            PATH_MANY_CONTACT_GROUPS,
            CODE__MANY_CONTACT_GROUPS
        )
        // Contact group categories are text segments, unlike the numeric sticker categories.
        sUriMatcher.addURI(
            AUTHORITY,
            PATH_MANY_CONTACT_GROUPS + "/$PATH_BY_CATEGORY/*",
            CODE__MANY_CONTACT_GROUPS_BY_CATEGORY
        )
        sUriMatcher.addURI(
            AUTHORITY,
            PATH_MANY_CONTACT_GROUP_MEMBERS,
            CODE__MANY_CONTACT_GROUP_MEMBERS
        )
        sUriMatcher.addURI(
            AUTHORITY,
            PATH_MANY_CONTACT_GROUP_MEMBERS + "/$PATH_BY_CATEGORY/*",
            CODE__MANY_CONTACT_GROUP_MEMBERS_BY_CATEGORY
        )

        // The mail contact family (codes 601 to 606) keys single items by numeric ids only.
        sUriMatcher.addURI(AUTHORITY, "$PATH_SINGLE_MAIL_CONTACT/#/", CODE__SINGLE_MAIL_CONTACT)
        sUriMatcher.addURI(AUTHORITY, "$PATH_SINGLE_MAIL_CONTACT_GROUP/#/", CODE__SINGLE_MAIL_CONTACT_GROUP)
        // Two numeric segments, as in mail_contact_group_member/4/15.
        sUriMatcher.addURI(AUTHORITY, "$PATH_SINGLE_MAIL_CONTACT_GROUP_MEMBER/#/#", CODE__SINGLE_MAIL_CONTACT_GROUP_MEMBER)
        sUriMatcher.addURI(AUTHORITY, PATH_MANY_MAIL_CONTACTS, CODE__MANY_MAIL_CONTACTS)
        sUriMatcher.addURI(AUTHORITY, PATH_MANY_MAIL_CONTACT_GROUPS, CODE__MANY_MAIL_CONTACT_GROUPS)
        sUriMatcher.addURI(AUTHORITY, PATH_MANY_MAIL_CONTACT_GROUP_MEMBERS, CODE__MANY_MAIL_CONTACT_GROUP_MEMBERS)

        // special operations
        sUriMatcher.addURI(
            AUTHORITY,
            PATH__ACTION__MOVE_SINGLE_THREAD_TO_MAILBOX + "/#/#",
            CODE__MOVE_SINGLE_THREAD_TO_MAILBOX
        )
        // The guided variant takes one more numeric segment, as in move_thread_to_mailbox/9/4/2.
        sUriMatcher.addURI(
            AUTHORITY,
            PATH__ACTION__MOVE_SINGLE_THREAD_TO_MAILBOX + "/#/#/#",
            CODE__MOVE_SINGLE_THREAD_TO_MAILBOX_GUIDED
        )
        // Reuses the shared BY_ qualifiers, so query_editable/by_thread/9 and
        // query_editable/by_message/12 differ only in that segment.
        sUriMatcher.addURI(
            AUTHORITY,
            PATH__ACTION__QUERY_EDITABLE+"/"+PATH_BY_THREAD+"/#",
            CODE__QUERY_EDITABLE_BY_THREAD
        )
        sUriMatcher.addURI(
            AUTHORITY,
            PATH__ACTION__QUERY_EDITABLE+"/"+PATH_BY_MESSAGE+"/#",
            CODE__QUERY_EDITABLE_BY_MESSAGE
        )
    }

}
