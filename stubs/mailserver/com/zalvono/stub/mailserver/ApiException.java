/*
 * Stand-in for the user's mail server (the web API the app logs in to and reads mail from).
 * Not part of the app: used only to run the app and its tests against a local server.
 */
package com.zalvono.stub.mailserver;

import com.google.gson.JsonObject;

/** An API call failed: answered as {"success":false,"error":{"code":N,"errors":{...}}}. */
final class ApiException extends Exception {
    private static final long serialVersionUID = 1L;

    final int code;
    final JsonObject errors;

    ApiException(int code) {
        this(code, null);
    }

    ApiException(int code, JsonObject errors) {
        super("web API error " + code);
        this.code = code;
        this.errors = errors;
    }

    // Common codes.
    static final int UNKNOWN = 100;
    static final int BAD_REQUEST = 101;
    static final int NO_SUCH_API = 102;
    static final int NO_SUCH_METHOD = 103;
    static final int BAD_VERSION = 104;
    static final int NO_PERMISSION = 105;
    static final int SESSION_TIMEOUT = 106;
    static final int MISSING_PARAM = 114;
    static final int SID_NOT_FOUND = 119;
    // Auth codes.
    static final int AUTH_WRONG_PASSWORD = 400;
    static final int AUTH_ACCOUNT_DISABLED = 401;
    static final int AUTH_OTP_REQUIRED = 403;
    static final int AUTH_OTP_INVALID = 404;
    // Mail codes.
    static final int MAIL_UNKNOWN = 400;
    static final int MAIL_TARGET_MAILBOX_MISSING = 401;
    static final int MAIL_FILE_OP_FAILED = 411;
    static final int MAILBOX_NAME_TOO_LONG = 420;
    static final int MAILBOX_DUPLICATE = 421;
    static final int MAILBOX_MISSING = 422;
    static final int MAILBOX_PARENT_MISSING = 423;
    static final int LABEL_NAME_TOO_LONG = 440;
    static final int LABEL_DUPLICATE = 441;
    static final int LABEL_MISSING = 442;
    static final int LABEL_PARENT_MISSING = 443;
    static final int ATTACHMENT_INVALID = 461;
    static final int STICKER_MISSING = 462;
    static final int DRAFT_MISSING = 480;
    static final int SMTP_RECIPIENT_UNAVAILABLE = 505;
    static final int SMTP_NO_RECIPIENT = 507;
}
