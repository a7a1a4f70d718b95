/*
 * Content URIs and column names for name/value properties served under the message provider
 * authority.
 */
package com.zalvono.dsmail.providers;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Locale;

public class PropertyColumns implements BaseColumns {

    public static final String AUTHORITY = "com.zalvono.dsmail.message";

    private static final String PATH_PROPERTIES = "properties";
    /**
     * The list URI uses the plural path "properties", while getContentUri uses the singular
     * "property".
     */
    public static final Uri CONTENT_URI = Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s", AUTHORITY, PATH_PROPERTIES));

    private static final String PATH__PROPERTY = "property";
    public static Uri getContentUri(String name) {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%s/%s", AUTHORITY, PATH__PROPERTY, "by_name", name));
    }

    public static final String NAME = "name";
    public static final String VALUE = "value";

    // Property name
    public static final String PROPERTY_NAME__CONTACT_LAST_UPDATED_TIME = "contact_last_updated_time";

}
