/*
 * Moves PGP keys between PgpKeyInfo objects and the PGP key content provider. Saving converts each
 * key to ContentValues and applies one batch that deletes every row before inserting. Loading
 * queries every row and converts each one back. The two converters mirror each other through the
 * KEY_TYPE codes, so a key saved as public or private comes back as the same kind with its text.
 */
package com.zalvono.dsmail.providers.pgp;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.common.collect.Collections2;
import com.zalvono.dsmail.model.pgp.data.PgpKeyInfo;
import com.zalvono.dsmail.providers.common.CommonDbUtil;
import com.zalvono.sylib.util.IOUtils;

import java.util.ArrayList;
import java.util.Collection;

public class PgpKeyUtils {
	private static final String LOG_TAG = PgpKeyUtils.class.getSimpleName();

	/**
	 * Replaces every stored key with the given collection. The delete runs as the first operation
	 * of the same batch as the inserts.
	 */
	public static void replacePgpKeyInfos(Context context, Collection<PgpKeyInfo> pgpKeyInfos) {
		ArrayList<ContentProviderOperation> opList = new ArrayList<ContentProviderOperation>();

		// Collections2.transform returns a lazy view, and addAll walks it once, so each key is
		// converted here. An empty collection leaves only the delete, which clears every stored
		// key.
		opList.addAll(Collections2.transform(pgpKeyInfos, pgpKeyInfo -> ContentProviderOperation
				.newInsert(PgpKeyColumns.CONTENT_URI)
				.withValues(PgpKeyUtils.convertPgpKeyInfoToContentProviderOperation(pgpKeyInfo))
				.build()));

		// delete without parameter clear all pgp key
		opList.add(0, ContentProviderOperation.newDelete(PgpKeyColumns.CONTENT_URI).build());

		CommonDbUtil.applyOperations(context, opList);
	}

	public static Collection<PgpKeyInfo> loadPgpKeys(final Context context) {
		Collection<PgpKeyInfo> pgpKeyInfos = new ArrayList<PgpKeyInfo>();

		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;

		// An IllegalStateException from the cursor stops the reading, but the keys added before it
		// are still returned, and the cursor is closed in every case.
		try {
			cursor = cr.query(PgpKeyColumns.CONTENT_URI, null, null, null, null);

			if (cursor == null) {
				return pgpKeyInfos;
			}

			// On an empty cursor, moveToFirst fails and isAfterLast is already true, so the loop
			// never runs.
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				PgpKeyInfo pgpKeyInfo = PgpKeyUtils.convertCursorToPgpKeyInfo(cursor);
				pgpKeyInfos.add(pgpKeyInfo);
				cursor.moveToNext();
			}
		} catch (IllegalStateException e) {
		} finally {
			IOUtils.closeSilently(cursor);
		}
		return pgpKeyInfos;
	}

	private static PgpKeyInfo convertCursorToPgpKeyInfo(Cursor cursor) {

		int columnName = cursor.getColumnIndex(PgpKeyColumns.NAME);
		int columnEmail = cursor.getColumnIndex(PgpKeyColumns.EMAIL);
		int columnText = cursor.getColumnIndex(PgpKeyColumns.TEXT);
		int columnKeyId = cursor.getColumnIndex(PgpKeyColumns.KEY_ID);
		int columnKeyType = cursor.getColumnIndex(PgpKeyColumns.KEY_TYPE);

		String name = cursor.getString(columnName);
		String email = cursor.getString(columnEmail);
		String keyId = cursor.getString(columnKeyId);
		String text = cursor.getString(columnText);
		int keyType = cursor.getInt(columnKeyType);

		// A KEY_TYPE of TYPE_UNKNOWN, or any other code, leaves the key as neither kind and its
		// text unset.
		PgpKeyInfo pgpKeyInfo = new PgpKeyInfo(keyId, name, email);

		if (keyType == PgpKeyColumns.TYPE_PRIVATE) {
			pgpKeyInfo.setAsPrivate(text);
		} else if (keyType == PgpKeyColumns.TYPE_PUBLIC) {
			pgpKeyInfo.setAsPublic(text);
		}

		return pgpKeyInfo;
	}

	private static ContentValues convertPgpKeyInfoToContentProviderOperation(PgpKeyInfo pgpKeyInfo) {

		ContentValues contentValues = new ContentValues();

		contentValues.put(PgpKeyColumns.KEY_ID, pgpKeyInfo.getKeyId());
		contentValues.put(PgpKeyColumns.NAME, pgpKeyInfo.getName());
		contentValues.put(PgpKeyColumns.TEXT, pgpKeyInfo.getText());
		contentValues.put(PgpKeyColumns.EMAIL, pgpKeyInfo.getEmail());

		int type = PgpKeyColumns.TYPE_UNKNOWN;

		// Public is tested first, so a key that reports both kinds is stored as TYPE_PUBLIC, and
		// one that reports neither gets TYPE_UNKNOWN.
		if (pgpKeyInfo.isPublic()) {
			type = PgpKeyColumns.TYPE_PUBLIC;
		} else if (pgpKeyInfo.isPrivate()) {
			type = PgpKeyColumns.TYPE_PRIVATE;
		}

		contentValues.put(PgpKeyColumns.KEY_TYPE, type);

		return contentValues;
	}

}
