/*
 * Maps the mail client WebAPI's numeric error codes, plus a few codes raised inside the app, to
 * user-facing string resources, and offers static checks that sort a code into groups such as SMTP
 * send failures or failures that cannot be retried. Subclasses pass their API name to the
 * protected constructor and inherit createErrorBuilder, which adds these mappings to the builder
 * from ApiRequest. The builder and the checks read the same companion constants, so changing a
 * number changes both the message shown and how callers classify that error.
 */
package com.zalvono.dsmail.net.request

import android.content.Context
import com.zalvono.dsmail.R
import com.zalvono.sylib.syapi.webapi.request.ApiRequest
import com.zalvono.sylib.syapi.webapi.request.WebApiError

/**
 * Abstract with a protected constructor, so it is used only through subclasses such as
 * ApiMailClientSetting, each passing its own API name.
 */
abstract class ApiBaseMailClientRequest protected constructor(apiName: String) : ApiRequest(apiName) {
    /**
     * Starts from the builder made by super so the base ApiRequest mappings stay in place, then
     * registers each code with a string resource and returns that same builder. Several codes
     * share one message: 401, 422 and 423 all show error_mailbox_not_exist, and 460, 463, 511 and
     * the local attachment code all show error_attachment_too_large, so the text alone does not
     * tell these cases apart.
     */
    override fun createErrorBuilder(context: Context): WebApiError.Builder {
        val errorBuilder = super.createErrorBuilder(context)
        errorBuilder.registerError(WEBAPI_MAIL_CLIENT_ERR__TARGET_MAILBOX_NOT_EXIST, R.string.error_mailbox_not_exist)
        errorBuilder.registerError(WEBAPI_MAIL_CLIENT_ERR__NO_ENOUGH_PRIVILEGE, R.string.error__login__no_privilege__action)
        // 408, the IMAP authentication failure, is shown with the same no-privilege text as 402;
        // callers tell 408 apart with isErrorNotEnabledInServer.
        errorBuilder.registerError(WEBAPI_MAIL_CLIENT_ERR__IMAP_AUTH_FAILED, R.string.error__login__no_privilege__action)
        errorBuilder.registerError(WEBAPI_MAIL_CLIENT_ERR__DATABASE_UPGRADING, R.string.error_database_is_upgrading)
        errorBuilder.registerError(WEBAPI_MAIL_CLIENT_ERR__MAILBOX_NAME_TOO_LONG, R.string.error_mailbox_name_too_long)
        errorBuilder.registerError(WEBAPI_MAIL_CLIENT_ERR__MAILBOX_DUPLICATED, R.string.error_mailbox_name_duplicated)
        errorBuilder.registerError(WEBAPI_MAIL_CLIENT_ERR__MAILBOX_NOT_EXIST, R.string.error_mailbox_not_exist)
        errorBuilder.registerError(WEBAPI_MAIL_CLIENT_ERR__MAILBOX_PARENT_NOT_EXIST, R.string.error_mailbox_not_exist)
        errorBuilder.registerError(WEBAPI_MAIL_CLIENT_ERR__LABEL_NAME_TOO_LONG, R.string.error_label_name_too_long)
        errorBuilder.registerError(WEBAPI_MAIL_CLIENT_ERR__LABEL_DUPLICATED, R.string.error_label_name_duplicated)
        errorBuilder.registerError(WEBAPI_MAIL_CLIENT_ERR__LABEL_NOT_EXIST, R.string.error_label_not_exist)
        errorBuilder.registerError(WEBAPI_MAIL_CLIENT_ERR__LABEL_PARENT_NOT_EXIST, R.string.error_label_parent_not_exist)
        errorBuilder.registerError(WEBAPI_MAIL_CLIENT_ERR__ATTACHMENT_SIZE_TOO_LARGE, R.string.error_attachment_too_large)
        errorBuilder.registerError(WEBAPI_MAIL_CLIENT_ERR__ATTACHMENT_INVALID, R.string.error_attachment_illegal)
        errorBuilder.registerError(WEBAPI_MAIL_CLIENT_ERR__STICKER_NOT_EXIST, R.string.error_sticker_not_exist)
        errorBuilder.registerError(WEBAPI_MAIL_CLIENT_ERR__STICKER_SIZE_TOO_LARGE, R.string.error_attachment_too_large)
        errorBuilder.registerError(WEBAPI_MAIL_CLIENT_ERR__DRAFT_NOT_EXIST, R.string.error_draft_not_exist)
        errorBuilder.registerError(WEBAPI_MAIL_CLIENT_ERR__QUOTA_FULL, R.string.mailplus_quota_full_message_for_draft)
        errorBuilder.registerError(WEBAPI_MAIL_CLIENT_ERR__MESSAGE_NO_PERMISSION, R.string.error_no_edit_permission)
        // SMTP send failures start here; several of them, such as 504, 505 and 509, share the
        // recipient-not-available message.
        errorBuilder.registerError(WEBAPI_MAIL_CLIENT_ERR__SMTP_CONNECTION_FAILED, R.string.error_smtp_connection_failed)
        errorBuilder.registerError(WEBAPI_MAIL_CLIENT_ERR__SMTP_AUTHENTICATION_FAILED, R.string.error_smtp_authentication_failed)
        errorBuilder.registerError(WEBAPI_MAIL_CLIENT_ERR__SMTP_MAIL_SIZE_LIMIT_EXCEED, R.string.error_draft_send_mail_too_large)
        errorBuilder.registerError(WEBAPI_MAIL_CLIENT_ERR__SMTP_CONTAIN_ILLEGAL_ATTACHMENT, R.string.error_attachment_illegal)
        errorBuilder.registerError(WEBAPI_MAIL_CLIENT_ERR__SMTP_SEND_ACTION_NOT_ALLOWED, R.string.error_recipient_not_available)
        errorBuilder.registerError(WEBAPI_MAIL_CLIENT_ERR__SMTP_RECIPIENT_NOT_AVAILABLE, R.string.error_recipient_not_available)
        errorBuilder.registerError(WEBAPI_MAIL_CLIENT_ERR__SMTP_SENDING_QUOTA_REACHED, R.string.error_send_quota_reached)
        errorBuilder.registerError(WEBAPI_MAIL_CLIENT_ERR__SMTP_NO_RECIPIENT, R.string.error_no_recipient)
        errorBuilder.registerError(WEBAPI_MAIL_CLIENT_ERR__SMTP_SETTING_EMAIL_DUPLICATED, R.string.error_smtp_sender_email_duplicated)
        errorBuilder.registerError(WEBAPI_MAIL_CLIENT_ERR__SMTP_BLACK_LIST, R.string.error_recipient_not_available)
        errorBuilder.registerError(WEBAPI_MAIL_CLIENT_ERR__SMTP_DAILY_DATA_FLOW_EXCEED, R.string.error_daily_data_flow_exceed)
        errorBuilder.registerError(WEBAPI_MAIL_CLIENT_ERR__SMTP_ATTACHMENT_OVER_FLOW, R.string.error_attachment_too_large)
        errorBuilder.registerError(WEBAPI_MAIL_CLIENT_ERR__SMTP_SEND_LOCAL_ONLY, R.string.error_smtp_send_local_only)
        // Local codes sit at 370000 and above, far past the server range of 400 to 513, so they
        // cannot clash with a WebAPI code; the base value itself maps to the generic system error.
        errorBuilder.registerError(LOCAL_ERR__BASE, R.string.error_system)
        errorBuilder.registerError(LOCAL_ERR__DRAFT_NOT_EXIST, R.string.error_draft_not_exist)
        errorBuilder.registerError(LOCAL_ERR__MAIL_NOT_EXIST, R.string.error_mail_not_exist)
        errorBuilder.registerError(LOCAL_ERR__ATTACHMENT_SIZE_TOO_LARGE, R.string.error_attachment_too_large)
        return errorBuilder
    }

