/*
 * Content provider that serves downloaded message attachments, inline images and temporary
 * attachments to other apps through content URIs. query, getType and openFile each route a URI
 * through sUriMatcher to one of three kinds of handler. Attachment and inline image URIs carry
 * their identifiers as path segments, which are parsed back out by fixed position. Temporary
 * attachment URIs carry only a uuid, which is looked up in an in-memory map that call() fills and
 * empties, so such a URI resolves only after a matching add call on this same provider instance.
 * query returns a single-row cursor describing the file, and openFile returns a descriptor that is
 * never opened for writing.
 */
package com.zalvono.dsmail.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Pair;

import com.zalvono.dsmail.log.SynoLog;
import com.zalvono.dsmail.model.data.attachment.Attachment;
import com.zalvono.dsmail.model.data.attachment.AttachmentIdentifyInfo;
import com.zalvono.dsmail.model.data.attachment.PartIdInfo;
import com.zalvono.dsmail.providers.util.AttachmentUtils;
import com.zalvono.dsmail.providers.util.InlineImageUtils;
import com.zalvono.dsmail.util.LogUtil;
import com.zalvono.sylib.ui3.util.FileInfoHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExternalAccessProvider extends ContentProvider {

    private static final String LOG_TAG = "ExternalAccessProvider";
    /**
     * The provider must be registered under this authority for CONTENT_URI and the matcher
     * patterns to resolve.
     */
    public static final String AUTHORITY = "com.zalvono.dsmail.external";
    /**
     * The trailing '/' lets path segments be appended directly to the string.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + '/');
    /**
     * These segment names are shared by the matcher patterns below and by anyone who builds URIs;
     * the parse helpers depend on the segments' positions, not their text.
     */
    public static final String PATH_FOR_ATTACHMENT = "attachment";
    public static final String PATH_FOR_EXTERNAL = "external";
    public static final String PATH_FOR_TEMP_ATTACHMENT = "temp_attachment";
    public static final String PATH_FOR_INLINE_IMAGE = "inline_image";
    public static final String PATH_BY_MESSAGE_ID = "by_message_id";
    public static final String PATH_BY_PART_ID = "by_part_id";
    public static final String PATH_BY_ID = "by_id";
    public static final String PATH_BY_CID = "by_cid";
    public static final String PATH_BY_NAME = "by_name";

    /**
     * These are the keys the bundle given to the add call should carry: the name used as display
     * name and MIME type source, and the file path that gets opened.
     */
    public static final String BUNDLE_KEY__NAME = "name";
    public static final String BUNDLE_KEY__PATH = "path";

    /**
     * Method names accepted by call(); arg is the uuid for add and remove and is ignored for
     * clear.
     */
    public static final String METHOD__ADD_TEMP_ATTACHMENT = "add_temp_attachment";
    public static final String METHOD__REMOVE_TEMP_ATTACHMENT = "remove_temp_attachment";
    public static final String METHOD__CLEAR_TEMP_ATTACHMENT = "clear_temp_attachment";

    /**
     * Column names reuse MediaStore's standard names; COLUMN_MIME_TYPE is not in ALL_COLUMNS, so
     * it appears only when a projection asks for it.
     */
    private static final String COLUMN_ID = MediaStore.MediaColumns._ID;
    private static final String COLUMN_DISPLAY_NAME = MediaStore.MediaColumns.DISPLAY_NAME;
    private static final String COLUMN_MIME_TYPE = MediaStore.MediaColumns.MIME_TYPE;
    private static final String COLUMN_DATA = MediaStore.MediaColumns.DATA;
    private static final String COLUMN_SIZE = MediaStore.MediaColumns.SIZE;
    private static final String COLUMN_FLAGS = "flags";
    /**
     * Default projection, used when the caller passes a null or empty projection.
     */
    private static final String[] ALL_COLUMNS = new String[] {
            COLUMN_ID,
            COLUMN_DISPLAY_NAME,
            COLUMN_DATA,
            COLUMN_SIZE
    };

    private static final int CODE_EXTERNAL_ATTACHMENT = 1;
    private static final int CODE_EXTERNAL_INLINE_IMAGE = 2;
    private static final int CODE_EXTERNAL_TEMP_ATTACHMENT = 3;
    /**
     * In these patterns * matches any single segment and # only a numeric one, so a non-numeric
     * part number or attachment id leaves the URI unmatched; the message uid segment is *, so it
     * is checked as a number only when Long.parseLong runs.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // Attachment with message uid, part id and attachment id
        // e.g: "external/attachment/by_message_id/222/by_part_id/MIXED/33/by_id/4"
        sUriMatcher.addURI(AUTHORITY,
                PATH_FOR_EXTERNAL + '/' + PATH_FOR_ATTACHMENT + '/' + PATH_BY_MESSAGE_ID + "/*/"
                        + PATH_BY_PART_ID +"/*/#/" + PATH_BY_ID +"/#",
                CODE_EXTERNAL_ATTACHMENT);
        // Temp attachment by uuid
        // e.g: "external/temp_attachment/by_id/FEEE"
        sUriMatcher.addURI(AUTHORITY,
                PATH_FOR_EXTERNAL + '/' + PATH_FOR_TEMP_ATTACHMENT + '/' + PATH_BY_ID + "/*",
                CODE_EXTERNAL_TEMP_ATTACHMENT);
        // Inline image with message uid, content id and image file name
        // e.g: "external/inline_image/by_message_id/222/by_cid/123/by_name/test.jpg"
        sUriMatcher.addURI(AUTHORITY,
                PATH_FOR_EXTERNAL + '/' + PATH_FOR_INLINE_IMAGE + '/' + PATH_BY_MESSAGE_ID + "/*/"
                        + PATH_BY_CID + "/*/" + PATH_BY_NAME +"/*",
                CODE_EXTERNAL_INLINE_IMAGE);
    }

    /**
     * Temp attachments keyed by uuid; each bundle holds the display name and the file path.
     */
    private Map<String, Bundle> mTempAttachmentMap =
            Collections.synchronizedMap(new HashMap<String, Bundle>());

    /**
     * Nothing needs initialising: the matcher is static and the map is created with the instance.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Selection, selectionArgs and sortOrder are ignored because each matched URI describes one
     * file; an unmatched URI yields null rather than an empty cursor.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor = null;
        switch (sUriMatcher.match(uri)) {
            case CODE_EXTERNAL_ATTACHMENT:
                cursor = queryAttachmentInfo(uri, projection);
                break;
            case CODE_EXTERNAL_TEMP_ATTACHMENT:
                cursor = queryTempAttachmentInfo(uri, projection);
                break;
            case CODE_EXTERNAL_INLINE_IMAGE:
                cursor = queryInlineImageInfo(uri, projection);
                break;
            default:
                break;
        }
        return cursor;
    }

    /**
     * A missing attachment or download path still produces a row, with an empty display name and a
     * null size.
     */
    private Cursor queryAttachmentInfo(Uri uri, String[] projection) {
        Pair<AttachmentIdentifyInfo, Long> accountMessagePair = parseAttachmentInfoFromUri(uri);
        File file = queryDownloadFile(accountMessagePair.first, accountMessagePair.second);
        String fileName = file != null ? file.getName() : "";
        return convertFileToCursor(file, projection, fileName);
    }

    /**
     * The display name comes from the registered bundle, not from the stored file's name, so the
     * client sees the name given at registration; an unknown uuid gives "" and a null size.
     */
    private Cursor queryTempAttachmentInfo(Uri uri, String[] projection) {
        String uuid = parseTempAttachmentUuidFromUri(uri);
        File file = queryTempAttachmentFile(uuid);
        Bundle bundle = mTempAttachmentMap.get(uuid);
        String displayName = bundle != null ? bundle.getString(BUNDLE_KEY__NAME) : "";
        return convertFileToCursor(file, projection, displayName);
    }

    private Cursor queryInlineImageInfo(Uri uri, String[] projection) {
        File file = getInlineImageFile(uri);
        String fileName = file != null ? file.getName() : "";
        return convertFileToCursor(file, projection, fileName);
    }

    /**
     * Builds exactly one row whose values follow the column order requested; for example, the
     * projection {COLUMN_DISPLAY_NAME, COLUMN_SIZE} for a 2048-byte file named report.pdf gives
     * the row ["report.pdf", 2048].
     */
    private Cursor convertFileToCursor(File file, String[] projection,
            String displayName) {
        String[] cols = projection == null || projection.length == 0 ? ALL_COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(cols);
        List<Object> data = new ArrayList<>();
        for (int i = 0, num = cols.length; i < num; i++) {
            String col = cols[i];
            switch (col) {
                case COLUMN_ID:
                    // The id is fixed at 1 because each cursor holds a single row.
                    data.add(1);
                    break;
                case COLUMN_DISPLAY_NAME:
                    data.add(displayName);
                    break;
                case COLUMN_MIME_TYPE:
                    // The MIME type is derived from the display name, so for temp attachments it
                    // follows the registered name.
                    String mimeType = FileInfoHelper.getInstance()
                            .getMimeTypeByFileName(displayName);
                    data.add(mimeType);
                    break;
                case COLUMN_DATA:
                    // The data column is always an empty string, so the cursor exposes no file
                    // path; the content can be read only through openFile.
                    data.add("");
                    break;
                case COLUMN_SIZE:
                    // File.length() returns 0 for a path that does not exist, so a stale download
                    // path reports size 0 rather than null.
                    data.add(file != null ? Long.valueOf(file.length()) : null);
                    break;
                default:
                    // Unknown columns get null so the row length always equals cols.length, which
                    // MatrixCursor.addRow requires.
                    data.add(null);
                    break;
            }
        }
        cursor.addRow(data);
        return cursor;
    }

    /**
     * Reads fixed positions: for
     * external/attachment/by_message_id/123/by_part_id/MIXED/322/by_id/4, segment 3 is uid 123,
     * segments 5 and 6 form the part id (MIXED, 322), and segment 8 is attachment id 4. Any other
     * segment count leaves the empty part id and zeros.
     */
    private Pair<AttachmentIdentifyInfo, Long> parseAttachmentInfoFromUri(Uri uri) {
        PartIdInfo partId = PartIdInfo.Empty;
        long messageUid = 0L;
        long attachmentId = 0L;
        List<String> paths = uri.getPathSegments();
        // e.g: external/attachment/by_message_id/123/by_part_id/MIXED/322/by_id/4
        if (paths.size() == 9) {
            messageUid = Long.parseLong(paths.get(3));
            partId = new PartIdInfo(paths.get(5), Long.parseLong(paths.get(6)));
            attachmentId = Long.parseLong(paths.get(8));
        }

        // first carries the attachment and part ids; second is the message uid.
        return new Pair<>(new AttachmentIdentifyInfo(attachmentId, partId), messageUid);
    }

    /**
     * Segment 3 of external/temp_attachment/by_id/FEEE is the uuid FEEE; any other segment count
     * gives "", which matches no registered entry unless "" was registered.
     */
    private String parseTempAttachmentUuidFromUri(Uri uri) {
        List<String> paths = uri.getPathSegments();
        // e.g: external/temp_attachment/by_id/FEEE
        return paths.size() == 4 ? paths.get(3) : "";
    }

    /**
     * Returns a MIME type derived from a file or registered name, or null when the URI is
     * unmatched or nothing is found.
     */
    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case CODE_EXTERNAL_ATTACHMENT:
                return getTypeOfAttachment(uri);
            case CODE_EXTERNAL_TEMP_ATTACHMENT:
                return getTypeOfTempAttachment(uri);
            case CODE_EXTERNAL_INLINE_IMAGE:
                return getTypeOfInlineImage(uri);
            default:
                return null;
        }
    }

    private String getTypeOfAttachment(Uri uri) {
        Pair<AttachmentIdentifyInfo, Long> accountMessagePair = parseAttachmentInfoFromUri(uri);
        // The type comes from the download path's file name, not from the display name stored with
        // the attachment.
        Attachment attachment = queryAttachment(accountMessagePair.first, accountMessagePair.second);
        return attachment != null
                ? FileInfoHelper.getInstance().getMimeTypeByFileName(attachment.getPathDownload()) : null;
    }

    /**
     * An unknown uuid gives null rather than a default type.
     */
    private String getTypeOfTempAttachment(Uri uri) {
        String uuid = parseTempAttachmentUuidFromUri(uri);
        Bundle bundle = mTempAttachmentMap.get(uuid);
        if (bundle == null) {
            return null;
        }
        String fileName = bundle.getString(BUNDLE_KEY__NAME);
        return FileInfoHelper.getInstance().getMimeTypeByFileName(fileName);
    }

    private String getTypeOfInlineImage(Uri uri) {
        File file = getInlineImageFile(uri);
        return file != null ? FileInfoHelper.getInstance().getMimeTypeByFileName(file.getName()) : null;
    }

    /**
     * Write and append requests are only logged and never honoured: the file opens read-only when
     * the mode contains "r", and with mode flags 0 otherwise.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (mode.contains("w") || mode.contains("+")) {
            SynoLog.i(LOG_TAG, "Don't support write mode and append mode");
        }

        int fileMode = mode.contains("r") ? ParcelFileDescriptor.MODE_READ_ONLY : 0;

        ParcelFileDescriptor fileDescriptor = null;
        switch (sUriMatcher.match(uri)) {
            case CODE_EXTERNAL_ATTACHMENT:
                fileDescriptor = openAttachment(uri, fileMode);
                break;
            case CODE_EXTERNAL_TEMP_ATTACHMENT:
                fileDescriptor = openTempAttachment(uri, fileMode);
                break;
            case CODE_EXTERNAL_INLINE_IMAGE:
                fileDescriptor = openInlineImage(uri, fileMode);
                break;
            default:
                break;
        }
        return fileDescriptor;
    }

    /**
     * Logs the parsed pair and returns null when the attachment or its download path is absent;
     * ParcelFileDescriptor.open throws FileNotFoundException when a recorded path no longer
     * exists.
     */
    private ParcelFileDescriptor openAttachment(Uri uri, int fileMode) throws FileNotFoundException {
        Pair<AttachmentIdentifyInfo, Long> accountMessagePair = parseAttachmentInfoFromUri(uri);
        File file = queryDownloadFile(accountMessagePair.first, accountMessagePair.second);
        if (file == null) {
            LogUtil.e(LOG_TAG, "The download path for the attachment " + accountMessagePair + " is null");
        }
        return file != null ? ParcelFileDescriptor.open(file, fileMode) : null;
    }

    private ParcelFileDescriptor openTempAttachment(Uri uri, int fileMode) throws FileNotFoundException {
        String uuid = parseTempAttachmentUuidFromUri(uri);
        File file = queryTempAttachmentFile(uuid);
        if (file == null) {
            LogUtil.e(LOG_TAG, "The file path for the temp attachment " + uuid + " is null");
        }
        return file != null ? ParcelFileDescriptor.open(file, fileMode) : null;
    }

    /**
     * Clears the binder calling identity so AttachmentUtils runs its lookup as this app rather
     * than as the external caller, then restores it with the same token.
     */
    private Attachment queryAttachment(AttachmentIdentifyInfo attachmentIdentifyInfo,
            long messageUid) {
        Attachment attachment;
        long identity = Binder.clearCallingIdentity();
        attachment = AttachmentUtils.queryAttachment(getContext(), attachmentIdentifyInfo, messageUid);
        Binder.restoreCallingIdentity(identity);
        return attachment;
    }

    /**
     * Returns null when no attachment matches or when the attachment has no download path.
     */
    private File queryDownloadFile(AttachmentIdentifyInfo attachmentIdentifyInfo,
            long messageUid) {
        Attachment attachment = queryAttachment(attachmentIdentifyInfo, messageUid);
        String filePath = attachment != null ? attachment.getPathDownload() : null;
        return filePath != null ? new File(filePath) : null;
    }

    /**
     * Returns null for an unknown uuid or for a bundle without a path entry.
     */
    private File queryTempAttachmentFile(String uuid) {
        Bundle bundle = mTempAttachmentMap.get(uuid);
        String filePath = bundle != null ? bundle.getString(BUNDLE_KEY__PATH) : null;
        return filePath != null ? new File(filePath) : null;
    }

    private ParcelFileDescriptor openInlineImage(Uri uri, int fileMode) throws FileNotFoundException {
        File file = getInlineImageFile(uri);
        return file != null ? ParcelFileDescriptor.open(file, fileMode) : null;
    }

    /**
     * Reads segment 3 as the message uid, segment 5 as the content id and segment 7 as the file
     * name, as in external/inline_image/by_message_id/123/by_cid/123/by_name/test.jpg; any other
     * segment count gives null.
     */
    private File getInlineImageFile(Uri uri) {
        File file = null;
        List<String> paths = uri.getPathSegments();
        // e.g: external/inline_image/by_message_id/123/by_cid/123/by_name/test.jpg
        if (paths.size() == 8) {
            long messageUid = Long.parseLong(paths.get(3));
            String contentId = paths.get(5);
            String fileName = paths.get(7);
            file = InlineImageUtils.getInlineImageFile(getContext(), messageUid, contentId, fileName);
        }
        return file;
    }

    /**
     * A repeated uuid replaces the earlier bundle. A null bundle is stored as well, and later
     * reads behave as if the uuid were unknown.
     */
    private void addTempAttachment(String uuid, Bundle bundle) {
        mTempAttachmentMap.put(uuid, bundle);
    }

    private void removeTempAttachment(String uuid) {
        mTempAttachmentMap.remove(uuid);
    }

    /**
     * Drops every registered uuid, so all temp URIs issued earlier stop resolving.
     */
    private void clearTempAttachment() {
        mTempAttachmentMap.clear();
    }

    /**
     * Delete, insert and update change nothing, returning 0 or null.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }

    /**
     * arg is the uuid and extras the bundle holding BUNDLE_KEY__NAME and BUNDLE_KEY__PATH; unknown
     * method names are ignored, and the result is always null.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        switch (method) {
            case METHOD__ADD_TEMP_ATTACHMENT:
                addTempAttachment(arg, extras);
                break;
            case METHOD__REMOVE_TEMP_ATTACHMENT:
                removeTempAttachment(arg);
                break;
            case METHOD__CLEAR_TEMP_ATTACHMENT:
                clearTempAttachment();
                break;
            default:
                break;
        }
        return null;
    }
}
