/*
 * Stores and reads PGP key records through the content provider at PgpKeyColumns.CONTENT_URI.
 * replacePgpKeyInfos clears the table and then inserts one row per key as a batch, while
 * loadPgpKeys reads every row back. The two private converters map between PgpKeyInfo and the
 * columns name, email, text, key_id and key_type, with key_type 1 for public, 2 for private and 0
 * otherwise, so both converters must change together.
 */
package com.zalvono.dsmail.providers.util;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.zalvono.dsmail.model.pgp.data.PgpKeyInfo;
import com.zalvono.dsmail.providers.PgpKeyColumns;
import com.zalvono.sylib.util.IOUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PgpKeyUtils {
    private static final String LOG_TAG = PgpKeyUtils.class.getSimpleName();

    /**
     * Collections2.transform returns a lazy view; addAll walks it, so every insert operation is
     * built here, before anything is deleted.
     */
    public static void replacePgpKeyInfos(Context context, Collection<PgpKeyInfo> pgpKeyInfos) {
        List<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        operationList.addAll(
                Collections2.transform(
                        pgpKeyInfos,
                        new Function<PgpKeyInfo, ContentProviderOperation>() {
                            @Override
                            public ContentProviderOperation apply(PgpKeyInfo pgpKeyInfo) {
                                return ContentProviderOperation
                                        .newInsert(PgpKeyColumns.CONTENT_URI)
                                        .withValues(convertPgpKeyInfoToContentProviderOperation(
                                                pgpKeyInfo))
                                        .build();
                            }
                        }));
        // The delete runs on its own before the batch is applied, not as part of it; an empty
        // collection just clears the table.
        context.getContentResolver().delete(PgpKeyColumns.CONTENT_URI, null, null);
        CommonDbUtil.applyOperations(context, operationList);
    }

    /**
     * Returns an empty list when the query gives no cursor; on IllegalStateException it returns
     * whatever rows were read before it. The cursor is closed in every case.
     */
    public static Collection<PgpKeyInfo> loadPgpKeys(Context context) {
        Collection<PgpKeyInfo> pgpKeyInfos = new ArrayList<PgpKeyInfo>();
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = cr.query(PgpKeyColumns.CONTENT_URI, null, null, null, null);
            if (cursor == null) {
                return pgpKeyInfos;
            }
            // On an empty cursor isAfterLast is already true after this, so the loop body never
            // runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                PgpKeyInfo pgpKeyInfo = convertCursorToPgpKeyInfo(cursor);
                pgpKeyInfos.add(pgpKeyInfo);
                cursor.moveToNext();
            }
        } catch (IllegalStateException e) {
        } finally {
            IOUtils.closeSilently(cursor);
        }
        return pgpKeyInfos;
    }

    /**
     * Column indexes are looked up again for every row. A key_type other than 1 or 2 calls neither
     * setAsPrivate nor setAsPublic, so the row's text is not handed to the PgpKeyInfo.
     */
    private static PgpKeyInfo convertCursorToPgpKeyInfo(Cursor cursor) {
        int nameIndex = cursor.getColumnIndex("name");
        int emailIndex = cursor.getColumnIndex("email");
        int textIndex = cursor.getColumnIndex("text");
        int keyIdIndex = cursor.getColumnIndex("key_id");
        int keyTypeIndex = cursor.getColumnIndex("key_type");

        String name = cursor.getString(nameIndex);
        String email = cursor.getString(emailIndex);
        String keyId = cursor.getString(keyIdIndex);
        String text = cursor.getString(textIndex);
        int keyType = cursor.getInt(keyTypeIndex);

        PgpKeyInfo pgpKeyInfo = new PgpKeyInfo(keyId, name, email);
        // key type: 2 = private, 1 = public
        if (keyType == 2) {
            pgpKeyInfo.setAsPrivate(text);
        } else if (keyType == 1) {
            pgpKeyInfo.setAsPublic(text);
        }
        return pgpKeyInfo;
    }

    /**
     * Builds the row values for one key. isPublic is tested first, so a key reporting both public
     * and private is stored with key_type 1; one reporting neither gets 0.
     */
    private static ContentValues convertPgpKeyInfoToContentProviderOperation(PgpKeyInfo pgpKeyInfo) {
        ContentValues cv = new ContentValues();
        cv.put("key_id", pgpKeyInfo.getKeyId());
        cv.put("name", pgpKeyInfo.getName());
        cv.put("text", pgpKeyInfo.getText());
        cv.put("email", pgpKeyInfo.getEmail());
        cv.put(
                "key_type",
                pgpKeyInfo.isPublic()
                        ? 1
                        : pgpKeyInfo.isPrivate()
                                ? 2
                                : 0);
        return cv;
    }
}
