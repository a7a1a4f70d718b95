/*
 * Reads and writes the single "contact_last_updated_time" property through the provider behind
 * PropertyColumns. The time is stored as a decimal string in the "value" column and parsed back to
 * a long, with 0 as the fallback.
 */
package com.zalvono.dsmail.providers.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvono.dsmail.providers.PropertyColumns;
import com.zalvono.sylib.util.IOUtils;

public class PropertyUtils {

    private static final long DEFAULT_CONTACT_LAST_UPDATED_TIME = 0;

    /**
     * Reads only the first row of the per-name URI. A missing row, an empty value or an
     * IllegalStateException all give 0; a non-numeric value makes Long.parseLong throw
     * NumberFormatException, which is not caught here.
     */
    public static long queryContactLastUpdatedTime(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = PropertyColumns.getContentUri("contact_last_updated_time");

        long lastUpdatedTime = DEFAULT_CONTACT_LAST_UPDATED_TIME;
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String valueString = cursor.getString(
                        cursor.getColumnIndex("value"));
                if (!TextUtils.isEmpty(valueString)) {
                    lastUpdatedTime = Long.parseLong(valueString);
                }
                cursor.moveToNext();
            }
        } catch (IllegalStateException e) {
        } finally {
            IOUtils.closeSilently(cursor);
        }
        return lastUpdatedTime;
    }

    /**
     * Inserts a name/value row on the base URI; for example 42 is written as "42", the form
     * queryContactLastUpdatedTime parses back.
     */
    public static void updateContactLastUpdatedTime(Context context, long lastUpdatedTime) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = PropertyColumns.CONTENT_URI;

        ContentValues cv = new ContentValues();
        cv.put("name", "contact_last_updated_time");
        cv.put("value", String.valueOf(lastUpdatedTime));

        resolver.insert(uri, cv);
    }
}
