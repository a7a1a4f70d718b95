/*
 * Declares the content URI, column names and key-type codes for stored PGP keys; KEY_TYPE holds
 * one of the codes, and BaseColumns supplies _ID.
 */
package com.zalvono.dsmail.providers.pgp;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Locale;

public class PgpKeyColumns implements BaseColumns {
	public static final String AUTHORITY = "com.zalvono.dsmail.message";

	public static final Uri CONTENT_URI = Uri
			.parse(String.format(Locale.ENGLISH, "content://%s/%s", AUTHORITY, "pgp_keys"));

	/**
	 * Used when a key is neither public nor private; when read back, such a key gets no text.
	 */
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_PUBLIC = 1;
	public static final int TYPE_PRIVATE = 2;

	public static final String EMAIL = "email";
	public static final String NAME = "name";
	public static final String KEY_ID = "key_id";
	public static final String TEXT = "text";
	public static final String KEY_TYPE = "key_type";

}
