/*
 * Holds the column names of an smtp table and builds content URIs under the
 * com.zalvono.dsmail.message authority: one fixed collection URI, and per-row URIs from
 * getContentUri.
 */
package com.zalvono.dsmail.providers;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Locale;

/**
 * All the columns in the smtp table.
 */
@Deprecated
public class SmtpColumns implements BaseColumns
{
    public static final String AUTHORITY = "com.zalvono.dsmail.message";
    public static final Uri CONTENT_URI = Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s", AUTHORITY, "smtps"));

    /**
     * ID
     */
    public static final String ID = "id";

    /**
     * String of rfc822 token
     */
    public static final String RFC822TOKEN = "rfc822token";

    /**
     * String of signature
     */
    public static final String SIGNATURE = "signature";

    public static Uri getContentUri(int id)
    {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%d", AUTHORITY, "smtp", id));
    }
}
