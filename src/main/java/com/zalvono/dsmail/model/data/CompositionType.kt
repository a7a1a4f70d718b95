/*
 * Lists the composer modes, with predicates used by CompositionInfo and a mapping to and from
 * database strings. The mapping does not round-trip exactly: CreateEmpty writes "new", which reads
 * back as Create, and any unrecognised name reads back as None.
 */
package com.zalvono.dsmail.model.data

enum class CompositionType {

    None,
    CreateEmpty,
    Create,
    Reply,
    ReplyAll,
    Forward,
    Draft;

    val isCreateEmpty: Boolean
        get() = this == CreateEmpty

    val isCreate: Boolean
        get() = this == Create

    val isDraft: Boolean
        get() = this == Draft

    /**
     * This is private and is used only by isReplyOrReplyAll.
     */
    private val isReply: Boolean
        get() = this == Reply

    private val isReplyAll: Boolean
        get() = this == ReplyAll

    val isForward: Boolean
        get() = this == Forward

    val isNew: Boolean
        get() = isCreateEmpty || isCreate

    val isReplyOrReplyAll: Boolean
        get() = isReply || isReplyAll

    /**
     * The when is exhaustive without an else, so adding a constant forces an entry here.
     */
    fun toDbName(): String {
        return when (this) {
            None -> ""
            Reply -> "reply"
            ReplyAll -> "reply_all"
            Forward -> "forward"
            Create, CreateEmpty -> "new"
            Draft -> "draft"
        }
    }

    companion object {
        /**
         * Matching is exact and case-sensitive, so "Reply" returns None.
         */
        fun fromDbName(name: String): CompositionType {
            return when (name) {
                "reply" -> Reply
                "reply_all" -> ReplyAll
                "forward" -> Forward
                "draft" -> Draft
                "new" -> Create
                else -> None
            }
        }
    }
}
