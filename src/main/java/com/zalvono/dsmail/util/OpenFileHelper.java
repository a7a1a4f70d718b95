/*
 * Opens a file URI in another app, choosing the MIME type from the file name. If no type is known
 * or no app handles it, a dialog lets the user pick text, audio, video, image or any type.
 * Installer packages served by content URIs are launched through their own path, with the same
 * type. Every launch goes through IntentActionHelper.openUri.
 */
package com.zalvono.dsmail.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.zalvono.dsmail.R;
import com.zalvono.sylib.ui3.util.FileInfoHelper;

import java.util.List;

public class OpenFileHelper {

    private Context mContext;

    private static final String MIMETYPE_ALL = "*/*";
    private static final String MIMETYPE_TEXT = "text/*";
    private static final String MIMETYPE_AUDIO = "audio/*";
    private static final String MIMETYPE_VIDEO = "video/*";
    private static final String MIMETYPE_IMAGE = "image/*";
    public static final String MIMETYPE_APK = "application/vnd.android.package-archive";

    private static final String SCHEME_CONTENT = "content";

    private static final int TEXT_INDEX = 0;
    private static final int AUDIO_INDEX = 1;
    private static final int VIDEO_INDEX = 2;
    private static final int IMAGE_INDEX = 3;
    private static final int OTHERS_INDEX = 4;

    public OpenFileHelper(Context context) {
        mContext = context;
    }

    /**
     * Order of checks: an unknown type goes to the dialog, an APK content URI is launched
     * directly, and any other type is launched only if some app accepts it, otherwise the dialog
     * is shown.
     */
    public void openUri(Uri uri, String fileName) {
        FileInfoHelper fileInfoHelper = FileInfoHelper.getInstance();
        String mimeType = fileInfoHelper.getMimeTypeByFileName(fileName);
        if (mimeType == null) {
            selectMimeTypeAndStartActivity(uri);
        } else {
            if (isContentUriWithApkType(uri, mimeType)) {
                tryToStartActivityForApk(uri);
            } else {
                if (canFindActivity(uri, mimeType)) {
                    tryToStartActivity(uri, mimeType);
                } else {
                    selectMimeTypeAndStartActivity(uri);
                }
            }
        }
    }

    private void selectMimeTypeAndStartActivity(Uri uri) {
        new AlertDialog.Builder(mContext)
            .setTitle(R.string.open_as)
            .setItems(R.array.open_as_filetype, (dialogInterface, i) -> {
                String mimeType = MIMETYPE_ALL;
                switch (i) {
                    case TEXT_INDEX: {
                        mimeType = MIMETYPE_TEXT;
                        break;
                    }
                    case AUDIO_INDEX: {
                        mimeType = MIMETYPE_AUDIO;
                        break;
                    }
                    case VIDEO_INDEX: {
                        mimeType = MIMETYPE_VIDEO;
                        break;
                    }
                    case IMAGE_INDEX: {
                        mimeType = MIMETYPE_IMAGE;
                        break;
                    }
                }
                if (!canFindActivity(uri, mimeType)) {
                    mimeType = MIMETYPE_ALL;
                }
                tryToStartActivity(uri, mimeType);
            })
        .show();
    }

    /**
     * MATCH_DEFAULT_ONLY limits the query to activities that accept CATEGORY_DEFAULT, which are
     * the ones an implicit ACTION_VIEW can start.
     */
    private boolean canFindActivity(Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        PackageManager packageManager = mContext.getPackageManager();
        List<ResolveInfo> activityList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return (activityList.size() > 0);
    }

    private boolean isContentUriWithApkType(Uri uri, String mimeType) {
        return SCHEME_CONTENT.equals(uri.getScheme()) && MIMETYPE_APK.equals(mimeType);
    }

    /**
     * Refuses APK content URIs so they go only through tryToStartActivityForApk; openUri already
     * routes them there, so the exception signals a wrong call path.
     */
    private void tryToStartActivity(Uri uri, String mimeType) {
        if (isContentUriWithApkType(uri, mimeType)) {
            throw new IllegalStateException("Should call tryToStartActivityForApk instead.");
        }
        IntentActionHelper.openUri(mContext, uri, mimeType);
    }

    /**
     * Accepts only content URIs; any other scheme throws before anything is launched.
     */
    private void tryToStartActivityForApk(Uri uri) {
        if (!SCHEME_CONTENT.equals(uri.getScheme())) {
            throw new IllegalStateException("Uri should with content scheme.");
        }
        IntentActionHelper.openUri(mContext, uri, MIMETYPE_APK);
    }
}
