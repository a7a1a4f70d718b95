/*
 * Reads and writes the contact last-updated time, kept as a decimal string under one property
 * name, and returns 0 when no value is stored.
 */
package com.zalvono.dsmail.providers.property;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvono.sylib.util.IOUtils;

public class PropertyUtils {
    private static final long DEFAULT_CONTACT_LAST_UPDATED_TIME = 0;

    public static long queryContactLastUpdatedTime(Context context) {
        final ContentResolver contentResolver = context.getContentResolver();
        final Uri propertyUriForContactLastUpdatedTime = PropertyColumns
                .getContentUri(PropertyColumns.PROPERTY_NAME__CONTACT_LAST_UPDATED_TIME);

        long lastUpdatedTime = DEFAULT_CONTACT_LAST_UPDATED_TIME;

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(propertyUriForContactLastUpdatedTime, null, null, null, null);

            // A missing cursor, a cursor with no rows and an empty value all leave the default 0
            // as the result.
            if (cursor == null || cursor.getCount() <= 0) {
                return lastUpdatedTime;
            }

            cursor.moveToFirst();

            String timeString = cursor.getString(cursor.getColumnIndex(PropertyColumns.VALUE));
            if (!TextUtils.isEmpty(timeString)) {
                // Only IllegalStateException is caught, so a value that is not a decimal long,
                // such as "12a", throws NumberFormatException to the caller.
                lastUpdatedTime = Long.parseLong(timeString);
            }
            cursor.moveToNext();
        } catch (IllegalStateException e) {
        } finally {
            IOUtils.closeSilently(cursor);
        }
        return lastUpdatedTime;
    }


    public static void updateContactLastUpdatedTime(Context context, long time) {
        ContentResolver cr = context.getContentResolver();
        final Uri propertyUri = PropertyColumns.CONTENT_URI;

        final ContentValues contentValues = new ContentValues();
        contentValues.put(PropertyColumns.NAME, PropertyColumns.PROPERTY_NAME__CONTACT_LAST_UPDATED_TIME);
        // String.valueOf writes the decimal form, so 12345 becomes "12345", which Long.parseLong
        // above reads back unchanged.
        contentValues.put(PropertyColumns.VALUE, String.valueOf(time));

        // The insert does the job of an update: it relies on the properties table replacing a row
        // whose name already exists.
        cr.insert(propertyUri, contentValues);
    }
}
