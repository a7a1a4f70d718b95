/*
 * Serves stored mail attachments, temporary and link attachments, inline images and calendar
 * attachments to other apps as read-only files through content URIs. query, getType and openFile
 * all map a URI through the same UriMatcher code, then read fixed-position path segments to find a
 * File. Stored attachments come from a database lookup, inline images from InlineImageUtils, and
 * calendar files from the first entry of a per-key directory. Temp and link attachments come from
 * in-memory maps that only call() fills, so their URIs resolve only after the matching add method
 * has registered a bundle holding a name and a path.
 */
package com.zalvono.dsmail.providers.common;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Pair;

import com.zalvono.dsmail.Common;
import com.zalvono.dsmail.log.SynoLog;
import com.zalvono.dsmail.model.attachment.data.Attachment;
import com.zalvono.dsmail.model.attachment.data.AttachmentIdentifyInfo;
import com.zalvono.dsmail.model.attachment.data.PartIdInfo;
import com.zalvono.dsmail.providers.attachment.AttachmentUtils;
import com.zalvono.dsmail.providers.attachment.InlineImageUtils;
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

    private static final String LOG_TAG = ExternalAccessProvider.class.getSimpleName();

    /**
     * Path pieces that the static block joins into URI patterns; a client building a URI must put
     * them in the same order, because the parse methods read segments by fixed index.
     */
    public static final String PATH_FOR_EXTERNAL = "external";
    public static final String PATH_FOR_ATTACHMENT = "attachment";
    public static final String PATH_FOR_TEMP_ATTACHMENT = "temp_attachment";
    public static final String PATH_FOR_LINK_ATTACHMENT = "link_attachment";
    public static final String PATH_FOR_INLINE_IMAGE = "inline_image";
    public static final String PATH_FOR_CALENDAR_ATTACHMENT = "calendar_attachment";
    public static final String PATH_BY_ID = "by_id";
    public static final String PATH_BY_MESSAGE_ID = "by_message_id";
    public static final String PATH_BY_PART_ID = "by_part_id";
    public static final String PATH_BY_CID = "by_cid";
    public static final String PATH_BY_NAME = "by_name";
    /**
     * Method names accepted by call(); for add methods the key travels in arg and the bundle in
     * extras, while remove methods need only arg and clear methods ignore both.
     */
    public static final String METHOD__ADD_TEMP_ATTACHMENT = "add_temp_attachment";
    public static final String METHOD__REMOVE_TEMP_ATTACHMENT = "remove_temp_attachment";
    public static final String METHOD__CLEAR_TEMP_ATTACHMENT = "clear_temp_attachment";
    public static final String METHOD__ADD_LINK_ATTACHMENT = "add_link_attachment";
    public static final String METHOD__REMOVE_LINK_ATTACHMENT = "remove_link_attachment";
    public static final String METHOD__CLEAR_LINK_ATTACHMENT = "clear_link_attachment";
    /**
     * Keys of the registered bundles: the name becomes the display name and decides the mime type,
     * and the path is the file that openFile opens.
     */
    public static final String BUNDLE_KEY__NAME = "name";
    public static final String BUNDLE_KEY__PATH = "path";

    public static final String AUTHORITY = "com.zalvono.dsmail.external";

    /**
     * Match codes returned by sUriMatcher; a URI matching no pattern yields NO_MATCH, which each
     * dispatcher lets fall through to a null result.
     */
    private static final int CODE_EXTERNAL_ATTACHMENT = 1;
    private static final int CODE_EXTERNAL_INLINE_IMAGE = 2;
    private static final int CODE_EXTERNAL_TEMP_ATTACHMENT = 3;
    private static final int CODE_EXTERNAL_LINK_ATTACHMENT = 4;
    private static final int CODE_EXTERNAL_CALENDAR_ATTACHMENT = 11;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // For this pattern the URI has 9 segments: message id at index 3, part id text at 5, its
        // number at 6 and attachment id at 8. "#" accepts only digits, while "*" accepts any
        // single segment, so a non-numeric message id still matches and then makes Long.parseLong
        // throw NumberFormatException.
        sUriMatcher.addURI(AUTHORITY, PATH_FOR_EXTERNAL + "/"
                + PATH_FOR_ATTACHMENT + "/"
                + PATH_BY_MESSAGE_ID + "/*/"
                + PATH_BY_PART_ID + "/*/#/"
                + PATH_BY_ID + "/#",
                CODE_EXTERNAL_ATTACHMENT);
        // Four segments with the uuid at index 3; "*" lets the uuid be any text.
        sUriMatcher.addURI(AUTHORITY, PATH_FOR_EXTERNAL + "/"
                + PATH_FOR_TEMP_ATTACHMENT + "/"
                + PATH_BY_ID + "/*",
                CODE_EXTERNAL_TEMP_ATTACHMENT);
        // Four segments with the id at index 3; "#" admits digits only, so the URI never carries a
        // minus sign.
        sUriMatcher.addURI(AUTHORITY, PATH_FOR_EXTERNAL + "/"
                + PATH_FOR_LINK_ATTACHMENT + "/"
                + PATH_BY_ID + "/#",
                CODE_EXTERNAL_LINK_ATTACHMENT);

        // Eight segments: message id at index 3, content id at 5, file name at 7.
        sUriMatcher.addURI(AUTHORITY, PATH_FOR_EXTERNAL + "/" + PATH_FOR_INLINE_IMAGE + "/"
                        + PATH_BY_MESSAGE_ID + "/*/"
                        + PATH_BY_CID + "/*/"
                        + PATH_BY_NAME + "/*",
                CODE_EXTERNAL_INLINE_IMAGE);
        // Three segments; the key at index 2 selects a directory through
        // Common.getCalendarAttachmentDir.
        sUriMatcher.addURI(AUTHORITY, PATH_FOR_EXTERNAL + "/" + PATH_FOR_CALENDAR_ATTACHMENT + "/*",
                CODE_EXTERNAL_CALENDAR_ATTACHMENT);
    }

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/");

    /**
     * Cursor columns; mime_type is not in ALL_COLUMNS, so it is returned only when a projection
     * asks for it.
     */
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_DISPLAY_NAME = "_display_name";
    private static final String COLUMN_DATA = "_data";
    private static final String COLUMN_SIZE = "_size";
    private static final String COLUMN_MIME_TYPE = "mime_type";
    private static final String[] ALL_COLUMNS = new String[]{
            COLUMN_ID, COLUMN_DISPLAY_NAME, COLUMN_DATA, COLUMN_SIZE
    };

    /**
     * Temp attachment bundles keyed by uuid. They live only in memory, so they disappear when the
     * process ends, and the synchronized wrapper lets call() and query or openFile touch the map
     * from different binder threads.
     */
    private final Map<String, Bundle> mTempAttachmentMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * Link attachment bundles keyed by the id exactly as given to add_link_attachment, whereas
     * lookups use the negated URI segment.
     */
    private final Map<Long, Bundle> mLinkAttachmentMap = Collections.synchronizedMap(new HashMap<>());

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final int code = sUriMatcher.match(uri);
        switch (code) {
            case CODE_EXTERNAL_ATTACHMENT:
                return queryAttachmentInfo(uri, projection);
            case CODE_EXTERNAL_TEMP_ATTACHMENT:
                return queryTempAttachmentInfo(uri, projection);
            case CODE_EXTERNAL_LINK_ATTACHMENT:
                return queryLinkAttachmentInfo(uri, projection);
            case CODE_EXTERNAL_INLINE_IMAGE:
                return queryInlineImageInfo(uri, projection);
            case CODE_EXTERNAL_CALENDAR_ATTACHMENT:
                return queryCalendarAttachmentInfo(uri, projection);
            default:
                break;
        }
        return null;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // A switch on a String throws NullPointerException when method is null; an unknown method
        // does nothing, and every branch returns null.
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
            case METHOD__ADD_LINK_ATTACHMENT:
                // arg must be a decimal long, or NumberFormatException is thrown. Example:
                // registering with arg "-7" makes a URI ending in by_id/7 resolve, because the URI
                // parser turns 7 into -7.
                final long linkAttachmentId = Long.parseLong(arg);
                addLinkAttachment(linkAttachmentId, extras);
                break;
            case METHOD__REMOVE_LINK_ATTACHMENT:
                removeLinkAttachment(Long.parseLong(arg));
                break;
            case METHOD__CLEAR_LINK_ATTACHMENT:
                clearLinkAttachment();
                break;
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        final int code = sUriMatcher.match(uri);
        switch (code) {
            case CODE_EXTERNAL_ATTACHMENT:
                return getTypeOfAttachment(uri);
            case CODE_EXTERNAL_TEMP_ATTACHMENT:
                return getTypeOfTempAttachment(uri);
            case CODE_EXTERNAL_LINK_ATTACHMENT:
                return getTypeOfLinkAttachment(uri);
            case CODE_EXTERNAL_INLINE_IMAGE:
                return getTypeOfInlineImage(uri);
            case CODE_EXTERNAL_CALENDAR_ATTACHMENT:
                return getTypeOfCalendarAttachment(uri);
        }
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Write modes are not honoured: "rw" is logged here and still opens read-only because it
        // also contains "r".
        if (mode.contains("w") || mode.contains("+")) {
            // Don't support write or append mode
            SynoLog.i(LOG_TAG, "Don't support write mode and append mode");
        }

        int openFlags = 0;
        if (mode.contains("r")) {
            openFlags = ParcelFileDescriptor.MODE_READ_ONLY;
        }

        final int code = sUriMatcher.match(uri);
        switch (code) {
            case CODE_EXTERNAL_ATTACHMENT:
                return openAttachment(uri, openFlags);
            case CODE_EXTERNAL_TEMP_ATTACHMENT:
                return openTempAttachment(uri, openFlags);
            case CODE_EXTERNAL_LINK_ATTACHMENT:
                return openLinkAttachment(uri, openFlags);
            case CODE_EXTERNAL_INLINE_IMAGE:
                return openInlineImage(uri, openFlags);
            case CODE_EXTERNAL_CALENDAR_ATTACHMENT:
                return openCalendarAttachment(uri, openFlags);
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * A missing download path still yields a one-row cursor with an empty name and size 0, not
     * null.
     */
    private Cursor queryAttachmentInfo(Uri attachmentUri, String[] projection) {
        Pair<AttachmentIdentifyInfo, Long> attachmentPair = parseAttachmentInfoFromUri(attachmentUri);
        final File attachmentDownloadedFile = queryDownloadFile(attachmentPair.first, attachmentPair.second);
        return convertFileToCursor(attachmentDownloadedFile, projection,
                attachmentDownloadedFile != null ? attachmentDownloadedFile.getName() : "");
    }

    /**
     * Returns null when no bundle is registered for the uuid.
     */
    private Cursor queryTempAttachmentInfo(Uri tempAttachmentUri, String[] projection) {
        final String uuid = parseTempAttachmentUuidFromUri(tempAttachmentUri);
        final File attachmentDownloadedFile = queryTempAttachmentFile(uuid);
        final Bundle bundle = mTempAttachmentMap.get(uuid);
        if (bundle == null) {
            return null;
        }
        return convertFileToCursor(attachmentDownloadedFile, projection, bundle.getString(BUNDLE_KEY__NAME));
    }

    private Cursor queryLinkAttachmentInfo(Uri linkAttachmentUri, String[] projection) {
        final long linkAttachmentId = parseLinkAttachmentIdFromUri(linkAttachmentUri);
        final File attachmentDownloadedFile = queryLinkAttachmentFile(linkAttachmentId);
        final Bundle bundle = mLinkAttachmentMap.get(linkAttachmentId);
        if (bundle == null) {
            return null;
        }
        return convertFileToCursor(attachmentDownloadedFile, projection, bundle.getString(BUNDLE_KEY__NAME));
    }

    private Cursor queryInlineImageInfo(Uri inlineImageUri, String[] projection) {
        final File inlineImageFile = getInlineImageFile(inlineImageUri);
        return convertFileToCursor(inlineImageFile, projection, inlineImageFile != null ? inlineImageFile.getName() : "");
    }

    private Cursor queryCalendarAttachmentInfo(Uri calendarAttachmentUri, String[] projection) {
        final File calendarAttachmentFile =
                queryCalendarAttachmentFile(parseCalendarAttachmentDirFromUri(calendarAttachmentUri));
        return convertFileToCursor(calendarAttachmentFile, projection, calendarAttachmentFile != null
                ? calendarAttachmentFile.getName() : "");
    }

    /**
     * Builds exactly one row whose values follow the projection order. _id is always 1 and _data
     * always empty, so file contents are reached only through openFile. _size is File.length(),
     * which is 0 for a missing file. An unknown column gets null, so the row width always matches
     * the projection.
     */
    private Cursor convertFileToCursor(File file, String[] projection, String name) {
        if (projection == null || projection.length == 0) {
            projection = ALL_COLUMNS;
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        List<Object> valueList = new ArrayList<>();
        for (String column : projection) {
            switch (column) {
                case COLUMN_ID:
                    valueList.add(1);
                    break;
                case COLUMN_DISPLAY_NAME:
                    valueList.add(name);
                    break;
                case COLUMN_DATA:
                    valueList.add("");
                    break;
                case COLUMN_SIZE:
                    valueList.add(file != null ? file.length() : 0L);
                    break;
                case COLUMN_MIME_TYPE:
                    valueList.add(FileInfoHelper.getInstance().getMimeTypeByFileName(name));
                    break;
                default:
                    valueList.add(null);
                    break;
            }
        }
        cursor.addRow(valueList);
        return cursor;
    }

    /**
     * Returns attachment id 0, message id 0 and PartIdInfo.Empty when the URI does not have 9
     * segments; the pair's second value is the message id.
     */
    private Pair<AttachmentIdentifyInfo, Long> parseAttachmentInfoFromUri(Uri attachmentUri) {
        long attachmentId = 0;
        long messageId = 0;
        PartIdInfo partIdInfo = PartIdInfo.Empty;
        final List<String> pathSegments = attachmentUri.getPathSegments();
        if (pathSegments.size() == 9) {
            messageId = Long.parseLong(pathSegments.get(3));
            partIdInfo = new PartIdInfo(pathSegments.get(5), Long.parseLong(pathSegments.get(6)));
            attachmentId = Long.parseLong(pathSegments.get(8));
        }
        return new Pair<>(new AttachmentIdentifyInfo(attachmentId, partIdInfo), messageId);
    }

    /**
     * Returns an empty string when the URI does not have exactly 4 segments.
     */
    private String parseTempAttachmentUuidFromUri(Uri tempAttachmentUri) {
        String result = "";
        final List<String> pathSegments = tempAttachmentUri.getPathSegments();
        if (pathSegments.size() == 4) {
            result = pathSegments.get(3);
        }
        return result;
    }

    /**
     * Returns 0 when the URI does not have exactly 4 segments.
     */
    private long parseLinkAttachmentIdFromUri(Uri linkAttachmentUri) {
        long result = 0L;
        final List<String> pathSegments = linkAttachmentUri.getPathSegments();
        if (pathSegments.size() == 4) {
            // Link attachment ids are kept negated
            result = Long.parseLong(pathSegments.get(3)) * -1L;
        }
        return result;
    }

    /**
     * Returns null unless the URI has exactly 3 segments.
     */
    private File parseCalendarAttachmentDirFromUri(Uri linkAttachmentUri) {
        File calendarAttachmentDir = null, calendarFileDir;
        final List<String> pathSegments = linkAttachmentUri.getPathSegments();
        if (pathSegments.size() == 3) {
            calendarFileDir = Common.getCalendarAttachmentDir(getContext(), pathSegments.get(2));
            calendarAttachmentDir = calendarFileDir;
        }
        return calendarAttachmentDir;
    }

    /**
     * The mime type comes from the file name in the attachment's download path; null when no
     * attachment row is found.
     */
    private String getTypeOfAttachment(Uri attachmentUri) {
        final Pair<AttachmentIdentifyInfo, Long> pair = parseAttachmentInfoFromUri(attachmentUri);
        final Attachment attachment = queryAttachment(pair.first, pair.second);
        if (attachment == null) {
            return null;
        }
        return FileInfoHelper.getInstance().getMimeTypeByFileName(attachment.getPathDownload());
    }

    private String getTypeOfTempAttachment(Uri tempAttachmentUri) {
        final String uuid = parseTempAttachmentUuidFromUri(tempAttachmentUri);
        return getTypeFromBundleName(mTempAttachmentMap.get(uuid));
    }

    private String getTypeOfLinkAttachment(Uri linkAttachmentUri) {
        final long linkAttachmentId = parseLinkAttachmentIdFromUri(linkAttachmentUri);
        return getTypeFromBundleName(mLinkAttachmentMap.get(linkAttachmentId));
    }

    /**
     * Shared by temp and link lookups; null when no bundle was registered for the key.
     */
    private String getTypeFromBundleName(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        final String name = bundle.getString(BUNDLE_KEY__NAME);
        return FileInfoHelper.getInstance().getMimeTypeByFileName(name);
    }

    private String getTypeOfInlineImage(Uri inlineImageUri) {
        final File inlineImageFile = getInlineImageFile(inlineImageUri);
        if (inlineImageFile != null) {
            return FileInfoHelper.getInstance().getMimeTypeByFileName(inlineImageFile.getName());
        }
        return null;
    }

    /**
     * Uses the name of the first file listed in the calendar directory.
     */
    private String getTypeOfCalendarAttachment(Uri calendarAttachmentUri) {
        final String name = queryCalendarAttachmentFileName(
                parseCalendarAttachmentDirFromUri(calendarAttachmentUri));
        return FileInfoHelper.getInstance().getMimeTypeByFileName(name);
    }

    /**
     * Returns null, without throwing, when no download path is recorded; if a path is recorded but
     * the file is absent, ParcelFileDescriptor.open throws FileNotFoundException.
     */
    private ParcelFileDescriptor openAttachment(Uri attachmentUri, int mode)
            throws FileNotFoundException {
        ParcelFileDescriptor fd = null;
        final Pair<AttachmentIdentifyInfo, Long> pair = parseAttachmentInfoFromUri(attachmentUri);
        final File file = queryDownloadFile(pair.first, pair.second);
        if (file != null) {
            fd = ParcelFileDescriptor.open(file, mode);
        } else {
            LogUtil.e(LOG_TAG, "The download path for the attachment " + pair + " is null");
        }
        return fd;
    }

    private ParcelFileDescriptor openTempAttachment(Uri tempAttachmentUri, int mode)
            throws FileNotFoundException {
        ParcelFileDescriptor fd = null;
        final String uuid = parseTempAttachmentUuidFromUri(tempAttachmentUri);
        final File file = queryTempAttachmentFile(uuid);
        if (file != null) {
            fd = ParcelFileDescriptor.open(file, mode);
        } else {
            LogUtil.e(LOG_TAG, "The file path for the temp attachment " + uuid + " is null");
        }
        return fd;
    }

    private ParcelFileDescriptor openLinkAttachment(Uri linkAttachmentUri, int mode)
            throws FileNotFoundException {
        ParcelFileDescriptor fd = null;
        final long linkAttachmentId = parseLinkAttachmentIdFromUri(linkAttachmentUri);
        final File file = queryLinkAttachmentFile(linkAttachmentId);
        if (file != null) {
            fd = ParcelFileDescriptor.open(file, mode);
        } else {
            LogUtil.e(LOG_TAG, "The file path for the link attachment " + linkAttachmentId + " is null");
        }
        return fd;
    }

    private ParcelFileDescriptor openCalendarAttachment(Uri calendarAttachmentUri, int mode)
            throws FileNotFoundException {
        ParcelFileDescriptor fd = null;
        final File dir = parseCalendarAttachmentDirFromUri(calendarAttachmentUri);
        final File file = queryCalendarAttachmentFile(dir);
        if (file != null) {
            fd = ParcelFileDescriptor.open(file, mode);
        } else {
            LogUtil.e(LOG_TAG, "The file path for the calendar attachment " + dir + " is null");
        }
        return fd;
    }

    /**
     * Clears the binder calling identity so the database lookup runs as this app rather than as
     * the external caller, then restores it before returning.
     */
    private Attachment queryAttachment(AttachmentIdentifyInfo attachmentIdentifyInfo, long messageId) {
        Attachment attachment;
        long saveToken = Binder.clearCallingIdentity();
        attachment = AttachmentUtils.queryAttachment(getContext(), attachmentIdentifyInfo, messageId);
        Binder.restoreCallingIdentity(saveToken);
        return attachment;
    }

    /**
     * Null when the attachment is not found or has no download path.
     */
    private File queryDownloadFile(AttachmentIdentifyInfo attachmentIdentifyInfo, long messageId) {
        final Attachment attachment = queryAttachment(attachmentIdentifyInfo, messageId);
        final String filePath = attachment != null ? attachment.getPathDownload() : null;
        return filePath != null ? new File(filePath) : null;
    }

    private File queryTempAttachmentFile(String uuid) {
        final Bundle bundle = mTempAttachmentMap.get(uuid);
        if (bundle == null) {
            return null;
        }
        final String filePath = bundle.getString(BUNDLE_KEY__PATH);
        return filePath != null ? new File(filePath) : null;
    }

    private File queryLinkAttachmentFile(long linkAttachmentId) {
        final Bundle bundle = mLinkAttachmentMap.get(linkAttachmentId);
        if (bundle == null) {
            return null;
        }
        final String filePath = bundle.getString(BUNDLE_KEY__PATH);
        return filePath != null ? new File(filePath) : null;
    }

    /**
     * File.list() returns null for a path that is not a readable directory, which gives null here.
     * Its order is not defined, so with several files which name is picked is unspecified.
     */
    private String queryCalendarAttachmentFileName(File calendarAttachmentDir) {
        String name = null;
        if (calendarAttachmentDir == null) {
            return null;
        }
        String[] fileNameList = calendarAttachmentDir.list();
        if (fileNameList != null && fileNameList.length > 0) {
            name = fileNameList[0];
        }
        return name;
    }

    /**
     * Same selection as queryCalendarAttachmentFileName, so getType and openFile refer to the same
     * listed entry.
     */
    private File queryCalendarAttachmentFile(File calendarAttachmentDir) {
        File file = null;
        if (calendarAttachmentDir == null) {
            return null;
        }
        String[] fileNameList = calendarAttachmentDir.list();
        if (fileNameList != null && fileNameList.length > 0) {
            file =  new File(calendarAttachmentDir, fileNameList[0]);
        }
        return file;
    }

    private ParcelFileDescriptor openInlineImage(Uri inlineImageUri, int mode) throws FileNotFoundException {
        final File inlineImageFile = getInlineImageFile(inlineImageUri);
        return inlineImageFile != null ? ParcelFileDescriptor.open(inlineImageFile, mode) : null;
    }

    /**
     * Null unless the URI has exactly 8 segments.
     */
    private File getInlineImageFile(Uri inlineImageUri) {
        final List<String> pathSegments = inlineImageUri.getPathSegments();
        if (pathSegments.size() != 8) {
            return null;
        }
        final long messageId = Long.parseLong(pathSegments.get(3));
        final String cid = pathSegments.get(5);
        final String name = pathSegments.get(7);

        return InlineImageUtils.getInlineImageFile(getContext(), messageId, cid, name);
    }

    /**
     * A second add with the same uuid replaces the earlier bundle.
     */
    private void addTempAttachment(String uuid, Bundle bundle) {
        mTempAttachmentMap.put(uuid, bundle);
    }

    private void removeTempAttachment(String uuid) {
        mTempAttachmentMap.remove(uuid);
    }

    private void clearTempAttachment() {
        mTempAttachmentMap.clear();
    }

    /**
     * The key is stored as given, with no negation, unlike the URI lookup.
     */
    private void addLinkAttachment(long linkAttachmentId, Bundle bundle) {
        mLinkAttachmentMap.put(linkAttachmentId, bundle);
    }

    private void removeLinkAttachment(long linkAttachmentId) {
        mLinkAttachmentMap.remove(linkAttachmentId);
    }

    private void clearLinkAttachment() {
        mLinkAttachmentMap.clear();
    }
}
