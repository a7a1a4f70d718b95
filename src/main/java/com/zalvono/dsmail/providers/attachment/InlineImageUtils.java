package com.zalvono.dsmail.providers.attachment;

import android.content.Context;
import android.net.Uri;

import com.zalvono.dsmail.Common;

import java.io.File;
import java.util.Locale;

public class InlineImageUtils {
    private static final String AUTHORITY = "com.zalvono.dsmail.external";

    public static File getInlineImageFile(Context context, long messageId, String cidFolder, String cidName) {
        // Files live under the message's inline image directory, in cidFolder, named cidName.
        File folder = new File(Common.getInlineImageFilesDir(context, messageId), cidFolder);
        return new File(folder, cidName);
    }

    public static Uri getInlineImageUriFromFile(long messageId, String cidFolder, String cidName) {
        // cidFolder and cidName are encoded so each stays one path segment, which the provider
        // reads back decoded. For example, message 42, folder a and name b.png give
        // .../by_message_id/42/by_cid/a/by_name/b.png.
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%s/%s/%d/%s/%s/%s/%s", AUTHORITY,
                "external", "inline_image", "by_message_id", messageId, "by_cid", Uri.encode(cidFolder), "by_name", Uri.encode(cidName)));
    }
}