    companion object {
        /**
         * Server codes are private, so outside code can only test them through the checks below.
         */
        private const val WEBAPI_MAIL_CLIENT_ERR__UNKNOWN_ERROR = 400
        private const val WEBAPI_MAIL_CLIENT_ERR__TARGET_MAILBOX_NOT_EXIST = 401
        private const val WEBAPI_MAIL_CLIENT_ERR__NO_ENOUGH_PRIVILEGE = 402
        private const val WEBAPI_MAIL_CLIENT_ERR__IMAP_AUTH_FAILED = 408
        private const val WEBAPI_MAIL_CLIENT_ERR__FILE_OPERATION_FAILED = 411
        private const val WEBAPI_MAIL_CLIENT_ERR__DATABASE_UPGRADING = 410
        private const val WEBAPI_MAIL_CLIENT_ERR__MAILBOX_NAME_TOO_LONG = 420
        private const val WEBAPI_MAIL_CLIENT_ERR__MAILBOX_DUPLICATED = 421
        private const val WEBAPI_MAIL_CLIENT_ERR__MAILBOX_NOT_EXIST = 422
        private const val WEBAPI_MAIL_CLIENT_ERR__MAILBOX_PARENT_NOT_EXIST = 423
        private const val WEBAPI_MAIL_CLIENT_ERR__LABEL_NAME_TOO_LONG = 440
        private const val WEBAPI_MAIL_CLIENT_ERR__LABEL_DUPLICATED = 441
        private const val WEBAPI_MAIL_CLIENT_ERR__LABEL_NOT_EXIST = 442
        private const val WEBAPI_MAIL_CLIENT_ERR__LABEL_PARENT_NOT_EXIST = 443
        private const val WEBAPI_MAIL_CLIENT_ERR__ATTACHMENT_SIZE_TOO_LARGE = 460
        private const val WEBAPI_MAIL_CLIENT_ERR__ATTACHMENT_INVALID = 461
        private const val WEBAPI_MAIL_CLIENT_ERR__STICKER_NOT_EXIST = 462
        private const val WEBAPI_MAIL_CLIENT_ERR__STICKER_SIZE_TOO_LARGE = 463
        private const val WEBAPI_MAIL_CLIENT_ERR__DRAFT_NOT_EXIST = 480
        private const val WEBAPI_MAIL_CLIENT_ERR__QUOTA_FULL = 481
        private const val WEBAPI_MAIL_CLIENT_ERR__MESSAGE_NO_PERMISSION = 490
        private const val LOCAL_ERR__BASE = 370000 // base for local errors not from WebAPI/server side
        /**
         * Public, unlike the server codes, so code outside this class can use them directly; for
         * example LOCAL_ERR__DRAFT_NOT_EXIST is 370000 + 1 = 370001.
         */
        const val LOCAL_ERR__DRAFT_NOT_EXIST = LOCAL_ERR__BASE + 1
        const val LOCAL_ERR__MAIL_NOT_EXIST = LOCAL_ERR__BASE + 2
        const val LOCAL_ERR__ATTACHMENT_SIZE_TOO_LARGE = LOCAL_ERR__BASE + 3

        // SMTP sending connection status code
        private const val WEBAPI_MAIL_CLIENT_ERR__SMTP_CONNECTION_FAILED = 500
        private const val WEBAPI_MAIL_CLIENT_ERR__SMTP_AUTHENTICATION_FAILED = 501
        private const val WEBAPI_MAIL_CLIENT_ERR__SMTP_MAIL_SIZE_LIMIT_EXCEED = 502
        private const val WEBAPI_MAIL_CLIENT_ERR__SMTP_CONTAIN_ILLEGAL_ATTACHMENT = 503
        private const val WEBAPI_MAIL_CLIENT_ERR__SMTP_SEND_ACTION_NOT_ALLOWED = 504
        private const val WEBAPI_MAIL_CLIENT_ERR__SMTP_RECIPIENT_NOT_AVAILABLE = 505
        private const val WEBAPI_MAIL_CLIENT_ERR__SMTP_SENDING_QUOTA_REACHED = 506
        private const val WEBAPI_MAIL_CLIENT_ERR__SMTP_NO_RECIPIENT = 507
        private const val WEBAPI_MAIL_CLIENT_ERR__SMTP_SETTING_EMAIL_DUPLICATED = 508
        private const val WEBAPI_MAIL_CLIENT_ERR__SMTP_BLACK_LIST = 509
        private const val WEBAPI_MAIL_CLIENT_ERR__SMTP_DAILY_DATA_FLOW_EXCEED = 510
        private const val WEBAPI_MAIL_CLIENT_ERR__SMTP_ATTACHMENT_OVER_FLOW = 511
        private const val WEBAPI_MAIL_CLIENT_ERR__SMTP_SEND_LOCAL_ONLY = 512
        private const val WEBAPI_MAIL_CLIENT_ERR__SMTP_RECIPIENT_QUOTA_FULL = 513
        @JvmStatic
        fun isErrorWithSaveADraft(errorCode: Int): Boolean = when(errorCode) {
            WEBAPI_MAIL_CLIENT_ERR__SMTP_CONNECTION_FAILED,
            WEBAPI_MAIL_CLIENT_ERR__SMTP_AUTHENTICATION_FAILED,
            WEBAPI_MAIL_CLIENT_ERR__SMTP_MAIL_SIZE_LIMIT_EXCEED,
            WEBAPI_MAIL_CLIENT_ERR__SMTP_CONTAIN_ILLEGAL_ATTACHMENT,
            WEBAPI_MAIL_CLIENT_ERR__SMTP_SEND_ACTION_NOT_ALLOWED,
            WEBAPI_MAIL_CLIENT_ERR__SMTP_RECIPIENT_NOT_AVAILABLE,
            WEBAPI_MAIL_CLIENT_ERR__SMTP_SENDING_QUOTA_REACHED,
            WEBAPI_MAIL_CLIENT_ERR__SMTP_NO_RECIPIENT,
            WEBAPI_MAIL_CLIENT_ERR__SMTP_SETTING_EMAIL_DUPLICATED,
            WEBAPI_MAIL_CLIENT_ERR__SMTP_BLACK_LIST,
            WEBAPI_MAIL_CLIENT_ERR__SMTP_DAILY_DATA_FLOW_EXCEED,
            WEBAPI_MAIL_CLIENT_ERR__SMTP_ATTACHMENT_OVER_FLOW,
            WEBAPI_MAIL_CLIENT_ERR__SMTP_SEND_LOCAL_ONLY,
            WEBAPI_MAIL_CLIENT_ERR__SMTP_RECIPIENT_QUOTA_FULL -> true
            else -> false
        }

        /**
         * Returns true for five codes: 481, 506, 510, 512 and 513. Only 481 lies outside the SMTP
         * range, so it is the one code that is true here but false in isErrorWithSaveADraft; 500,
         * by contrast, is false here and true there.
         */
        @JvmStatic
        fun isErrorCanNotRetry(errorCode: Int): Boolean = when (errorCode) {
            WEBAPI_MAIL_CLIENT_ERR__SMTP_DAILY_DATA_FLOW_EXCEED,
            WEBAPI_MAIL_CLIENT_ERR__SMTP_SENDING_QUOTA_REACHED,
            WEBAPI_MAIL_CLIENT_ERR__SMTP_SEND_LOCAL_ONLY,
            WEBAPI_MAIL_CLIENT_ERR__QUOTA_FULL,
            WEBAPI_MAIL_CLIENT_ERR__SMTP_RECIPIENT_QUOTA_FULL -> true
            else -> false
        }

        fun isErrorNoEnoughPrivilege(errorCode: Int): Boolean = errorCode == WEBAPI_MAIL_CLIENT_ERR__NO_ENOUGH_PRIVILEGE

        /**
         * True only for 408, the IMAP authentication failure code, which the builder shows with
         * the same message as 402.
         */
        fun isErrorNotEnabledInServer(errorCode: Int): Boolean = errorCode == WEBAPI_MAIL_CLIENT_ERR__IMAP_AUTH_FAILED

        fun isErrorFileOperationFailed(errorCode: Int): Boolean = errorCode == WEBAPI_MAIL_CLIENT_ERR__FILE_OPERATION_FAILED

        /**
         * 509 is also in isErrorWithSaveADraft, so a blacklisted send passes both checks.
         */
        fun isErrorBlackList(errorCode: Int): Boolean = errorCode == WEBAPI_MAIL_CLIENT_ERR__SMTP_BLACK_LIST

        /**
         * Matches 513, which is also true in both isErrorWithSaveADraft and isErrorCanNotRetry.
         */
        fun isErrorRecipientQuotaFull(errorCode: Int) = errorCode == WEBAPI_MAIL_CLIENT_ERR__SMTP_RECIPIENT_QUOTA_FULL
    }
}
