/*
 * Classifies a draft by an integer code taken from DraftTypeCode and converts to it from database
 * names, codes and CompositionType values. ReplyAll is merged into REPLY, so toDBName writes
 * "reply" for it and the difference is lost.
 */
package com.zalvono.dsmail.model.data

/**
 * Each constant's code equals the DraftTypeCode value of the same name, so fromCode(type.code)
 * returns the same constant.
 */
enum class DraftType private constructor(val code: Int) {
    UNDEFINED(DraftTypeCode.UNDEFINED),
    NEW(DraftTypeCode.NEW),
    REPLY(DraftTypeCode.REPLY),
    FORWARD(DraftTypeCode.FORWARD);

    /**
     * Only REPLY returns true, and that also covers drafts read from "reply_all".
     */
    fun shouldCopyMsgToShareMailbox(): Boolean {
        return this == REPLY
    }

    companion object {

        fun toDBName(draftType: DraftType): String {
            // UNDEFINED reaches the else branch and gives an empty name, which fromDBName maps
            // back to UNDEFINED.
            when (draftType) {
                NEW -> return "new"
                REPLY -> return "reply"
                FORWARD -> return "forward"
                else -> return ""
            }
        }

        // Database, merge "reply_all" into REPLY.
        fun fromDBName(name: String): DraftType {
            when (name) {
                "new" -> return NEW
                "reply" -> return REPLY
                "reply_all" -> return REPLY
                "forward" -> return FORWARD
                else -> return UNDEFINED
            }
        }

        /**
         * For example, fromCode(2) gives FORWARD, while 5 or -1 gives UNDEFINED.
         */
        fun fromCode(code: Int): DraftType {
            when (code) {
                DraftTypeCode.NEW -> return NEW
                DraftTypeCode.REPLY -> return REPLY
                DraftTypeCode.FORWARD -> return FORWARD
                else -> return UNDEFINED
            }
        }

        @JvmStatic
        fun fromCompositionType(compositionType: CompositionType): DraftType {
            // Draft and None reach the else branch and give UNDEFINED.
            when (compositionType) {
                CompositionType.CreateEmpty, CompositionType.Create -> return NEW
                CompositionType.Reply, CompositionType.ReplyAll -> return REPLY
                CompositionType.Forward -> return FORWARD
                else -> return UNDEFINED
            }
        }
    }
}
