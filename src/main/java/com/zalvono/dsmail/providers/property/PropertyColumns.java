/*
 * Gives the content URIs and column names for the properties table, under the same authority as
 * the PGP key URIs.
 */
package com.zalvono.dsmail.providers.property;

import android.net.Uri;

import java.util.Locale;

public class PropertyColumns {
    public static final String AUTHORITY = "com.zalvono.dsmail.message";
    public static final Uri CONTENT_URI = Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s", AUTHORITY, "properties"));

    // Columns from Properties table
    public static final String NAME  = "name";

    public static final String VALUE = "value";

    // Property names
    public static final String PROPERTY_NAME__CONTACT_LAST_UPDATED_TIME = "contact_last_updated_time";

    /**
     * Appends the segments property, by_name and the given name, unescaped, to the authority.
     */
    public static Uri getContentUri(String name) {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%s/%s", AUTHORITY, "property", "by_name", name));
    }
}
