/*
 * Builds the on-disk location and the content URI for one inline image, both keyed by message id,
 * content id and file name. The file nests the name inside a per-cid folder under the message's
 * inline image directory, while the URI puts the same keys into labelled path segments.
 */
package com.zalvono.dsmail.providers.util;

import android.content.Context;
import android.net.Uri;

import com.zalvono.dsmail.Common;

import java.io.File;
import java.util.Locale;

public class InlineImageUtils {

    private static final String AUTHORITY = "com.zalvono.dsmail.external";

    public static File getInlineImageFile(Context context, long messageId, String cid, String name) {
        File file = new File(Common.getInlineImageFilesDir(context, messageId), cid);
        return new File(file, name);
    }

    public static Uri getInlineImageUriFromFile(long messageId, String cid, String name) {
        // Uri.encode keeps a slash or space inside cid or name from splitting a segment;
        // Locale.ENGLISH keeps the %d message id in ASCII digits.
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%s/%s/%d/%s/%s/%s/%s",
                AUTHORITY, "external", "inline_image",
                "by_message_id", messageId, "by_cid", Uri.encode(cid), "by_name", Uri.encode(name)));
    }
}
