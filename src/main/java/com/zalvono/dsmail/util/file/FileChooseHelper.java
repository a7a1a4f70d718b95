/*
 * Starts a camera capture or a multi-select content pick from a fragment, then turns the result
 * into FileInfo entries copied into the attachment folder set through setAttachmentFolder. The
 * set-up methods store the prepared Intent in mIntent and, for a photo, the temp output file in
 * mOutputFile. triggerToStartActivityForResult launches mIntent, and handleActivityResult later
 * checks mOutputFile to decide whether to read a photo file or the Uris in the returned Intent.
 * Uris are resolved or copied to local files, checked against the account's size limit unless
 * share links are enabled, and copied again into the attachment folder. A caller must set the
 * folder and start a request on this same instance before handling its result.
 */
package com.zalvono.dsmail.util.file;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.zalvono.dsmail.Common;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.model.runtime.AccountManager;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.util.LogUtil;
import com.zalvono.dsmail.util.MimeTypeUtil;
import com.zalvono.dsmail.util.PermissionUtilities;
import com.zalvono.dsmail.util.StringUtil;
import com.zalvono.dsmail.util.UriUtil;
import com.zalvono.dsmail.util.time.DateUtilities;
import com.zalvono.sylib.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileChooseHelper {

    private static final String LOG_TAG = FileChooseHelper.class.getSimpleName();

    /**
     * Poll limit for the captured photo to gain content: 100 tries of 100 ms each, so at most
     * about ten seconds of waiting.
     */
    private static final int MAX_TRY_TIMES = 100;

    /**
     * Name passed to FileUtilities when attachment files are created; handleActivityResult reports
     * an upload failure while it is null.
     */
    private String mLocalAttachmentFolderName;

    /**
     * Intent prepared by setToTakePhoto or setToChooseFile and launched by
     * triggerToStartActivityForResult, so one of them must run before each launch.
     */
    private Intent mIntent;

    /**
     * Camera output file of a pending photo request; while it is non-null, the next result is read
     * from this file instead of from the returned Intent.
     */
    private File mOutputFile;

    public FileChooseHelper() {
    }

    public void setAttachmentFolder(String folderName) {
        mLocalAttachmentFolderName = folderName;
    }

    //===== Start Activity for result =====//
    /**
     * Receives error messages about attachments that are rejected.
     */
    public interface ErrorMessageListener {

        /**
         * @param message the error message to show
         */
        void onErrorMessage(String message);
    }

    /**
     * Asks the camera to write into a new temp file through a FileProvider content Uri. If the
     * temp file cannot be created, the capture Intent is still prepared without EXTRA_OUTPUT and
     * mOutputFile becomes null, so the result is then read from the returned Intent.
     */
    private void setToTakePhoto(Context ctx) {
        // A null context leaves mIntent and mOutputFile as they were.
        if (ctx == null) {
            return;
        }

        File tempPictureFile = createTempFile(ctx);
        mOutputFile = tempPictureFile;

        // Capture picture
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (tempPictureFile != null) {
            Uri photoURI = FileProvider.getUriForFile(ctx, "com.zalvono.dsmail.china.fileprovider", tempPictureFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        }

        mIntent = intent;
    }

    /**
     * Prepares a GET_CONTENT pick of openable items of the given type; allowing several items
     * means the result may come back as ClipData rather than a single Uri.
     */
    private void setToChooseFile(String mineTypes) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mineTypes);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        // A photo request that never started must not make this pick read as a photo.
        if (mOutputFile != null) {
            mOutputFile.delete();
        }
        mOutputFile = null;

        mIntent = intent;
    }

    /**
     * Use to start activity for result.
     *
     * @param fragment    the fragment to startActivityForResult
     * @param requestCode the request code of onActivityResult
     * @return If there is a activity can resolve {@link Intent}, will return true, otherwise, will return false.
     */
    public boolean startActivityToTakePhoto(Fragment fragment, int requestCode) {
        setToTakePhoto(fragment.getContext());
        // Returns false when the fragment has no activity or when no installed app handles the
        // capture Intent.
        return triggerToStartActivityForResult(fragment, requestCode);
    }

    /**
     * Use to start activity for result.
     *
     * @param fragment    the fragment to startActivityForResult
     * @param mineType    the minetype of file to choose
     * @param requestCode the request code of onActivityResult
     * @return If there is a activity can resolve {@link Intent}, will return true, otherwise, will return false.
     */
    public boolean startActivityToChooseFile(Fragment fragment, String mineType, int requestCode) {
        setToChooseFile(mineType);
        return triggerToStartActivityForResult(fragment, requestCode);
    }

    /**
     * Use to handle activity result. Should be called in {@link Fragment#onActivityResult(int, int, Intent)}
     *
     * @param resultCode the result code to check code
     * @param data       the data to check file path
     * @param mimeType   the mimetype to check file type and file size
     * @return if return null, fail to handle result.
     */
    public FileInfo[] handleActivityResult(Activity activity, int resultCode, Intent data, String mimeType) {
        FileInfo[] files = null;

        if (activity == null) {
            return null;
        }

        // Only RESULT_OK produces files; any other code returns null but still runs the cleanup
        // below.
        if (Activity.RESULT_OK == resultCode) {
            files = null;
            // Without a target folder nothing can be copied, so the request fails at once with the
            // upload-failed toast.
            if (mLocalAttachmentFolderName == null) {
                setUploadFailed(activity);
                return null;
            }

            // A pending output file marks a photo request; the temp file is deleted once its
            // content has been copied or rejected.
            if (mOutputFile != null) {
                files = handleActivityResult(activity, mOutputFile, mimeType);
                mOutputFile.delete();
            } else {
                files = handleActivityResult(activity, data, mimeType);
            }

            // A null result from either path, such as an empty or over-size photo or an Intent
            // with no Uri, also shows the generic upload-failed toast.
            if (files == null) {
                setUploadFailed(activity);
            }
        }
        // Clears the photo state after every result, so a later pick is not mistaken for a photo.
        if (mOutputFile != null) {
            mOutputFile.delete();
        }
        mOutputFile = null;

        return files;
    }

    /**
     * Polls until the camera has written something, since the result can arrive before the file
     * has content; this blocks the calling thread for up to about ten seconds.
     */
    private FileInfo[] handleActivityResult(Activity activity, File root, String mimeType) {
        // wait until the captured file has content
        int count = 0;
        while (root.length() == 0 && count < MAX_TRY_TIMES) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Do nothing
            }
            ++count;
        }

        // if file size is still zero, treat as error.
        if (root.length() == 0) {
            return null;
        }

        AccountManager am = StatusManager.getAccountManagerInstance();
        boolean isShareLinkEnabled = am.getEnableShareLink();
        int maxAttachmentSize = am.getMaxAttachmentSize(mimeType);
        // The limit applies only when share links are disabled; for example, with a limit of
        // 10485760 bytes an 11000000-byte photo is rejected with a toast naming the limit.
        if (!isShareLinkEnabled
                && root.length() > maxAttachmentSize) {
            String errorMessage = activity.getString(R.string.error_attachment_exceed_max_size,
                    StringUtil.byteToUnitString(maxAttachmentSize));
            activity.runOnUiThread(() -> Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show());
            return null;
        }

        // The copy gets a .jpg suffix in the attachment folder; the caller deletes the temp source
        // afterwards.
        File targetFile = FileUtilities.createFileOnMessageAttachmentFolder(activity, mLocalAttachmentFolderName, ".jpg");
        FileUtilities.copy(root, targetFile);

        return new FileInfo[] { new FileInfo(targetFile) };
    }

    /**
     * A single pick arrives through getData and a multi-select through ClipData, read in item
     * order. Returns null when neither holds a Uri.
     */
    private FileInfo[] handleActivityResult(Activity activity, Intent data, String mimeType) {
        if (data != null) {
            Uri uri = data.getData();

            if (uri != null) {
                return getAttachmentFilesFromUris(activity, mimeType, new Uri[] {uri});

            } else {
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    int count = clipData.getItemCount();
                    if (count > 0) {
                        Uri[] clipDataUris = new Uri[count];
                        for (int i = 0; i < count; i++) {
                            clipDataUris[i] = clipData.getItemAt(i).getUri();
                        }
                        return getAttachmentFilesFromUris(activity, mimeType, clipDataUris);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Drops any photo output file so no later result is read as a photo, then shows the toast on
     * the UI thread.
     */
    private void setUploadFailed(Activity activity) {
        if (mOutputFile != null) {
            mOutputFile.delete();
        }
        mOutputFile = null;
        activity.runOnUiThread(() -> Toast.makeText(activity, R.string.upload_fail, Toast.LENGTH_SHORT)
                .show());
    }

    /**
     * Start the prepared {@link Intent} for result if an activity can resolve it.
     */
    private boolean triggerToStartActivityForResult(Fragment fragment, int requestCode) {
        // The activity supplies the PackageManager; a detached fragment returns false without
        // launching.
        Context ctx = fragment.getActivity();
        if (ctx == null) {
            return false;
        }
        // Resolve data & start
        ComponentName componentName = mIntent.resolveActivity(ctx.getPackageManager());

        if (componentName != null) {
            fragment.startActivityForResult(mIntent, requestCode);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies each file into the attachment folder under a new name, keeping the display name from
     * the original FileInfo. Sources under the app cache dir, such as the temp copies made from
     * content Uris, are deleted after copying, while files picked by file path stay in place.
     */
    private FileInfo[] moveFileIntoLocalAttachmentFolder(Context ctx, FileInfo[] files) {
        List<FileInfo> localAttachments = new ArrayList<>();

        for (FileInfo file : files) {
            File src = file.getFile();
            File dest = FileUtilities.createFileOnMessageAttachmentFolder(ctx, mLocalAttachmentFolderName, "");
            FileUtilities.copy(src, dest);

            // Check if src file is in cache directory, if yes, then delete src
            String cacheDirPath = Common.getCacheDir(ctx).getPath();
            boolean isFromCache = src.getPath().startsWith(cacheDirPath);
            if (isFromCache) {
                src.delete();
            }
            localAttachments.add(new FileInfo(dest, file.getName()));
        }

        FileInfo[] results = new FileInfo[localAttachments.size()];
        localAttachments.toArray(results);

        return results;
    }

    /**
     * Get attachment files from uris.
     *
     * @param ctx      the Context to get attachment
     * @param mimeType the mimetype to check file type and file size
     * @param uris     the uri array to get local files
     * @return local copied files of these uris.
     */
    public FileInfo[] getAttachmentFilesFromUris(Activity ctx, String mimeType, Uri[] uris) {
        if (ctx == null) {
            return null;
        }

        // Uris that cannot be resolved are dropped, so the array may be shorter than uris.
        FileInfo[] files = getFilesFromUris(ctx, uris);
        AccountManager am = StatusManager.getAccountManagerInstance();
        boolean isShareLinkEnabled = am.getEnableShareLink();
        // With share links enabled, no existence or size checks are made and every resolved file
        // is moved.
        if (!isShareLinkEnabled) {
            // Each rejection message is shown as its own long toast on the UI thread.
            ErrorMessageListener errorMessageListener =
                    (message) -> ctx.runOnUiThread(() -> Toast.makeText(ctx, message, Toast.LENGTH_LONG).show());

            files = filterValidateAttachments(ctx, mimeType, files, errorMessageListener);
        }

        return moveFileIntoLocalAttachmentFolder(ctx, files);
    }

    private static FileInfo[] getFilesFromUris(Context ctx, Uri[] uris) {
        List<FileInfo> fileInfoList = new ArrayList<>();

        for (Uri uri : uris) {
            FileInfo file = getFileFromUri(ctx, uri);
            if (file != null) {
                fileInfoList.add(file);
            }
        }

        FileInfo[] results = new FileInfo[fileInfoList.size()];
        fileInfoList.toArray(results);

        return results;
    }

    /**
     * Keeps files that exist and fit the size limit; each rejected file reports its own message,
     * so three rejected files give three toasts. The limit is looked up with the request's single
     * mimeType, not each file's own type.
     */
    private FileInfo[] filterValidateAttachments(Context ctx, String mimeType, FileInfo[] files, ErrorMessageListener listener) {
        List<FileInfo> fileInfoList = new ArrayList<>();

        for (FileInfo file : files) {
            File attachment = file.getFile();
            if (attachment == null || !attachment.exists()) {
                String errorMessage = ctx.getString(R.string.error_file_not_found);
                if (listener != null) {
                    listener.onErrorMessage(errorMessage);
                }

            } else {
                AccountManager am = StatusManager.getAccountManagerInstance();
                int maxAttachmentSize = am.getMaxAttachmentSize(mimeType);
                // A file exactly at the limit is kept; only sizes above it are rejected.
                if (file.getSize() > maxAttachmentSize) {
                    String errorMessage = ctx.getString(R.string.error_attachment_exceed_max_size,
                            StringUtil.byteToUnitString(maxAttachmentSize));
                    if (listener != null) {
                        listener.onErrorMessage(errorMessage);
                    }

                } else {
                    fileInfoList.add(file);
                }
            }
        }

        FileInfo[] results = new FileInfo[fileInfoList.size()];
        fileInfoList.toArray(results);

        return results;
    }

    /**
     * Content Uris are copied into a cache temp file, file Uris are used in place unless they
     * point inside the app's data directory, and any other scheme gives null.
     */
    private static FileInfo getFileFromUri(Context ctx, Uri uri) {
        if (uri == null) {
            return null;
        }

        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return createFileInfoFromUri(ctx, uri);

        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            String path = uri.getPath();
            if (isInAppDataDir(ctx, path)) {
                LogUtil.e(LOG_TAG, "getFileFromUri: file is inside the app data directory.");
                return null;
            }
            return createFileInfoObjFromPath(path);

        } else {
            return null;
        }
    }

    /**
     * Canonical paths resolve dot segments and symbolic links before the comparison, so a path
     * reaching the data dir through them is still caught. If resolving fails, the path counts as
     * inside and the file is refused.
     */
    private static boolean isInAppDataDir(Context ctx, String path) {
        if (path == null) {
            return false;
        }
        try {
            String dataDir = new File(ctx.getApplicationInfo().dataDir).getCanonicalPath();
            String filePath = new File(path).getCanonicalPath();
            // Appending the separator keeps a sibling directory whose name merely starts with the
            // data dir path from matching.
            return filePath.equals(dataDir) || filePath.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            LogUtil.e(LOG_TAG, "isInAppDataDir failed.", e);
            return true;
        }
    }

    /**
     * Copies the Uri's content into a new temp file in the package cache. The catch also covers
     * openInputStream returning null. Null is returned when the copy failed.
     */
    private static FileInfo createFileInfoFromUri(Context ctx, Uri uri) {
        InputStream is = null;
        FileOutputStream fos = null;

        if (UriUtil.isPhotoPickerUri(uri)) {
            boolean isReadImagePermissionGranted =
                    PermissionUtilities.isPermissionGranted(ctx, Manifest.permission.READ_MEDIA_IMAGES);
            boolean isReadVideoPermissionGranted =
                    PermissionUtilities.isPermissionGranted(ctx, Manifest.permission.READ_MEDIA_VIDEO);
            // Only with both media permissions is the picker Uri replaced by the MediaStore images
            // or video Uri with the same last segment.
            if (isReadImagePermissionGranted && isReadVideoPermissionGranted) {
                // Read the picked media through the external images or video content Uri with the same id
                String pickedType = ctx.getContentResolver().getType(uri);
                // A null type or any non-video type selects the images collection.
                Uri mediaBaseUri = pickedType != null && pickedType.startsWith("video/")
                        ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                uri = Uri.withAppendedPath(mediaBaseUri,
                        uri.getLastPathSegment());
            }
        }

        // The name is queried from the possibly rewritten Uri, before the copy starts.
        String name = queryName(ctx, uri);
        // The display name is carried in FileInfo, so the temp file itself needs no suffix.
        File file = FileUtilities.createTempFileByNowOnPackageCache(ctx, "");

        try {
            is = ctx.getContentResolver()
                    .openInputStream(uri);
            fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int readCount;
            // Copies in 1024-byte chunks until read returns -1.
            while ((readCount = is.read(buffer)) != -1) {
                fos.write(buffer, 0, readCount);
            }
            // Makes the copy readable by everyone, not only by its owner.
            file.setReadable(true, false);

        } catch (IOException | NullPointerException e) {
            LogUtil.e(LOG_TAG, "createFileInfoFromUri failed.", e);
            // The partial temp file is deleted, so a failed copy leaves nothing in the cache.
            if (file != null) {
                file.delete();
            }
            return null;
        } finally {
            IOUtils.closeSilently(is);
            IOUtils.closeSilently(fos);
        }

        return new FileInfo(file, name);
    }

    /**
     * Cloud picker Uris get a timestamp-based name; MediaStore Uris use DISPLAY_NAME and fall back
     * to the last segment of the DATA path; other Uris use DISPLAY_NAME. Any failure is logged and
     * treated as no name.
     */
    private static String queryName(Context ctx, Uri uri) {
        String name = "";
        ContentResolver resolver = ctx.getContentResolver();
        String mimeType = resolver.getType(uri);

        Cursor cursor = null;
        try {
            if (UriUtil.isCloudPickerUri(uri)) {
                name = generateNameForCloudPicker(ctx, uri, mimeType);

            } else {
                String columnName = OpenableColumns.DISPLAY_NAME;
                if (MediaStore.AUTHORITY.equals(uri.getAuthority())) {
                    columnName = MediaStore.MediaColumns.DATA;
                    String[] projection = { OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA };
                    cursor = resolver.query(uri, projection, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int indexName = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        int indexData = cursor.getColumnIndex(columnName);
                        name = cursor.getString(indexName);
                        if (name == null) {
                            // For example, a DATA value of /storage/emulated/0/DCIM/a.jpg gives
                            // a.jpg.
                            String[] paths = cursor.getString(indexData).split("/");
                            if (paths.length > 0) {
                                name = paths[paths.length - 1];
                            }
                        }
                    }

                } else {
                    String[] projection = { OpenableColumns.DISPLAY_NAME };
                    cursor = resolver.query(uri, projection, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(columnName);
                        name = cursor.getString(index);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "queryName failed.", e);
        } finally {
            IOUtils.closeSilently(cursor);
        }

        // A null or empty name falls back to the current timestamp string, so the result is never
        // empty.
        if (TextUtils.isEmpty(name)) {
            name = DateUtilities.getNowTimestampString();
        }

        // force name with .pdf extension for pdf file
        if ("application/pdf".equals(mimeType)
                && !name.endsWith(".pdf")) {
            name = name + ".pdf";
        }

        return name;
    }

    /**
     * Builds IMG_ plus the formatted media time, followed by a dot and the extension when
     * MimeTypeUtil finds one for the type; otherwise no extension is added.
     */
    private static String generateNameForCloudPicker(Context ctx, Uri uri, String mimeType) {
        // name the cloud picker media by its timestamp
        long timestamp = UriUtil.getMediaTimestamp(ctx, uri);
        Date date = new Date(timestamp);
        String fileExtension = MimeTypeUtil.getExtensionNameFromMimeType(mimeType);
        if (fileExtension != null) {
            fileExtension = "." + fileExtension;
        } else {
            fileExtension = "";
        }

        return "IMG_" + DateUtilities.getTimestampString(date) + fileExtension;
    }

    /**
     * Makes the path absolute against the working directory; a null path gives null.
     */
    private static File createFileObjFromPath(String path) {
        File file = null;
        try {
            if (path != null) {
                file = new File(path).getAbsoluteFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return file;
    }

    private static FileInfo createFileInfoObjFromPath(String path) {
        File file = createFileObjFromPath(path);
        if (file != null) {
            return new FileInfo(file);
        }

        return null;
    }

    /**
     * Creates a uniquely named file with the DSmail. prefix and the .tmp suffix in the camera
     * cache dir; returns null on failure, which leaves the capture without an output file.
     */
    private File createTempFile(Context ctx) {
        File root = Common.getCameraCacheDir(ctx);

        File tmpFile = null;
        try {
            tmpFile = File.createTempFile("DSmail.",
                    ".tmp", root);
        } catch (IOException e) {
            LogUtil.e(LOG_TAG, "createTempFile failed.", e);
        }

        return tmpFile;
    }
}
