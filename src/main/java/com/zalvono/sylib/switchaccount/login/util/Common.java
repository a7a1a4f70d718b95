/*
 * Shared string keys for sessions, API names and intent extras, plus a delay constant of 2000.
 */
package com.zalvono.sylib.switchaccount.login.util;

public class Common {

    public static final String AUTH_SESSION = "authSession";
    public static final String AUTH_DEVICE_SUFFIX = "authDeviceSuffix";
    public static final String SYNO_API_INFO = "SYNO.API.Info";
    public static final String SYNO_API_ENCRYPTION = "SYNO.API.Encryption";
    public static final String SYNO_API_COREDESKTOP = "SYNO.Core.Desktop.Timeout";

    public static final int BACK_DELAY = 2 * 1000;

    public static final String KEEP_DELETED_HISTORY_RECORD = "keepDeletedHistoryRecord";

    /**
     * ActivityUtil stores the address and account under these two keys when it opens the login
     * screen with a record.
     */
    public static final String ARGS_USER_INPUT_ADDRESS = "user_input_address";
    public static final String ARGS_ACCOUNT = "account";
}
