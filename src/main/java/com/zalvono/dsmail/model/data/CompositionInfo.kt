/*
 * Carries the settings for opening a mail composer: a fixed mode, a source message id and
 * encryption and signature flags set at construction, plus mutable fields that callers fill in
 * afterwards, such as mailbox, subject, body, recipient lists, attachment URIs, a user-input flag
 * and a quick-to-full action. Instances come only from the companion factories and fromBundle.
 * toBundle writes every field under its own key and fromBundle reads them back, so the object can
 * be handed between Android components. Equality and hash code compare content but leave out the
 * encryption, signature and user-input flags.
 */
package com.zalvono.dsmail.model.data

import android.net.Uri
import android.os.Bundle
import com.zalvono.dsmail.model.composer.QuickToFullAction
import com.zalvono.dsmail.model.composer.getQuickToFullAction
import com.zalvono.dsmail.model.composer.putQuickToFullAction
import org.apache.commons.lang3.builder.EqualsBuilder
import org.apache.commons.lang3.builder.HashCodeBuilder

/**
 * The constructor is private, so each instance comes from a named factory or from fromBundle; a
 * messageId of 0 means there is no source message.
 */
class CompositionInfo private constructor(
    val mode: CompositionType,
    val messageId: Long = 0,
    val isEnableEncryption: Boolean = false,
    val isEnableSignature: Boolean = false
) {
    var currentMailboxId: Int = 0
    var subject: String? = null
    var body: String? = null
    /**
     * These backing lists are ArrayLists because toBundle passes them straight to
     * putStringArrayList and putParcelableArrayList, which require ArrayList.
     */
    private val toArrayList = ArrayList<String>()
    private val ccArrayList = ArrayList<String>()
    private val bccArrayList = ArrayList<String>()
    private val uriArrayList = ArrayList<Uri>()
    var isWithUserInput: Boolean = false
    var quickToFullAction: QuickToFullAction? = null

    /**
     * Create and CreateEmpty keep the default 0 and report false; Draft reports true because its
     * draft id is stored in messageId.
     */
    val isWithMessage: Boolean
        get() = messageId != 0L

    val isModeCreateEmpty: Boolean
        get() = mode.isCreateEmpty

    val isModeCreate: Boolean
        get() = mode.isCreate

    val isModeDraft: Boolean
        get() = mode.isDraft

    val isModeReplyOrReplyAll: Boolean
        get() = mode.isReplyOrReplyAll

    /**
     * The setter clears the backing list and then copies the given elements, so later changes to
     * the caller's list do not reach this object; the same holds for the cc, bcc and uri lists
     * below.
     */
    var toList: List<String>
        get() = toArrayList
        set(list) {
            toArrayList.clear()
            toArrayList.addAll(list)
        }

    var ccList: List<String>
        get() = ccArrayList
        set(list) {
            ccArrayList.clear()
            ccArrayList.addAll(list)
        }

    var bccList: List<String>
        get() = bccArrayList
        set(list) {
            bccArrayList.clear()
            bccArrayList.addAll(list)
        }

    var uriList: List<Uri>
        get() = uriArrayList
        set(list) {
            uriArrayList.clear()
            uriArrayList.addAll(list)
        }

    /**
     * This is true only for Reply, ReplyAll and Forward; Draft returns false even though it also
     * carries a message id.
     */
    val isTryToUseDecryption: Boolean
        get() = when (mode) {
            CompositionType.Reply, CompositionType.ReplyAll, CompositionType.Forward -> true
            else -> false
        }

    /**
     * Null subject or body values are written as null, and fromBundle reads them back as null.
     */
    fun toBundle(): Bundle {
        val bundle = Bundle()
        // The enum is stored as a Serializable and cast back in fromBundle.
        bundle.putSerializable(BUNDLE_KEY__MODE, mode)
        bundle.putLong(BUNDLE_KEY__MESSAGE_ID, messageId)
        bundle.putBoolean(BUNDLE_KEY__ENABLE_ENCRYPTION, isEnableEncryption)
        bundle.putBoolean(BUNDLE_KEY__ENABLE_SIGNATURE, isEnableSignature)
        bundle.putInt(BUNDLE_KEY__MAILBOX_ID, currentMailboxId)
        bundle.putString(BUNDLE_KEY__SUBJECT, subject)
        bundle.putString(BUNDLE_KEY__BODY, body)
        bundle.putStringArrayList(BUNDLE_KEY__TO, toArrayList)
        bundle.putStringArrayList(BUNDLE_KEY__CC, ccArrayList)
        bundle.putStringArrayList(BUNDLE_KEY__BCC, bccArrayList)
        bundle.putParcelableArrayList(BUNDLE_KEY__URI, uriArrayList)
        bundle.putBoolean(BUNDLE_KEY__WITH_USER_INPUT, isWithUserInput)
        bundle.putQuickToFullAction(BUNDLE_KEY__EXTRA_ACTION, quickToFullAction)
        return bundle
    }

    override fun equals(other: Any?): Boolean {
        if (other !is CompositionInfo) {
            return false
        }

        // Ten values are compared. isEnableEncryption, isEnableSignature and isWithUserInput are
        // not among them, so two instances that differ only in those flags are equal.
        return EqualsBuilder()
            .append(this.mode, other.mode)
            .append(this.currentMailboxId, other.currentMailboxId)
            .append(this.messageId, other.messageId)
            .append(this.subject, other.subject)
            .append(this.body, other.body)
            .append(this.toList, other.toList)
            .append(this.ccList, other.ccList)
            .append(this.bccList, other.bccList)
            .append(this.uriList, other.uriList)
            .append(this.quickToFullAction, other.quickToFullAction)
            .isEquals
    }

    override fun hashCode(): Int {
        // This appends the same ten values as equals, so equal instances get equal hashes; keep
        // both lists of fields in step when adding a field.
        return HashCodeBuilder()
            .append(this.mode)
            .append(this.currentMailboxId)
            .append(this.messageId)
            .append(this.subject)
            .append(this.body)
            .append(this.toList)
            .append(this.ccList)
            .append(this.bccList)
            .append(this.uriList)
            .append(this.quickToFullAction)
            .build()
    }

    companion object {
        /**
         * These strings are the wire format shared by toBundle and fromBundle. Renaming one means
         * fromBundle falls back to defaults for bundles written under the old key.
         */
        private const val BUNDLE_KEY__MODE = "mode"
        private const val BUNDLE_KEY__MESSAGE_ID = "messageId"
        private const val BUNDLE_KEY__ENABLE_ENCRYPTION = "enableEncryption"
        private const val BUNDLE_KEY__ENABLE_SIGNATURE = "enableSignature"
        private const val BUNDLE_KEY__MAILBOX_ID = "mailboxId"
        private const val BUNDLE_KEY__SUBJECT = "subject"
        private const val BUNDLE_KEY__BODY = "text"
        private const val BUNDLE_KEY__TO = "to"
        private const val BUNDLE_KEY__CC = "cc"
        private const val BUNDLE_KEY__BCC = "bcc"
        private const val BUNDLE_KEY__URI = "uri"
        private const val BUNDLE_KEY__WITH_USER_INPUT = "with_user_input"
        private const val BUNDLE_KEY__EXTRA_ACTION = "extra_action"

        /**
         * Generate CompositionInfo for composition that will create a brand new mail.
         */
        @JvmStatic
        fun generateInstanceForCreate(): CompositionInfo {
            return CompositionInfo(CompositionType.Create)
        }

        /**
         * Generate CompositionInfo for composition that will create an empty mail.
         */
        @JvmStatic
        fun generateInstanceForCreateEmpty(): CompositionInfo {
            return CompositionInfo(CompositionType.CreateEmpty)
        }

        /**
         * Generate CompositionInfo for composition that will continue to edit a specified draft.
         */
        @JvmStatic
        @JvmOverloads
        fun generateInstanceForDraft(draftId: Long, isEnableEncryption: Boolean = false, isEnableSignature: Boolean = false): CompositionInfo {
            // This is the only factory that sets the encryption and signature flags. @JvmOverloads
            // gives Java callers one-, two- and three-argument versions that default both flags to
            // false.
            return CompositionInfo(CompositionType.Draft, draftId, isEnableEncryption, isEnableSignature)
        }

        /**
         * Generate CompositionInfo for composition that will start a reply based on specified mail.
         */
        @JvmStatic
        fun generateInstanceForReply(messageId: Long): CompositionInfo {
            // Reply, ReplyAll and Forward store the id of the mail they start from in messageId
            // and leave both flags false.
            return CompositionInfo(CompositionType.Reply, messageId)
        }

        /**
         * Generate CompositionInfo for composition that will start a reply all based on specified mail.
         */
        @JvmStatic
        fun generateInstanceForReplyAll(messageId: Long): CompositionInfo {
            return CompositionInfo(CompositionType.ReplyAll, messageId)
        }

        /**
         * Generate CompositionInfo for composition that will start a forward action base on specified mail.
         */
        @JvmStatic
        fun generateInstanceForForward(messageId: Long): CompositionInfo {
            return CompositionInfo(CompositionType.Forward, messageId)
        }

        /**
         * Absent primitives read back as 0 or false, absent strings as null and absent lists as
         * empty, so a bundle with only some keys still produces a usable instance. The constructor
         * values are read first because they are vals.
         */
        fun fromBundle(bundle: Bundle): CompositionInfo {
            // A missing key or a value of another type makes the safe cast return null, and the
            // mode then falls back to Create.
            val mode = (bundle.getSerializable(BUNDLE_KEY__MODE) as? CompositionType)
                    ?: CompositionType.Create
            val messageId = bundle.getLong(BUNDLE_KEY__MESSAGE_ID)
            val isEnableEncryption = bundle.getBoolean(BUNDLE_KEY__ENABLE_ENCRYPTION)
            val isEnableSignature = bundle.getBoolean(BUNDLE_KEY__ENABLE_SIGNATURE)
            val info = CompositionInfo(mode, messageId, isEnableEncryption, isEnableSignature)
            info.currentMailboxId = bundle.getInt(BUNDLE_KEY__MAILBOX_ID)
            info.subject = bundle.getString(BUNDLE_KEY__SUBJECT)
            info.body = bundle.getString(BUNDLE_KEY__BODY)
            // getStringArrayList returns null when the key is missing; the elvis keeps the list
            // empty rather than null.
            info.toList = bundle.getStringArrayList(BUNDLE_KEY__TO) ?: listOf()
            info.ccList = bundle.getStringArrayList(BUNDLE_KEY__CC) ?: listOf()
            info.bccList = bundle.getStringArrayList(BUNDLE_KEY__BCC) ?: listOf()
            info.uriList = bundle.getParcelableArrayList(BUNDLE_KEY__URI) ?: listOf()
            info.isWithUserInput = bundle.getBoolean(BUNDLE_KEY__WITH_USER_INPUT)
            info.quickToFullAction = bundle.getQuickToFullAction(BUNDLE_KEY__EXTRA_ACTION)
            return info
        }
    }
}
